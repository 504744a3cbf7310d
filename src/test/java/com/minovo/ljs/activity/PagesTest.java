/*
 * Covers navigation in the secondary web screens and MainActivity. It checks the intents
 * openThirdPage builds, how relative URLs are completed, the header or floating back image, the
 * Referer header on pay-domain pages, leaving with goBack or the back key, and closing without a
 * URL. It also checks handing external schemes and downloads to other apps and the order-number
 * bar. Helpers unwrap each X5 WebView to its system view's shadow and search the view tree for
 * widgets.
 */
package com.minovo.ljs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.minovo.ljs.config.AppConfig;
import com.minovo.ljs.config.Config;
import com.minovo.ljs.view.HeaderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 2 and 3 in the secondary screens: pages, their header / back image / order bar, Referer, leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Before
    public void setUp() {
        // Selects the "yc" environment, whose base is Config.YC_BASE_URL.
        Config.ENV = "yc";
    }

    private static Intent page(String url) {
        return new Intent().putExtra("url", url);
    }

    private static ShadowWebView web(com.tencent.smtt.sdk.WebView x5) {
        // Casts the X5 view's system WebView so its Robolectric shadow can be read.
        return shadowOf((android.webkit.WebView) x5.getView());
    }

    private static String last(com.tencent.smtt.sdk.WebView x5) {
        // Runs posted main-thread work first, since JsBridge answers are loaded from the main
        // looper.
        ShadowLooper.idleMainLooper();
        return web(x5).getLastLoadedUrl();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // Depth-first, parent before children; the first match wins. A null text matches any
        // instance of type. A non-null text is compared through a TextView cast, so type must be
        // TextView or a subclass.
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void mainOpensARelativePageWithItsFlagsAndTheNextPageCompletesWithTheSameBaseUrl() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.JsBridge bridge = (MainActivity.JsBridge) web(main.x5WebView).getJavascriptInterface("android");
        // getOrderBarInfo is called before openThirdPage, and the started intent then carries
        // showOrderBar true.
        bridge.getOrderBarInfo();
        // hideBack 1 gives showBack false, and showNav 1 marks the page. The relative
        // "/#/goods?id=1" is completed so the slash is not repeated after Config.YC_BASE_URL.
        bridge.openThirdPage("{\"url\":\"/#/goods?id=1\",\"hideBack\":1,\"showNav\":1}");
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Config.YC_BASE_URL + "#/goods?id=1", next.getStringExtra("url"));
        assertFalse(next.getBooleanExtra("showBack", true));
        assertTrue(next.getBooleanExtra("openThirdPage", false));
        assertTrue(next.getBooleanExtra("showOrderBar", false));

        // create() alone is enough for the URL to be loaded; the header is checked only after the
        // rest of the lifecycle.
        org.robolectric.android.controller.ActivityController<WebActivity> opened = Robolectric.buildActivity(WebActivity.class, next).create();
        assertEquals(Config.YC_BASE_URL + "#/goods?id=1", web(opened.get().webView).getLastLoadedUrl());
        WebActivity web = opened.start().resume().visible().get();
        assertNotNull(web.headerView.getParent());
        ((WebActivity.JsBridge) web(web.webView).getJavascriptInterface("android")).openThirdPage("{\"url\":\"/#/pay\"}");
        ShadowLooper.idleMainLooper();
        // From WebActivity a relative URL is completed with AppConfig.BASE_URL.
        assertEquals(AppConfig.BASE_URL + "#/pay", shadowOf(web).getNextStartedActivity().getStringExtra("url"));

        // An absolute URL on another host passes through unchanged, and WebGpslActivity opens
        // another WebGpslActivity.
        WebGpslActivity gpsl = Robolectric.buildActivity(WebGpslActivity.class, page("http://other.example/x")).setup().get();
        ((WebGpslActivity.JsBridge) web(gpsl.webView).getJavascriptInterface("android")).openThirdPage("{\"url\":\"http://other.example/y\"}");
        ShadowLooper.idleMainLooper();
        Intent gpslNext = shadowOf(gpsl).getNextStartedActivity();
        assertEquals(WebGpslActivity.class.getName(), gpslNext.getComponent().getClassName());
        assertEquals("http://other.example/y", gpslNext.getStringExtra("url"));
    }

    @Test
    public void withoutNavTheFloatingBackImageShowsAndGoesBack() {
        // showBack without showNav: no header is built, and a floating ImageView is added beside
        // the web view's container.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page(Config.YC_BASE_URL).putExtra("showBack", true)).setup().get();
        assertNull(web.headerView);
        android.widget.ImageView back = null;
        // The grandparent of the web view holds the back image; the last ImageView child is taken.
        ViewGroup root = (ViewGroup) web.webView.getParent().getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof android.widget.ImageView) {
                back = (android.widget.ImageView) root.getChildAt(i);
            }
        }
        assertNotNull(back);
        back.performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void refererDomainPagesLoadWithTheRefererHeader() {
        // A page on AppConfig.REFERER_DOMAIN is loaded with AppConfig.REFERER_VALUE as its Referer
        // header on both screen types.
        String pay = "https://" + AppConfig.REFERER_DOMAIN + "/cgi-bin/mmpayweb?x=1";
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page(pay)).create().get();
        assertEquals(AppConfig.REFERER_VALUE, web(web.webView).getLastAdditionalHttpHeaders().get("Referer"));
        WebGpslActivity gpsl = Robolectric.buildActivity(WebGpslActivity.class, page(pay)).create().get();
        assertEquals(AppConfig.REFERER_VALUE, web(gpsl.webView).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void goBackClosesThePageOrGoesBackInIt() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page(Config.YC_BASE_URL)).setup().get();
        ((WebActivity.JsBridge) web(web.webView).getJavascriptInterface("android")).goBack("{\"closePage\":1}");
        ShadowLooper.idleMainLooper();
        assertTrue(web.isFinishing());

        WebGpslActivity gpsl = Robolectric.buildActivity(WebGpslActivity.class, page(Config.YC_BASE_URL)).setup().get();
        // Two history entries let goBack("{}") step back once without closing.
        web(gpsl.webView).pushEntryToHistory(Config.YC_BASE_URL);
        web(gpsl.webView).pushEntryToHistory(Config.YC_BASE_URL + "#/b");
        ((WebGpslActivity.JsBridge) web(gpsl.webView).getJavascriptInterface("android")).goBack("{}");
        ShadowLooper.idleMainLooper();
        assertEquals(1, web(gpsl.webView).getGoBackInvocations());
        assertFalse(gpsl.isFinishing());
    }

    @Test
    public void backKeyClosesAtTheStartAndGoesBackLater() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page(Config.YC_BASE_URL)).setup().get();
        // With no history the back key finishes the screen.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(web.isFinishing());

        WebGpslActivity gpsl = Robolectric.buildActivity(WebGpslActivity.class, page(Config.YC_BASE_URL)).setup().get();
        web(gpsl.webView).pushEntryToHistory(Config.YC_BASE_URL);
        web(gpsl.webView).pushEntryToHistory(Config.YC_BASE_URL + "#/b");
        gpsl.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web(gpsl.webView).getGoBackInvocations());
        assertFalse(gpsl.isFinishing());

        WebGpslActivity early = Robolectric.buildActivity(WebGpslActivity.class, page(Config.YC_BASE_URL)).setup().get();
        ReflectionHelpers.setField(web(early.webView), "originalUrl", null); // the page has committed no url yet
        early.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(early.isFinishing());
    }

    @Test
    public void aScreenWithoutAUrlClosesAtOnce() {
        // An empty "url" extra and a missing one both finish the screen during create.
        assertTrue(Robolectric.buildActivity(WebGpslActivity.class, page("")).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WebActivity.class, new Intent()).create().get().isFinishing());
    }

    @Test
    public void externalSchemesAndDownloadsLeaveTheApp() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page(Config.YC_BASE_URL)).setup().get();
        android.webkit.WebView sys = (android.webkit.WebView) web.webView.getView();
        // A non-http scheme is handled (true) and sent to another app as a VIEW intent; a page URL
        // returns false and stays in the WebView.
        assertTrue(web(web.webView).getWebViewClient().shouldOverrideUrlLoading(sys, "alipays://platformapi/startapp?x=1"));
        assertEquals("alipays", shadowOf(web).getNextStartedActivity().getData().getScheme());
        assertFalse(web(web.webView).getWebViewClient().shouldOverrideUrlLoading(sys, Config.YC_BASE_URL + "#/c"));
        // A download is handed out as ACTION_VIEW on the download URL.
        web(web.webView).getDownloadListener().onDownloadStart("http://127.0.0.1/a.apk", "ua", "", "application/octet-stream", 10);
        Intent download = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1/a.apk", download.getDataString());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.webkit.WebView mainSys = (android.webkit.WebView) main.x5WebView.getView();
        assertTrue(web(main.x5WebView).getWebViewClient().shouldOverrideUrlLoading(mainSys, "weixin://dl/business"));
        Intent external = shadowOf(main).getNextStartedActivity();
        // MainActivity started other activities during setup, so launches are skipped until the
        // one with the weixin scheme.
        while (external != null && !"weixin".equals(external.getScheme())) {
            external = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(external);
    }

    private static void orderBar(Activity screen, String number) {
        View root = screen.getWindow().getDecorView();
        // Types the number into the first EditText in the window, then clicks the TextView whose
        // text is "确认".
        find(root, EditText.class, null).setText(number);
        find(root, TextView.class, "确认").performClick();
    }

    @Test
    public void orderBarShowsOnlyWhenAskedAndSubmitsTheNumber() {
        WebActivity plain = Robolectric.buildActivity(WebActivity.class, page(Config.YC_BASE_URL)).setup().get();
        // Without the showOrderBar extra there is no EditText anywhere in the window.
        assertNull(find(plain.getWindow().getDecorView(), EditText.class, null));

        WebActivity web = Robolectric.buildActivity(WebActivity.class, page(Config.YC_BASE_URL).putExtra("showOrderBar", true)).setup().get();
        orderBar(web, "A1");
        String url = last(web.webView);
        // WebActivity answers through getTmpOrderIdCallback with the number as "orderId".
        assertTrue(url, url.startsWith("javascript:getTmpOrderIdCallback('") && url.contains("\"orderId\":\"A1\""));

        WebGpslActivity gpsl = Robolectric.buildActivity(WebGpslActivity.class, page(Config.YC_BASE_URL).putExtra("showOrderBar", true)).setup().get();
        String before = last(gpsl.webView);
        // An empty number shows a toast and loads nothing into the page, so the last URL is
        // unchanged.
        orderBar(gpsl, "");
        assertEquals("请输入订单号", ShadowToast.getTextOfLatestToast());
        assertEquals(before, last(gpsl.webView));
        orderBar(gpsl, "B2");
        url = last(gpsl.webView);
        // WebGpslActivity answers through submitOrderIdWithAppCallback instead.
        assertTrue(url, url.startsWith("javascript:submitOrderIdWithAppCallback('") && url.contains("\"orderId\":\"B2\""));
    }
}
