// Stand-in for com.gyf.barlibrary.ImmersionBar (the immersion status bar library; not served):
// a small working replacement with the members the screens call. Chain the settings, then f() applies
// them to the activity's window: status bar colour (Window.setStatusBarColor) and dark/light icons.
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBar {
    private final Activity activity;
    private Integer statusBarColor;
    private boolean darkIcons;
    private float darkAlpha;
    private boolean fitsSystemWindows;
    private boolean keyboardEnable;
    private boolean transparentNavigationBar;
    private boolean hideNavigationBar;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /** Status bar colour, "#rrggbb" / "#aarrggbb" (IllegalArgumentException when unparsable). */
    public ImmersionBar a(String color) {
        statusBarColor = Color.parseColor(color);
        return this;
    }

    /**
     * Dark status bar icons; where the system cannot draw dark icons (before M) the bar colour is
     * darkened by {@code alpha} instead so light icons stay readable.
     */
    public ImmersionBar d(boolean darkIcons, float alpha) {
        this.darkIcons = darkIcons;
        this.darkAlpha = alpha;
        return this;
    }

    /** fitsSystemWindows: the content starts below the status bar, so the bar colour shows. */
    public ImmersionBar e(boolean fits) {
        this.fitsSystemWindows = fits;
        return this;
    }

    /** Keyboard enable: the window resizes for the soft keyboard. */
    public ImmersionBar i(boolean enable) {
        this.keyboardEnable = enable;
        return this;
    }

    /** Transparent navigation bar. */
    public ImmersionBar j(boolean transparent) {
        this.transparentNavigationBar = transparent;
        return this;
    }

    /** Hide the navigation bar. */
    public ImmersionBar k(boolean hide) {
        this.hideNavigationBar = hide;
        return this;
    }

    /** Applies the settings to the window. */
    public void f() {
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        boolean canDarkIcons = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (statusBarColor != null) {
            int color = statusBarColor;
            if (darkIcons && !canDarkIcons) {
                color = blend(color, darkAlpha);
            }
            window.setStatusBarColor(color);
        }
        int ui = decor.getSystemUiVisibility();
        if (canDarkIcons) {
            ui = darkIcons ? ui | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : ui & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (hideNavigationBar) {
            ui |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decor.setSystemUiVisibility(ui);
        if (transparentNavigationBar) {
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        if (keyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (fitsSystemWindows && content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(true);
        }
    }

    /** Status bar height in px (0 when the system names none). */
    public static int g(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    private static int blend(int color, float alpha) {
        float keep = 1 - alpha;
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * keep),
                (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep));
    }
}
