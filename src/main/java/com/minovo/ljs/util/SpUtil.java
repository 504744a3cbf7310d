package com.minovo.ljs.util;

import android.content.Context;

/**
 * The app's one preference store, shared by all screens and the push message handler.
 */
public class SpUtil {

    private static final String NAME = "ljs_store";

    public static void put(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String get(Context context, String key, String defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
