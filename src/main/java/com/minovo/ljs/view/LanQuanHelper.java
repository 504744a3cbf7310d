/*
 * Gives the forum page's JavaScript a toPage(url) call, which sends an app-internal broadcast
 * carrying the address. The static current field shares the newest helper with ForumView, which
 * registers it as "android" when it is built. The helper therefore has to be created before the
 * ForumView.
 */
package com.minovo.ljs.view;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

/**
 * 论坛（蓝圈）页面的 JS 接口（ForumView 以 "android" 注册到论坛 WebView）：
 * 论坛页调用 android.toPage(url) 时发广播 LanQuanToPageNotification（extra "url"），由主页面跳转到该地址。
 */
public class LanQuanHelper {

    public static final String ACTION_TO_PAGE = "LanQuanToPageNotification";

    /** 当前论坛所在页面的 helper，release() 后为 null。 */
    static LanQuanHelper current;

    private final Activity activity;

    public LanQuanHelper(Activity activity) {
        this.activity = activity;
        // The newest helper replaces any earlier one; ForumView reads this field when it is built.
        current = this;
    }

    @JavascriptInterface
    public void toPage(String url) {
        Intent intent = new Intent(ACTION_TO_PAGE);
        // Setting the package keeps the broadcast inside this app's own receivers.
        intent.setPackage(activity.getPackageName());
        intent.putExtra("url", url);
        activity.sendBroadcast(intent);
    }

    public void release() {
        // Only the helper that is still current clears the field, so releasing an older helper
        // does not drop a newer one.
        if (current == this) {
            current = null;
        }
    }
}
