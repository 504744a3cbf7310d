package com.camera;

/**
 * Stand-in for the scanner module's camera check under the names WebActivity / WebGpslActivity call;
 * both hand on to {@link CameraUtil#canUseCamera()}.
 */
public class CameraUtils {

    public static boolean isCameraUsable() {
        return CameraUtil.canUseCamera();
    }

    public static boolean isCameraAvailable() {
        return CameraUtil.canUseCamera();
    }
}
