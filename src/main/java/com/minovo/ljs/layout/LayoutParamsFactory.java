/*
 * Short names for LayoutParamsHelper. Each method passes width and height straight through and
 * returns new params of the layout type its name gives.
 */
package com.minovo.ljs.layout;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The names WebGpslActivity uses; hands on to {@link LayoutParamsHelper}.
 */
public class LayoutParamsFactory {

    public static LinearLayout.LayoutParams linear(int width, int height) {
        return LayoutParamsHelper.linearParams(width, height);
    }

    public static RelativeLayout.LayoutParams relative(int width, int height) {
        return LayoutParamsHelper.relativeParams(width, height);
    }
}
