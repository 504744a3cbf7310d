/*
 * Tests the JavaScript bridges of MainActivity, WebActivity and WebGpslActivity under Robolectric,
 * checking what each bridge call starts and which javascript: callback URL it loads back into the
 * page. A local HttpServer serves the decoded PNG at /img.png and a 404 for every other path, so
 * image shares can be tested for both success and failure. Each test builds a screen, drains the
 * activities its startup launched, calls one bridge method and runs the main looper. It then reads
 * the next started activity (often a chooser whose wrapped intent is inspected) or the page's last
 * loaded URL.
 */
package com.minovo.ljs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.LoginService;
import com.minovo.ljs.config.Config;
import com.sun.net.httpserver.HttpServer;
import com.umeng.socialize.UMShareAPI;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.udesk.UdeskSDKManager;
import cn.udesk.activity.UdeskChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 14 (share), 15 (WeChat login), 17 (Taobao), 23 (customer service). */
@RunWith(RobolectricTestRunner.class)
public class ShareLoginJobsTest {

    /** A 1x1 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /**
     * Created and started in setUp and stopped in tearDown, so every test gets its own server.
     */
    private HttpServer server;
    private String base;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port, so successive servers don't collide, and backlog
        // 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            byte[] body = Base64.getDecoder().decode(PNG);
            boolean found = exchange.getRequestURI().getPath().equals("/img.png");
            // A length of -1 sends the 404 with no body, while the 200 declares the exact PNG
            // length so that close() ends the response.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                exchange.getResponseBody().write(body);
            }
            // Without close() the exchange never completes and the client fetching the image keeps
            // waiting.
            exchange.close();
        });
        server.start();
        Config.ENV = "yc";
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots in a static cache: each test has its own data dir
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache is a static map, so it is cleared in place through reflection rather than
        // replaced; stale roots would otherwise point at an earlier test's data directory.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for exchanges still in flight.
        server.stop(0);
        // Static users survive between tests; null means wxLogin reports an empty profile and
        // auth() calls onFailure.
        UMShareAPI.signedInUser(null);
        LoginService.signedInUser(null);
    }

    private static ShadowWebView page(com.tencent.smtt.sdk.WebView x5) {
        // The X5 view wraps a platform WebView, and its shadow records loaded URLs and registered
        // JavaScript interfaces.
        return shadowOf((android.webkit.WebView) x5.getView());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 seconds, idling the main looper each round so
        // work posted from background threads can run.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Fails the test if the condition never became true within the polling budget.
        assertTrue(done.getAsBoolean());
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private MainActivity main() {
        // setup() drives the activity through create, start and resume before the startup
        // activities are drained.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        drain();
        return activity;
    }

    private MainActivity.JsBridge bridge(MainActivity a) {
        // Each bridge is fetched by the name "android" it is registered under in the page.
        return (MainActivity.JsBridge) page(a.x5WebView).getJavascriptInterface("android");
    }

    private WebActivity web() {
        Intent intent = new Intent(app, WebActivity.class).putExtra("url", base + "/page");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        drain();
        return activity;
    }

    private WebActivity.JsBridge bridge(WebActivity a) {
        return (WebActivity.JsBridge) page(a.webView).getJavascriptInterface("android");
    }

    private WebGpslActivity gpsl() {
        Intent intent = new Intent(app, WebGpslActivity.class).putExtra("url", base + "/page");
        WebGpslActivity activity = Robolectric.buildActivity(WebGpslActivity.class, intent).setup().get();
        drain();
        return activity;
    }

    private WebGpslActivity.JsBridge bridge(WebGpslActivity a) {
        return (WebGpslActivity.JsBridge) page(a.webView).getJavascriptInterface("android");
    }

    private void drain() {
        idle();
        // The loop body is empty because getNextStartedActivity() removes what it returns, so this
        // discards every pending start and later reads see only starts made by the call under
        // test.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // started by the screen's start, not by the call under test
        }
    }

    /** The intent the share chooser wraps. */
    private Intent shared() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT, which callers then inspect.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void assertImageStream(Intent send) {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority shows the image was handed out through the app's FileProvider as a content
        // URI.
        assertEquals("com.minovo.ljs.fileprovider", stream.getAuthority());
    }

    private String shareJson(int type, int media, String img) {
        // For example, shareJson(1, 0, x) gives
        // {"shareType":1,"shareMedia":0,"imgUrl":"x","link":base/p/1,"desc":"D","groupTitle":"T"}.
        return "{\"shareType\":" + type + ",\"shareMedia\":" + media + ",\"imgUrl\":\"" + img
                + "\",\"link\":\"" + base + "/p/1\",\"desc\":\"D\",\"groupTitle\":\"T\"}";
    }

    // ---------------- one test per job ----------------

    @Test
    public void shareLinkToWeChat() {
        WebActivity a = web();
        bridge(a).shareWithApp(shareJson(1, 0, base + "/img.png"));
        idle();
        Intent send = shared();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text joins groupTitle, desc and link with newlines, in that order.
        assertEquals("T\nD\n" + base + "/p/1", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("javascript:shareWithAppCallback('1')", page(a.webView).getLastLoadedUrl());
    }

    @Test
    public void wxLoginGivesProfile() {
        // Set before the bridge call so the login hands back this map, which the callback carries
        // as JSON.
        UMShareAPI.signedInUser(Collections.singletonMap("openid", "o-1"));
        WebActivity a = web();
        bridge(a).wxLogin();
        idle();
        assertEquals("javascript:wxLoginCallback('{\"openid\":\"o-1\"}')", page(a.webView).getLastLoadedUrl());
    }

    @Test
    public void taobaoPagesAndLogin() {
        MainActivity a = main();
        bridge(a).removeLaunchImage();
        idle();
        // Drained again so that anything removeLaunchImage started is not mistaken for the Taobao
        // page.
        drain();
        bridge(a).openTaobaoPage("{\"pid\":\"mm_1_2_3\"}");
        idle();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, detail.getAction());
        // With a pid the detail page is opened and the pid arrives as a query parameter of its
        // URI.
        assertEquals("mm_1_2_3", detail.getData().getQueryParameter("pid"));
        bridge(a).openTaobaoPage("{\"url\":\"" + base + "/item\"}");
        idle();
        assertEquals(Uri.parse(base + "/item"), shadowOf(app).getNextStartedActivity().getData());

        Session user = new Session();
        user.nick = "tb";
        user.openSid = "sid";
        LoginService.signedInUser(user);
        bridge(a).getTBLoginInfo();
        // idleFor advances the looper clock by one second, so tasks posted with a delay also run,
        // which idle() alone would not do.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String url = page(a.x5WebView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:getTBLoginInfoCallback('{"));
        assertTrue(url, url.contains("\"nick\":\"tb\"") && url.contains("\"openSid\":\"sid\""));
    }

    @Test
    public void openHelperOpensChat() {
        WebGpslActivity a = gpsl();
        bridge(a).openHelper("{\"sdkToken\":\"u-7\",\"nickName\":\"Li\",\"cellphone\":\"138\"}");
        // Read without idling the looper, so the chat must be started inside the bridge call
        // itself.
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(UdeskChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u-7", chat.getStringExtra(UdeskSDKManager.EXTRA_SDK_TOKEN));
        Map<?, ?> customer = (Map<?, ?>) chat.getSerializableExtra(UdeskSDKManager.EXTRA_CUSTOMER);
        // The expected text depends on the order in which the fields reach entryChat, which keeps
        // it in its LinkedHashMap copy.
        assertEquals("{nickName=Li, cellphone=138}", customer.toString());
    }

    // ---------------- rules ----------------

    @Test
    public void shareBoardPickSharesLinkToMomentsWithoutDesc() throws Exception {
        MainActivity a = main();
        // Calling from a separate thread, as the WebView does, and joining means the call has
        // returned before the looper runs what it posted.
        Thread javaBridge = new Thread(() -> bridge(a).shareWithApp(shareJson(0, 0, base + "/img.png"))); // as the WebView calls it
        javaBridge.start();
        javaBridge.join();
        idle();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 on the board gives a text without desc: groupTitle, then the link.
        shadowOf(board).clickOnItem(1);
        idle();
        assertEquals("T\n" + base + "/p/1", shared().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("javascript:shareWithAppCallback('1')", page(a.x5WebView).getLastLoadedUrl());
    }

    @Test
    public void qrPosterSharedAsImage() throws Exception {
        MainActivity a = main();
        bridge(a).shareWithApp(shareJson(1, 1, base + "/img.png"));
        ShadowWebView page = page(a.x5WebView);
        // The image is fetched over HTTP away from the main looper, so the test polls instead of
        // idling once.
        waitFor(() -> "javascript:shareWithAppCallback('1')".equals(page.getLastLoadedUrl()));
        assertImageStream(shared());
    }

    @Test
    public void base64ImageToMomentsWithCaption() {
        WebActivity a = web();
        // A data URI supplies the image inline, so no request reaches the server.
        bridge(a).shareWithApp(shareJson(2, 2, "data:image/png;base64," + PNG));
        idle();
        Intent send = shared();
        assertImageStream(send);
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("javascript:shareWithAppCallback('1')", page(a.webView).getLastLoadedUrl());
    }

    @Test
    public void qrPosterWithoutImageReportsFailure() throws Exception {
        WebGpslActivity a = gpsl();
        // The server answers /missing.png with 404, which the test expects to end in callback '2'
        // with no activity started.
        bridge(a).shareWithApp(shareJson(2, 1, base + "/missing.png"));
        ShadowWebView page = page(a.webView);
        waitFor(() -> "javascript:shareWithAppCallback('2')".equals(page.getLastLoadedUrl()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void shareNoAppTakesReportsFailure() {
        WebActivity a = web();
        // With checkActivities on, starting an intent no activity resolves throws, which the
        // bridge reports as '0'.
        shadowOf(app).checkActivities(true);
        bridge(a).shareWithApp(shareJson(1, 0, base + "/img.png"));
        idle();
        assertEquals("javascript:shareWithAppCallback('0')", page(a.webView).getLastLoadedUrl());
    }

    @Test
    public void wxLoginWithoutUserGivesEmpty() {
        WebActivity a = web();
        bridge(a).wxLogin();
        idle();
        // With no user set, the callback gets an empty string rather than a JSON object.
        assertEquals("javascript:wxLoginCallback('')", page(a.webView).getLastLoadedUrl());
    }

    @Test
    public void openTaobaoWithoutPidOrUrlToasts() {
        WebActivity a = web();
        bridge(a).openTaobaoPage("{}");
        idle();
        assertEquals("打开淘宝参数异常！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void systemShareSendsAllImages() throws Exception {
        MainActivity a = main();
        bridge(a).systemShare("{\"shareMedia\":2,\"imgs\":[\"" + base + "/img.png\",\"data:image/png;base64," + PNG + "\"]}");
        // peek leaves the intent queued, so shared() can still take it afterwards.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent send = shared();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // One image from the server and one from the data URI each become a stream.
        assertEquals(2, streams.size());
    }

    @Test
    public void systemShareWithMissingImageSharesNothing() throws Exception {
        MainActivity a = main();
        bridge(a).systemShare("{\"imgs\":[\"" + base + "/missing.png\"]}");
        // A single image that fails to load cancels the whole share, so no chooser is started.
        waitFor(() -> "分享失败：图片获取失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
