/*
 * Splits a mini-program address at its first "/" into the original id and the page path. It then
 * opens the release version through WxMiniProgramUtil and reports the outcome to exactly one of
 * the two callbacks.
 */
package com.minovo.ljs.util;

import android.app.Activity;

/**
 * 按一个地址打开微信小程序（{@link WxMiniProgramUtil}）。
 * 地址写作 "原始id/页面路径"，如 "gh_0123456789ab/pages/index?id=1"（只有原始 id 时打开首页），正式版。
 */
public class MiniProgramHelper {

    /** 已交给微信。 */
    public interface Callback {
        void onOpened(String url);
    }

    /** 地址不对或微信调不起来。 */
    public interface ErrorCallback {
        void onError(String url, String message);
    }

    public void open(Activity activity, String url, Callback callback, ErrorCallback errorCallback) {
        int slash = url.indexOf('/');
        String userName = slash < 0 ? url : url.substring(0, slash);
        // For example, "gh_x/pages/a?id=1" gives the id "gh_x" and the path "pages/a?id=1", while
        // "gh_x" alone gives the path "".
        String path = slash < 0 ? "" : url.substring(slash + 1);
        // An address that starts with "/" leaves the id empty and is refused before anything is
        // sent to WeChat.
        if (userName.length() == 0) {
            errorCallback.onError(url, "小程序地址有误");
        } else if (WxMiniProgramUtil.launch(activity, userName, path, 0)) {
            callback.onOpened(url);
        } else {
            // At this point WxMiniProgramUtil has already shown its own toast, so the user may
            // also see whatever this callback shows.
            errorCallback.onError(url, "无法打开小程序");
        }
    }
}
