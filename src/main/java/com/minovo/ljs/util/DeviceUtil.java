/*
 * Reads device facts, and returns "" in place of null or an error, so callers never get null back
 * from these reads.
 */
package com.minovo.ljs.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 设备信息 (TelephonyManager). 无权限或无电话功能时返回 "".
 * utils.DeviceUtils 是同一个类的另一个名字.
 */
public class DeviceUtil {

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // From Android 8.0 (API 26) getImei is used; older versions fall back to getDeviceId.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            // The service can return null, for example on a device with no telephony, so null
            // becomes "".
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // SecurityException: READ_PHONE_STATE refused (Android 10+: only privileged apps)
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Many SIMs do not store their own number, so getLine1Number may return null, which
            // becomes "".
            String number = tm.getLine1Number();
            return number == null ? "" : number;
        } catch (Exception e) {
            return "";
        }
    }
}
