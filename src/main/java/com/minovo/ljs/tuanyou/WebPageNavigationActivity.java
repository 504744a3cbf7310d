/*
 * Shows a web page in this activity, built in code with no layout file. The page sits in a
 * vertical column: an optional title bar on top, then a WebView that fills the rest. The address
 * comes from the "url" extra, and pageUrl() adds the "platformType" and "platformCode" extras to
 * its query. The title bar's back icon and the hardware back key both go through goBack(), which
 * steps back in the page history and closes the activity only when there is no history left.
 */
package com.minovo.ljs.tuanyou;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.minovo.ljs.layout.ScreenAdapter;
import com.minovo.ljs.view.HeaderView;

/**
 * 加油（团油）页面：显示 extra "url"（缺少的 platformType / platformCode 参数补到地址上），
 * showNav 为 true 时带标题栏。
 */
public class WebPageNavigationActivity extends Activity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // When the intent has no "showNav" extra, it defaults to true, so the bar shows unless a
        // caller turns it off.
        if (getIntent().getBooleanExtra("showNav", true)) {
            HeaderView headerView = new HeaderView(this, "", 0, 1, "icon_back.png", "");
            // The bar's back icon uses the same path as the back key, so both behave alike.
            headerView.setOnBackClickListener(this::goBack);
            layout.addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenAdapter.scale(132)));
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of passing them to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        // Height 0 with weight 1 makes the WebView take all the height left below the title bar.
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        webView.loadUrl(pageUrl());
    }

    private String pageUrl() {
        // The "url" extra must be present because the address is built from it.
        Uri uri = Uri.parse(getIntent().getStringExtra("url"));
        Uri.Builder builder = uri.buildUpon();
        for (String key : new String[]{"platformType", "platformCode"}) {
            String value = getIntent().getStringExtra(key);
            // A key is added only when its extra is non-empty and the address does not already
            // have it. For example, "…/p?platformType=a" with extras platformType "b" and
            // platformCode "c" becomes "…/p?platformType=a&platformCode=c".
            if (value != null && value.length() > 0 && uri.getQueryParameter(key) == null) {
                builder.appendQueryParameter(key, value);
            }
        }
        return builder.build().toString();
    }

    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so it walks back through the page history before the
        // activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
