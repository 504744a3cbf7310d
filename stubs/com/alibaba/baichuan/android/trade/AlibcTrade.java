// Stand-in for Alibc trade (com.alibaba.baichuan, Taobao trade; not served; the Taobao app is a host that
// isn't here): opens the page it is given as an ACTION_VIEW intent — openByUrl the url, openByBizCode the
// detail page with the taoke pid. With OpenType.Native and client "taobao" the intent goes to the Taobao app
// (com.taobao.taobao) when it takes it; else, with fail mode JumpH5, to whatever views the H5 page.
// The callback gets onTradeSuccess once the intent was started, onFailure when the SDK is not initialised
// (AlibcTradeSDK.asyncInit) or no activity takes the page. The WebView / client arguments are not used: the
// page is always handed to an app (the screens pass no WebView).
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

public class AlibcTrade {
    public static final String TAOBAO_PACKAGE = "com.taobao.taobao";
    public static final int CODE_NOT_INITIALIZED = 1001;
    public static final int CODE_OPEN_FAILED = 1002;

    public static void openByUrl(Activity activity, String title, String url, WebView webView,
                                 WebViewClient webViewClient, WebChromeClient webChromeClient,
                                 AlibcShowParams showParams, AlibcTaokeParams taokeParams,
                                 Map<String, String> trackParams, AlibcTradeCallback callback) {
        open(activity, url == null ? null : Uri.parse(url), showParams, callback);
    }

    public static void openByBizCode(Activity activity, AlibcDetailPage page, WebView webView,
                                     WebViewClient webViewClient, WebChromeClient webChromeClient, String bizCode,
                                     AlibcShowParams showParams, AlibcTaokeParams taokeParams,
                                     Map<String, String> trackParams, AlibcTradeCallback callback) {
        Uri.Builder url = page.url();
        if (taokeParams != null && taokeParams.getPid() != null && taokeParams.getPid().length() > 0) {
            url.appendQueryParameter("pid", taokeParams.getPid());
        }
        open(activity, url.build(), showParams, callback);
    }

    private static void open(Activity activity, Uri page, AlibcShowParams show, AlibcTradeCallback callback) {
        if (!AlibcTradeSDK.isReady()) {
            callback.onFailure(CODE_NOT_INITIALIZED, "AlibcTradeSDK not initialized");
            return;
        }
        if (page == null || page.getScheme() == null) {
            callback.onFailure(CODE_OPEN_FAILED, "no page to open: " + page);
            return;
        }
        Intent view = new Intent(Intent.ACTION_VIEW, page);
        if (show != null && show.getOpenType() == OpenType.Native && "taobao".equals(show.getClientType())) {
            view.setPackage(TAOBAO_PACKAGE);
            if (view.resolveActivity(activity.getPackageManager()) == null) {
                if (show.getNativeOpenFailedMode() != AlibcFailModeType.AlibcNativeFailModeJumpH5) {
                    callback.onFailure(CODE_OPEN_FAILED, "Taobao app not installed");
                    return;
                }
                view.setPackage(null);
            }
        }
        try {
            activity.startActivity(view);
        } catch (Exception e) {
            callback.onFailure(CODE_OPEN_FAILED, e.toString());
            return;
        }
        callback.onTradeSuccess(new AlibcTradeResult(page.toString()));
    }
}
