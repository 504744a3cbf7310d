/*
 * Runs the forum WebView on the bottom bar. A static current field points at the latest instance,
 * so the static methods can reach it and hand it the login token. The token is sent once a page
 * has finished loading. The page's file picker goes out through startActivityForResult, and the
 * host activity must pass its results back to onActivityResult. The host also drives resume, pause
 * and destroy.
 */
package com.minovo.ljs.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.minovo.ljs.config.Config;

/**
 * 底部栏的论坛（蓝圈）WebView：加载 BASE_URL + "#/lanquan"，加载完隐藏进度条并把 token 交给页面
 * （javascript:setAuthToken('token')）；页面的 JS 接口是 LanQuanHelper（"android"）；
 * 页面的选文件经 onActivityResult 返回。
 */
public class ForumView {

    /**
     * The request code that onActivityResult uses to recognise this view's file-chooser result.
     */
    public static final int FILE_CHOOSER_REQUEST = 0x4C51;

    /**
     * The most recently built instance; the static methods act only on it, and destroy() clears
     * it.
     */
    private static ForumView current;
    /**
     * Kept in a static field so a token set before the view exists, or before a page has loaded,
     * is still sent later.
     */
    private static String authToken = "";

    private final Activity activity;
    private final WebView webView;
    private final ProgressBar progressBar;
    /**
     * The WebView's callback for a file chooser that is still open; it is null when no chooser is
     * waiting.
     */
    private ValueCallback<Uri[]> fileCallback;
    /**
     * Set once a page has finished loading; sendToken waits for it.
     */
    private boolean loaded;
    private boolean destroyed;

    public ForumView(Activity activity, WebView webView, ProgressBar progressBar) {
        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        // A new instance replaces the previous one as the target of the static calls.
        current = this;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The "android" interface is registered only if a LanQuanHelper was created before this
        // view; after construction it is never added.
        if (LanQuanHelper.current != null) {
            webView.addJavascriptInterface(LanQuanHelper.current, "android");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loaded = true;
                progressBar.setVisibility(View.GONE);
                // The token is sent after every finished page load, so a page that reloads or
                // navigates gets it again.
                sendToken();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // The callback is kept until onActivityResult delivers the picked files.
                fileCallback = callback;
                activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
                // Returning true tells the WebView the app will answer through the callback.
                return true;
            }
        });
        webView.loadUrl(Config.BASE_URL + "#/lanquan");
    }

    /** 登录 token 交给论坛页（已加载时立即，否则加载完时）。 */
    public static void setAuthToken(String token) {
        authToken = token;
        if (current != null) {
            current.sendToken();
        }
    }

    /** 论坛打开帖子 id 的详情页。 */
    public static void openDetailPage(Activity activity, int id) {
        // Only the activity that owns the current forum can move it, so calls from other screens
        // have no effect.
        if (current != null && current.activity == activity) {
            // For example, id 12 loads BASE_URL + "#/lanquan/detail?id=12".
            current.webView.loadUrl(Config.BASE_URL + "#/lanquan/detail?id=" + id);
        }
    }

    /** 调用论坛页的 JS 函数 name()。 */
    public static void sendWebCall(Activity activity, String name) {
        if (current != null && current.activity == activity) {
            current.webView.loadUrl("javascript:" + name + "()");
        }
    }

    private void sendToken() {
        // Nothing is sent before a page has loaded, after destroy, or while the token is null or
        // empty.
        if (loaded && !destroyed && authToken != null && authToken.length() > 0) {
            webView.loadUrl("javascript:setAuthToken('" + authToken + "')");
        }
    }

    public void resume() {
        if (!destroyed) {
            webView.onResume();
        }
    }

    public void pause() {
        if (!destroyed) {
            webView.onPause();
        }
    }

    public void destroy() {
        if (!destroyed) {
            // The flag is set first, so later calls to resume, pause or sendToken leave the
            // destroyed WebView alone.
            destroyed = true;
            webView.destroy();
            // The static pointer is cleared only if no newer instance has replaced this one.
            if (current == this) {
                current = null;
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST && fileCallback != null) {
            // parseResult turns the activity result into the Uri array the page is waiting for.
            // Clearing the field afterwards answers each chooser only once.
            fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            fileCallback = null;
        }
    }
}
