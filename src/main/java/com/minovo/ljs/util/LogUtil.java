/*
 * Writes debug logs; print uses the fixed tag "ljs".
 */
package com.minovo.ljs.util;

import android.util.Log;

/**
 * Debug log of the app.
 */
public class LogUtil {

    private static final String TAG = "ljs";

    public static void debug(String tag, String msg) {
        // String.valueOf turns a null msg into "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void print(String msg) {
        debug(TAG, msg);
    }
}
