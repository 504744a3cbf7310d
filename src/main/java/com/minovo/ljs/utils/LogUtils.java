package com.minovo.ljs.utils;

import com.minovo.ljs.util.LogUtil;

/**
 * The name WebGpslActivity logs by; hands on to {@link LogUtil}.
 */
public class LogUtils extends LogUtil {

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String msg) {
        print(msg);
    }
}
