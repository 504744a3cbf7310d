package com.minovo.ljs.permission;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

/**
 * One runtime permission asked for a job: registered while the screen is created, launched with the
 * job's data; the callback gets the data once the permission is held.
 */
public class PermissionLauncher<T> {

    private final FragmentActivity activity;
    private final String permission;
    private final PermissionCallback<T> callback;
    private final ActivityResultLauncher<String> launcher;
    private T pending;

    protected PermissionLauncher(FragmentActivity activity, String permission, PermissionCallback<T> callback) {
        this.activity = activity;
        this.permission = permission;
        this.callback = callback;
        launcher = activity.registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onResult);
    }

    public static <T> PermissionLauncher<T> register(FragmentActivity activity, String permission, PermissionCallback<T> callback) {
        return new PermissionLauncher<>(activity, permission, callback);
    }

    /** Runs the job with data now if the permission is held, else asks for it first. */
    public void launch(T data) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionGranted(data);
        } else {
            pending = data;
            launcher.launch(permission);
        }
    }

    private void onResult(Boolean granted) {
        if (Boolean.TRUE.equals(granted)) {
            callback.onPermissionGranted(pending);
        } else {
            callback.onPermissionDenied();
        }
    }
}
