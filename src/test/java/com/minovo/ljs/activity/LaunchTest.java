/*
 * Robolectric tests for MainActivity's start-up and lifecycle. Each test starts a local HttpServer
 * whose /env handler serves a config naming base + /h5 as the base url, and points
 * Config.ENV_CONFIG_URL at it, so a successful background fetch shows up in Config and in the
 * first page load. setUp resets the static Config fields that tests change. Other tests cover the
 * load-timeout reload, status-bar colours held until the launch image is removed, foreground and
 * background callbacks, the back key on home and inner pages, and Base event delivery.
 */
package com.minovo.ljs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.minovo.ljs.R;
import com.minovo.ljs.base.Base;
import com.minovo.ljs.config.AppConfig;
import com.minovo.ljs.config.Config;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 1, 2 and 28: launch and home page, back key, Base events. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private HttpServer server;
    private String base;
    /**
     * Status the /env handler replies with; failedOrBadConfigStartsOnTheDefaults sets 500 before
     * launching.
     */
    private int envStatus = 200;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/env", exchange -> {
            // The served baseUrl lacks a trailing slash, yet the tests expect Config.BASE_URL to
            // become base + /h5/ once the config is applied.
            byte[] body = ("{\"baseUrl\":\"" + base + "/h5\",\"lanquanEnabled\":true}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(envStatus, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Config.ENV = "test";
        Config.ENV_CONFIG_URL = base + "/env";
        // Defaults that a failed or rejected config must leave in place.
        Config.BASE_URL = Config.HOME_URL = "https://h5.ljs.example/";
        Config.LANQUAN_ENABLED = false;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static ShadowWebView web(MainActivity activity) {
        return shadowOf((android.webkit.WebView) activity.x5WebView.getView());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 s, idling the main looper each round so results
        // posted by the background fetch get applied.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The WebView tells its client a page finished loading, as it does after a navigation. */
    private static void pageFinished(MainActivity activity, String url) {
        android.webkit.WebView sys = (android.webkit.WebView) activity.x5WebView.getView();
        shadowOf(sys).getWebViewClient().onPageFinished(sys, url);
    }

    private String homeLoad;

    private static boolean loaded(MainActivity activity) {
        String url = web(activity).getLastLoadedUrl();
        // Only http urls count, so javascript: callbacks do not pass for the home page load.
        return url != null && url.startsWith("http");
    }

    /** Creates the screen, waits for its home page load (the env fetch runs in the background), then resumes it. */
    private ActivityController<MainActivity> start(Intent intent) throws InterruptedException {
        // Only create() runs before the wait, so homeLoad is the first page load, made after the
        // fetch and before start and resume add their own loads.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).create();
        waitFor(() -> loaded(controller.get()));
        homeLoad = web(controller.get()).getLastLoadedUrl();
        controller.start().resume().visible();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private MainActivity launch(Intent intent) throws InterruptedException {
        return start(intent).get();
    }

    @Test
    public void launchLoadsTheHomePageOfTheFetchedConfig() throws Exception {
        MainActivity activity = launch(new Intent().putExtra("url", "#/goods?id=7"));

        assertEquals(base + "/h5/", Config.BASE_URL);
        assertEquals(base + "/h5/", AppConfig.BASE_URL);
        assertTrue(Config.LANQUAN_ENABLED);
        // The url extra is a fragment appended to the fetched base url.
        assertEquals(base + "/h5/#/goods?id=7", homeLoad);
        assertEquals(Config.BASE_URL + "#/home", Config.PAGE_HOME);
        assertTrue(shadowOf(activity.videoView).getVideoPath().endsWith("/" + R.raw.app_video));
        assertEquals(View.VISIBLE, activity.guideView.getVisibility());

        // Without a url extra, home is the bare base url.
        launch(new Intent().putExtra("from", "push")); // extras that name no url, as a tapped notification's
        assertEquals(base + "/h5/", homeLoad);
    }

    @Test
    public void ycEnvLoadsItsBaseUrlWithoutAFetch() throws Exception {
        Config.ENV = "yc";
        // An unreachable config url shows that the yc environment needs no fetch.
        Config.ENV_CONFIG_URL = "http://127.0.0.1:1/unreachable";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(Config.YC_BASE_URL, web(activity).getLastLoadedUrl());
        assertTrue(Config.LANQUAN_ENABLED);
    }

    @Test
    public void failedOrBadConfigStartsOnTheDefaults() throws Exception {
        envStatus = 500;
        MainActivity activity = launch(new Intent());
        assertEquals("https://h5.ljs.example/", homeLoad);
        assertFalse(Config.LANQUAN_ENABLED);

        try {
            // Called directly: a config without baseUrl throws JSONException and leaves BASE_URL
            // unchanged. The return inside the catch is the passing path.
            MainActivity.EnvConfigCallback.applyEnvConfig("{\"homeUrl\":\"x\"}");
        } catch (org.json.JSONException expected) {
            assertEquals("https://h5.ljs.example/", Config.BASE_URL);
            return;
        }
        throw new AssertionError("a config without baseUrl was taken");
    }

    @Test
    public void loadTimeoutToastsAndReloadsWhileTheGuideShows() throws Exception {
        MainActivity activity = launch(new Intent());
        // Advances the clock past LOAD_TIMEOUT; while the guide is visible, the timeout shows a
        // toast and reloads once.
        ShadowLooper.idleMainLooper(Config.LOAD_TIMEOUT + 1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("网络加载超时，正在重新加载!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, web(activity).getReloadInvocations());

        // With the guide hidden, another timeout period adds no reload, so the count stays at 1.
        activity.guideView.setVisibility(View.GONE);
        ShadowLooper.idleMainLooper(Config.LOAD_TIMEOUT + 1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, web(activity).getReloadInvocations());
    }

    @Test
    public void removeLaunchImageHidesTheGuideAndAppliesQueuedBarColours() throws Exception {
        MainActivity activity = launch(new Intent());
        Object bridge = web(activity).getJavascriptInterface("android");
        ((MainActivity.JsBridge) bridge).setStarusBarColor("{\"color\":\"#ff00ff00\",\"isLight\":1}");
        ShadowLooper.idleMainLooper();
        // The colour is held back while the launch image shows; removeLaunchImage applies it along
        // with hiding the guide.
        assertNotEquals(Color.GREEN, activity.getWindow().getStatusBarColor());

        ((MainActivity.JsBridge) bridge).removeLaunchImage();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.guideView.getVisibility());
        assertEquals(Color.GREEN, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void resumeAndPauseTellThePage() throws Exception {
        ActivityController<MainActivity> controller = start(new Intent());
        MainActivity activity = controller.get();
        // Pausing loads appGoBackgroundCallback and resuming loads appGoForegroundCallback, both
        // after the main looper is idled.
        controller.pause();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:appGoBackgroundCallback()", web(activity).getLastLoadedUrl());
        controller.resume();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:appGoForegroundCallback()", web(activity).getLastLoadedUrl());

        // a secondary screen tells its own page
        ActivityController<WebGpslActivity> gpsl = Robolectric.buildActivity(WebGpslActivity.class,
                new Intent().putExtra("url", Config.BASE_URL + "#/gps")).setup();
        // WebGpslActivity tells its own page on resume and pause, the same way MainActivity does.
        ShadowLooper.idleMainLooper();
        ShadowWebView page = shadowOf((android.webkit.WebView) gpsl.get().webView.getView());
        assertEquals("javascript:appGoForegroundCallback()", page.getLastLoadedUrl());
        gpsl.pause();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:appGoBackgroundCallback()", page.getLastLoadedUrl());
    }

    @Test
    public void backOnAHomePageAsksThenExitsWithinTwoSeconds() throws Exception {
        MainActivity activity = launch(new Intent());
        // Reports the home url as finished, so currentUrl makes the activity treat itself as on a
        // home page.
        pageFinished(activity, Config.HOME_URL);
        assertTrue(Config.isHomePage(activity.currentUrl));

        // The first back press only shows a toast; a second one within the window finishes the
        // activity. After 2.1 s, exitPrompted is false again.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        Thread.sleep(2100);
        assertFalse(MainActivity.exitPrompted);
    }

    @Test
    public void backElsewhereGoesBack() throws Exception {
        MainActivity activity = launch(new Intent());
        // Two history entries, so the back key has a page to go back to instead of exiting.
        web(activity).pushEntryToHistory(Config.HOME_URL);
        web(activity).pushEntryToHistory(Config.BASE_URL + "#/goods");
        pageFinished(activity, Config.BASE_URL + "#/goods");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void homePageRule() {
        // Home pages are the base url and PAGE_MY, including with a query string: #/my?x=1 counts,
        // while the deeper #/my/orders and an empty url do not.
        Config.BASE_URL = Config.HOME_URL = "http://h/";
        Config.PAGE_MY = "http://h/#/my";
        assertTrue(Config.isHomePage("http://h/"));
        assertTrue(Config.isHomePage("http://h/#/my?x=1"));
        assertFalse(Config.isHomePage("http://h/#/my/orders"));
        assertFalse(Config.isHomePage(""));
    }

    @Test
    public void eventsReachLiveScreensThatNameThemUntilDestroyed() throws Exception {
        ActivityController<MainActivity> controller = start(new Intent());
        MainActivity activity = controller.get();

        // Delivery is posted to the main looper rather than made inline, so the callback appears
        // only after idling. SUBMIT_OID becomes payForPreOrderCallback with the orderId and an
        // empty tmpId.
        Base.post("SUBMIT_OID", "A1");
        assertFalse(web(activity).getLastLoadedUrl().contains("payForPreOrderCallback"));
        shadowOf(Looper.getMainLooper()).idle();
        String url = web(activity).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:payForPreOrderCallback('"));
        assertTrue(url, url.contains("\"orderId\":\"A1\"") && url.contains("\"tmpId\":\"\""));

        // An event the screen does not name changes nothing.
        Base.post("NOT_NAMED", "x");
        ShadowLooper.idleMainLooper();
        assertEquals(url, web(activity).getLastLoadedUrl());

        // After destroy, the screen no longer receives the events it named.
        controller.pause().stop().destroy();
        Base.post("SUBMIT_OID", "A2");
        ShadowLooper.idleMainLooper();
        assertFalse(web(activity).getLastLoadedUrl().contains("A2"));
    }
}
