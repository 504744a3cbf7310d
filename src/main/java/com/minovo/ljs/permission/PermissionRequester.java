/*
 * Renames PermissionLauncher's register and launch as create and request. The private constructor
 * leaves create as the only way in, and create must run while the screen is created.
 */
package com.minovo.ljs.permission;

import androidx.fragment.app.FragmentActivity;

/**
 * The names WebActivity uses; the same as {@link PermissionLauncher}.
 */
public class PermissionRequester<T> extends PermissionLauncher<T> {

    private PermissionRequester(FragmentActivity activity, String permission, PermissionCallback<T> callback) {
        super(activity, permission, callback);
    }

    public static <T> PermissionRequester<T> create(FragmentActivity activity, String permission, PermissionCallback<T> callback) {
        return new PermissionRequester<>(activity, permission, callback);
    }

    public void request(T data) {
        launch(data);
    }
}
