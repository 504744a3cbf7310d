package com.minovo.ljs.util;

import android.content.Context;

/**
 * The names WebActivity uses for the store of {@link SpUtil}.
 */
public class PreferenceUtil extends SpUtil {

    public static void putString(Context context, String key, String value) {
        put(context, key, value);
    }

    public static String getString(Context context, String key, String defValue) {
        return get(context, key, defValue);
    }
}
