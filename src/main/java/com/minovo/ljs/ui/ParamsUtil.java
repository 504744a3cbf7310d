/*
 * Passes MainActivity's layout-parameter calls on to LayoutParamsHelper, with the same arguments
 * and unchanged results.
 */
package com.minovo.ljs.ui;

import android.widget.RelativeLayout;

import com.minovo.ljs.layout.LayoutParamsHelper;

/**
 * The names MainActivity uses; hands on to {@link LayoutParamsHelper}.
 */
public class ParamsUtil {

    public static RelativeLayout.LayoutParams params(int width, int height) {
        return LayoutParamsHelper.relativeParams(width, height);
    }

    public static RelativeLayout.LayoutParams bottomParams(int width, int height) {
        return LayoutParamsHelper.bottomParams(width, height);
    }
}
