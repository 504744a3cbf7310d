package com.minovo.ljs.layout;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Layout params for the screens' hand-built layouts.
 */
public class LayoutParamsHelper {

    public static LinearLayout.LayoutParams linearParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    public static RelativeLayout.LayoutParams relativeParams(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }

    /** Relative params aligned to the bottom of the parent. */
    public static RelativeLayout.LayoutParams bottomParams(int width, int height) {
        RelativeLayout.LayoutParams lp = relativeParams(width, height);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        return lp;
    }
}
