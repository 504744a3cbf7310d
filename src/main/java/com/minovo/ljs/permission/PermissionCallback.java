package com.minovo.ljs.permission;

/**
 * Answer to a permission request made for a piece of data.
 *
 * @param <T> the data the request was made for
 */
public interface PermissionCallback<T> {

    void onPermissionGranted(T data);

    void onPermissionDenied();
}
