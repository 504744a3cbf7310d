package com.minovo.ljs.ui;

import android.app.Activity;
import android.util.TypedValue;

/**
 * Screen facts.
 */
public class ScreenUtil {

    /** The theme's action bar height in px, 0 when it has none. */
    public static int getActionBarHeight(Activity activity) {
        TypedValue tv = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
