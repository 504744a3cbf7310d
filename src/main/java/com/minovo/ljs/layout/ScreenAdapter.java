package com.minovo.ljs.layout;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Scales sizes of the 1080 px wide design to this screen.
 */
public class ScreenAdapter {

    private static final float DESIGN_WIDTH = 1080f;

    /** A design size in px, as px of this screen. */
    public static int scale(int designPx) {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return Math.round(designPx * Math.min(dm.widthPixels, dm.heightPixels) / DESIGN_WIDTH);
    }

    /** A design text size in px, as sp for TextView.setTextSize. */
    public static float textSize(int designPx) {
        return scale(designPx) / Resources.getSystem().getDisplayMetrics().scaledDensity;
    }

    public static float scaleText(int designPx) {
        return textSize(designPx);
    }
}
