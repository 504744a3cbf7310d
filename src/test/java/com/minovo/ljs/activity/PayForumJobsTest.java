/*
 * Checks how payment, the WeChat mini program, the forum tab and the fuel page reach the pages.
 * Pay requests go in through a screen's JsBridge. WeChat's reply is simulated by building the
 * WeChat entry activity with AppConsole.weChatAnswer, or by posting the pay message through
 * Base.post. The tests read the answer the page receives as its last loaded javascript: URL. The
 * forum is found as the one system WebView in MainActivity's window other than the main page's.
 * The routing test relies on the order of pay calls, since the latest pay decides whether the
 * reply goes to WebActivity or MainActivity.
 */
package com.minovo.ljs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.minovo.ljs.AppConsole;
import com.minovo.ljs.base.Base;
import com.minovo.ljs.config.Config;
import com.minovo.ljs.model.WxPayCallBackMessage;
import com.minovo.ljs.tuanyou.WebPageNavigationActivity;
import com.minovo.ljs.view.HeaderView;
import com.minovo.ljs.view.LanQuanHelper;
import com.minovo.ljs.wxapi.WXEntryActivity;
import com.minovo.ljs.wxapi.WXPayEntryActivity;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4, 16, 18, 24: forum bar, payment, mini program, fuel page. */
@RunWith(RobolectricTestRunner.class)
public class PayForumJobsTest {

    /**
     * Toast expected whenever the opensdk refuses the pay request.
     */
    private static final String NO_WECHAT_PAY = "无法调起微信支付，请确认已安装微信";

    @Before
    public void setUp() {
        Config.ENV = "yc";
    }

    private static android.webkit.WebView sys(View x5) {
        // The X5 view's system WebView, whose shadow holds the loaded URLs and interfaces.
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) x5).getView();
    }

    private static String last(View x5) {
        ShadowLooper.idleMainLooper();
        return shadowOf(sys(x5)).getLastLoadedUrl();
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static MainActivity.JsBridge bridge(MainActivity a) {
        return (MainActivity.JsBridge) shadowOf(sys(a.x5WebView)).getJavascriptInterface("android");
    }

    private static WebActivity web() {
        return Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", Config.YC_BASE_URL + "#/p")).setup().get();
    }

    private static WebActivity.JsBridge bridge(WebActivity a) {
        return (WebActivity.JsBridge) shadowOf(sys(a.webView)).getJavascriptInterface("android");
    }

    private static String pay(int type) {
        // pay(1) yields
        // {"type":1,"payInfo":"{\"appid\":\"wx1\",\"prepayid\":\"wx201\"}","object_id":"obj9"};
        // payInfo is itself a JSON string, so its quotes are escaped twice in Java.
        return "{\"type\":" + type + ",\"payInfo\":\"{\\\"appid\\\":\\\"wx1\\\",\\\"prepayid\\\":\\\"wx201\\\"}\",\"object_id\":\"obj9\"}";
    }

    /** WeChat's answer, sent as WeChat sends it, to an entry activity. */
    private static void answer(Class<? extends Activity> entry, BaseResp resp) {
        // The entry activity must finish after handing the answer on.
        Activity a = Robolectric.buildActivity(entry, AppConsole.weChatAnswer(entry, resp)).setup().get();
        assertTrue(a.isFinishing());
    }

    private static PayResp payResp(int code) {
        PayResp resp = new PayResp();
        resp.errCode = code;
        // prepayId matches the prepayid inside pay()'s payInfo.
        resp.prepayId = "wx201";
        return resp;
    }

    private static android.webkit.WebView forum(View v, View skip) {
        // Depth-first, and returns the first WebView that is not skip.
        if (v instanceof android.webkit.WebView && v != skip) {
            return (android.webkit.WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView found = forum(((ViewGroup) v).getChildAt(i), skip);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static android.webkit.WebView forum(MainActivity a) {
        return forum(a.getWindow().getDecorView(), sys(a.x5WebView));
    }

    @Test
    public void wechatPayType1AnswersThroughTheHandler() {
        MainActivity a = main();
        bridge(a).orderPayWithApp(pay(1));
        // no WeChat in Robolectric: the opensdk refuses the PayReq, the user is told
        assertEquals(NO_WECHAT_PAY, ShadowToast.getTextOfLatestToast());
        // errCode 0 is answered as '1'.
        answer(WXPayEntryActivity.class, payResp(0));
        assertEquals("javascript:orderPayWithAppCallback('1')", last(a.x5WebView));
    }

    @Test
    public void wechatPayType2AnswersThroughTheEvent() {
        MainActivity a = main();
        bridge(a).orderPayWithApp(pay(2));
        assertEquals(NO_WECHAT_PAY, ShadowToast.getTextOfLatestToast());
        answer(WXPayEntryActivity.class, payResp(0));
        assertEquals("javascript:orderPayWithAppCallback('1')", last(a.x5WebView));
    }

    @Test
    public void pingppAnswersUnpaidOnlyATestPays() {
        MainActivity a = main();
        // Type 13 starts Ping++'s PaymentActivity for a result. That screen finishes at once here,
        // and its result is answered as unpaid '0'.
        bridge(a).orderPayWithApp(pay(13));
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Pingpp.REQUEST_CODE_PAYMENT, started.requestCode);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        assertTrue(payment.isFinishing());
        shadowOf(a).receiveResult(started.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertEquals("javascript:orderPayWithAppCallback('0')", last(a.x5WebView));

        bridge(a).orderPayWithApp(pay(13));
        started = shadowOf(a).getNextStartedActivityForResult();
        // Only RESULT_OK with pay_result "success" is answered as '1'.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        assertEquals("javascript:orderPayWithAppCallback('1')", last(a.x5WebView));
    }

    @Test
    public void webPayType13CallsPayCallbackWithTheObjectId() {
        WebActivity w = web();
        bridge(w).orderPayWithApp(pay(13));
        // In WebActivity type 13 starts nothing and calls payCallback with the object_id.
        assertEquals("javascript:payCallback('obj9')", last(w.webView));
    }

    @Test
    public void miniProgramReturnReachesTheMainPage() {
        MainActivity a = main();
        bridge(a).openWXLiteApp("{\"userName\":\"gh_0123456789ab\",\"path\":\"pages/index?id=1\",\"type\":0}");
        // The toast shows the launch failed; the answer is then sent to WXEntryActivity as WeChat
        // would.
        assertEquals("无法打开小程序，请确认已安装微信", ShadowToast.getTextOfLatestToast());
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "done";
        answer(WXEntryActivity.class, resp);
        // The Resp's extMsg is passed to the page unchanged.
        assertEquals("javascript:openWXLiteAppCallback('done')", last(a.x5WebView));
    }

    @Test
    public void tabBarShowsHidesAndRemovesTheForum() {
        MainActivity a = main();
        // Set after main(), so only the tab clicks below see the forum enabled.
        Config.LANQUAN_ENABLED = true;
        // Index 2 shows the forum container, loads Config.BASE_URL + "#/lanquan" and stores the
        // token in Config.TOKEN.
        bridge(a).tabBarClick("{\"index\":2,\"height\":50,\"token\":\"tk1\"}");
        android.webkit.WebView forum = forum(a);
        View container = (View) forum.getParent();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(Config.BASE_URL + "#/lanquan", shadowOf(forum).getLastLoadedUrl());
        assertEquals("tk1", Config.TOKEN);

        // the forum page loads: progress bar hidden, token handed over
        shadowOf(forum).getWebViewClient().onPageFinished(forum, Config.BASE_URL + "#/lanquan");
        // Child 1 of the container is the progress bar, hidden once the page finishes; the token
        // is then handed over with setAuthToken.
        assertEquals(View.GONE, ((ViewGroup) container).getChildAt(1).getVisibility());
        assertEquals("javascript:setAuthToken('tk1')", shadowOf(forum).getLastLoadedUrl());

        // Index 22 with param 7 opens the detail page for id 7 in the same forum view.
        bridge(a).tabBarClick("{\"index\":22,\"param\":7}");
        assertEquals(Config.BASE_URL + "#/lanquan/detail?id=7", shadowOf(forum).getLastLoadedUrl());

        // the forum moves the main page
        ((LanQuanHelper) shadowOf(forum).getJavascriptInterface("android")).toPage(Config.BASE_URL + "#/post?id=7");
        assertEquals(Config.BASE_URL + "#/post?id=7", last(a.x5WebView));

        // Index 1 hides the container, 2 shows it again, and -1 removes the forum view from the
        // window.
        bridge(a).tabBarClick("{\"index\":1}");
        assertEquals(View.GONE, container.getVisibility());
        bridge(a).tabBarClick("{\"index\":2}");
        assertEquals(View.VISIBLE, container.getVisibility());
        bridge(a).tabBarClick("{\"index\":-1}");
        assertNull(forum(a));
    }

    @Test
    public void tuanYouPageShowsTheUrlWithItsHeader() {
        MainActivity a = main();
        // platformType and platformCode are appended to url as query parameters; showNav puts a
        // HeaderView above the page.
        bridge(a).openTuanYouPage("{\"platformType\":\"926\",\"platformCode\":\"c1\",\"url\":\"https://ty.example/oil\",\"showNav\":true}");
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(WebPageNavigationActivity.class.getName(), started.getComponent().getClassName());
        WebPageNavigationActivity page = Robolectric.buildActivity(WebPageNavigationActivity.class, started).setup().get();
        // The content's first child is a LinearLayout holding the header at 0 and the WebView at
        // 1.
        LinearLayout layout = (LinearLayout) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(layout.getChildAt(0) instanceof HeaderView);
        android.webkit.WebView view = (android.webkit.WebView) layout.getChildAt(1);
        assertEquals("https://ty.example/oil?platformType=926&platformCode=c1", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void latestPayDecidesWhereWeChatsAnswerGoes() {
        MainActivity a = main();
        WebActivity w = web();
        bridge(w).orderPayWithApp(pay(1));
        bridge(a).orderPayWithApp(pay(2));
        // the type-2 pay replaced Web's waiting handler: the answer is the event Main takes
        answer(WXPayEntryActivity.class, payResp(0));
        assertEquals("javascript:orderPayWithAppCallback('1')", last(a.x5WebView));
        assertNotEquals("javascript:orderPayWithAppCallback('1')", last(w.webView));

        bridge(a).orderPayWithApp(pay(2));
        bridge(w).orderPayWithApp(pay(1));
        // Here Web's type-1 pay came last, so the failure (errCode -1) reaches Web as '0', and
        // Main keeps its earlier '1'.
        answer(WXPayEntryActivity.class, payResp(-1));
        assertEquals("javascript:orderPayWithAppCallback('0')", last(w.webView));
        assertEquals("javascript:orderPayWithAppCallback('1')", last(a.x5WebView));
    }

    @Test
    public void payResultCodesGiveTheirCallbacks() {
        MainActivity a = main();
        // Posting "WX_PAY_SUCESS" directly: -1 answers '0' with a toast of the code, 0 answers
        // '1', and -2 answers '0' with a different toast.
        Base.post("WX_PAY_SUCESS", new WxPayCallBackMessage(-1));
        assertEquals("javascript:orderPayWithAppCallback('0')", last(a.x5WebView));
        assertEquals("错误:-1", ShadowToast.getTextOfLatestToast());
        Base.post("WX_PAY_SUCESS", new WxPayCallBackMessage(0));
        assertEquals("javascript:orderPayWithAppCallback('1')", last(a.x5WebView));
        Base.post("WX_PAY_SUCESS", new WxPayCallBackMessage(-2));
        assertEquals("javascript:orderPayWithAppCallback('0')", last(a.x5WebView));
        assertEquals("用户取消操作", ShadowToast.getTextOfLatestToast());
    }
}
