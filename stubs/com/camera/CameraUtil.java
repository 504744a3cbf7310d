package com.camera;

import android.hardware.Camera;

/**
 * Stand-in for the scanner module's camera check (com.camera.CameraUtil): the camera can be used when it
 * opens; it is released again at once.
 */
public class CameraUtil {

    public static boolean canUseCamera() {
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
