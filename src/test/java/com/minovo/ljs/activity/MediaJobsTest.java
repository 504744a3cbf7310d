/*
 * Drives the media features of MainActivity, WebActivity and WebGpslActivity. Each test calls the
 * JavaScript interface registered as "android" on the system WebView behind each X5 WebView, or
 * calls that view's chrome client. It then checks the javascript: URLs loaded back into the page,
 * the activities started, and the files written. setUp gives every test a mounted external
 * storage, a media provider, an emptied FileProvider root cache, a small PNG and a local HTTP
 * server on a free port. started() drains what a screen launched while being created. last() and
 * awaitUrls() read the page's answers, synchronously or while background work posts back, and
 * json() parses a callback's argument.
 */
package com.minovo.ljs.activity;

import com.minovo.ljs.AppConsole;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.google.zxing.activity.CaptureActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.minovo.ljs.R;
import com.minovo.ljs.config.Config;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12, 13, 20, 21, 26, 27 through the screens' own bridges and chrome clients, then their rules. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = AppConsole.MediaStorePlays.class)
public class MediaJobsTest {

    /**
     * 70000 zero bytes served as /app.apk; the update test compares the downloaded file's length
     * with APK.length.
     */
    private static final byte[] APK = new byte[70000];
    /**
     * Started fresh in setUp and stopped in tearDown, so no two tests share a port.
     */
    private HttpServer server;
    private String base;
    /**
     * Bytes of the 4x4 PNG built in setUp, served as /a.png and also sent inline as a base64 data
     * URL.
     */
    private byte[] png;

    @Before
    public void setUp() throws Exception {
        // Selects the "yc" environment; the secondary screens here are opened on
        // Config.YC_BASE_URL pages.
        Config.ENV = "yc";
        // Reports external storage as mounted, because the image and APK downloads write under
        // getExternalFilesDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers AppConsole.MediaPlays under MediaStore.AUTHORITY, so MediaStore calls made by
        // the screens resolve to it in Robolectric.
        Robolectric.setupContentProvider(AppConsole.MediaPlays.class, MediaStore.AUTHORITY);
        // FileProvider keeps the roots it found first; each test has other app folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A 4x4 ARGB bitmap compressed as PNG; PNG is lossless, so the quality of 100 has no
        // effect on the bytes.
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        // Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Only /a.png and /app.apk have bodies; any other path, such as /gone.png or /v.mp4,
            // gets a null body.
            byte[] body = ex.getRequestURI().getPath().equals("/a.png") ? png
                    : ex.getRequestURI().getPath().equals("/app.apk") ? APK : null;
            // A null body gives 404 with length -1, which tells HttpServer that no response body
            // follows; otherwise 200 with the exact byte count.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                ex.getResponseBody().write(body);
            }
            // Closing the exchange ends the response, so the client sees a complete body or a
            // complete 404.
            ex.close();
        });
        server.start();
        // Read after start so the port the system bound is known.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }

    private static void grant(String... permissions) {
        // Grants at application level. Tests that skip this go through the screen's permission
        // request instead of straight into the job.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The screen, set up, with what it started while being created (its permission requests) cleared. */
    private static <T extends Activity> T started(T a) {
        // Each pass pops one plain launch and one for-result launch. After the loop neither list
        // holds the permission requests made during creation, so the test reads only what it
        // triggers.
        while (shadowOf(a).getNextStartedActivity() != null) {
            shadowOf(a).getNextStartedActivityForResult();
        }
        return a;
    }

    private static MainActivity main() {
        // setup() runs the whole create-to-visible lifecycle before the launches are drained.
        return started(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static WebActivity web() {
        // The page is Config.YC_BASE_URL plus the route "#/p", passed in the "url" extra.
        return started(Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", Config.YC_BASE_URL + "#/p")).setup().get());
    }

    private static WebGpslActivity gpsl() {
        return started(Robolectric.buildActivity(WebGpslActivity.class, new Intent().putExtra("url", Config.YC_BASE_URL + "#/p")).setup().get());
    }

    private static android.webkit.WebView sys(com.tencent.smtt.sdk.WebView x5) {
        // The cast relies on getView returning an android.webkit.WebView here; that lets
        // Robolectric's ShadowWebView be read.
        return (android.webkit.WebView) x5.getView();
    }

    private static Object bridge(com.tencent.smtt.sdk.WebView x5) {
        // The bridge object is looked up by the name "android" and cast by the caller to the
        // screen's JsBridge type.
        return shadowOf(sys(x5)).getJavascriptInterface("android");
    }

    private static String last(com.tencent.smtt.sdk.WebView x5) {
        // Idling first runs any loadUrl the screen posted to the main thread, so the answer is
        // visible.
        ShadowLooper.idleMainLooper();
        return shadowOf(sys(x5)).getLastLoadedUrl();
    }

    /** Runs the main looper task by task (work also runs off it) and keeps each url the WebView loads, up to one starting with prefix. */
    private static List<String> awaitUrls(com.tencent.smtt.sdk.WebView x5, String prefix) throws Exception {
        List<String> urls = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 1000 rounds. An idle looper sleeps 10 ms so background threads (HTTP downloads)
        // can post; otherwise one queued task runs. Idle rounds alone add up to about 10 seconds.
        for (int i = 0; i < 1000; i++) {
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
            String url = shadowOf(sys(x5)).getLastLoadedUrl();
            // Only changes are recorded: loads A, A, B give [A, B], so a repeated read of the same
            // last URL is not counted twice.
            if (url != null && (urls.isEmpty() || !url.equals(urls.get(urls.size() - 1)))) {
                urls.add(url);
            }
            if (url != null && url.startsWith(prefix)) {
                return urls;
            }
        }
        // fail throws, so the return below is there only for the compiler.
        fail("no " + prefix + " in " + urls);
        return null;
    }

    private static JSONObject json(String url, String name) throws Exception {
        // For "javascript:saveImage2Callback('{...}')" the prefix
        // "javascript:saveImage2Callback('" is cut and the last two characters "')" dropped,
        // leaving the JSON text.
        String prefix = "javascript:" + name + "('";
        assertTrue(url, url.startsWith(prefix));
        return new JSONObject(url.substring(prefix.length(), url.length() - 2));
    }

    private String base64Png() {
        // NO_WRAP keeps the base64 on one line so it fits in a JSON string value.
        return "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP);
    }

    @Test
    public void qrCodeScannedByTheCameraReachesThePage() throws Exception {
        grant(CAMERA);
        MainActivity m = main();
        ((MainActivity.JsBridge) bridge(m.x5WebView)).getQRCode("pay");
        IntentForResult scan = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan result comes back with code 0xA1 and the two extras; the page receives them as
        // code and scanType next to the type "pay" given to getQRCode.
        shadowOf(m).receiveResult(scan.intent, 0xA1,
                new Intent().putExtra("qr_scan_result", "LJS-8848").putExtra("type_scan_result", "QR_CODE"));
        JSONObject answer = json(last(m.x5WebView), "getQRCodeCallback");
        assertEquals("pay", answer.getString("type"));
        assertEquals("LJS-8848", answer.getString("code"));
        assertEquals("QR_CODE", answer.getString("scanType"));
    }

    @Test
    public void refusedCameraAnswersEmptyAndToasts() {
        WebActivity w = web();
        ((WebActivity.JsBridge) bridge(w.webView)).getQRCode("pay");
        // CAMERA is not granted, so the screen has requested it; the denial is sent with that
        // request's own code.
        w.onRequestPermissionsResult(shadowOf(w).getLastRequestedPermission().requestCode,
                new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // A refusal calls the callback with no argument at all, not an empty string.
        assertEquals("javascript:getQRCodeCallback()", last(w.webView));
        assertEquals("请打开摄像头权限!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveImageDownloadsTheImageIntoTheAppFolder() throws Exception {
        grant(WRITE_EXTERNAL_STORAGE);
        WebActivity w = web();
        ((WebActivity.JsBridge) bridge(w.webView)).saveImage(base + "/a.png");
        List<String> urls = awaitUrls(w.webView, "javascript:saveImageCallback(");
        assertEquals("javascript:saveImageCallback('1')", urls.get(urls.size() - 1));
        // Exactly one file in Downloads/<app_name>; this depends on setUp clearing the
        // FileProvider cache so each test starts with its own empty folder.
        File dir = new File(w.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), w.getString(R.string.app_name));
        assertEquals(1, dir.listFiles().length);
    }

    @Test
    public void gpslSaveImage2AnswersWithItsTypeAndAFailedUrlAnswersZero() throws Exception {
        // No storage permission is granted for this screen.
        WebGpslActivity g = gpsl();
        WebGpslActivity.JsBridge js = (WebGpslActivity.JsBridge) bridge(g.webView);
        // saveImage2 here takes JSON with "type" and "img". It answers synchronously with result
        // "1" and the same type.
        js.saveImage2("{\"type\":2,\"img\":\"" + base64Png() + "\"}");
        JSONObject answer = json(last(g.webView), "saveImage2Callback");
        assertEquals("1", answer.getString("result"));
        assertEquals(2, answer.getInt("type"));
        // /gone.png answers 404, so the answer '0' is expected before saveExceptionCallback is
        // loaded.
        js.saveImage(base + "/gone.png");
        List<String> urls = awaitUrls(g.webView, "javascript:saveExceptionCallback(");
        assertTrue(urls.toString(), urls.contains("javascript:saveImageCallback('0')"));
    }

    @Test
    public void mainSaveImage2AnswersSaveImageNewCallbackAndSaveImageSaveImageCallback() throws Exception {
        grant(WRITE_EXTERNAL_STORAGE);
        MainActivity m = main();
        MainActivity.JsBridge js = (MainActivity.JsBridge) bridge(m.x5WebView);
        // On MainActivity, saveImage2 takes the bare data URL and answers later through
        // saveImageNewCallback with type 1.
        js.saveImage2(base64Png());
        List<String> urls = awaitUrls(m.x5WebView, "javascript:saveImageNewCallback(");
        JSONObject answer = json(urls.get(urls.size() - 1), "saveImageNewCallback");
        assertEquals("1", answer.getString("result"));
        assertEquals(1, answer.getInt("type"));
        // Same 404 path as on the GPSL screen: the page gets saveImageCallback('0').
        js.saveImage(base + "/gone.png");
        assertTrue(awaitUrls(m.x5WebView, "javascript:saveImageCallback(").contains("javascript:saveImageCallback('0')"));
    }

    @Test
    public void luckyVideoPlayedToItsEndAnswersThePage() {
        MainActivity m = main();
        ((MainActivity.JsBridge) bridge(m.x5WebView)).playLanckyVideo("{\"url\":\"" + base + "/v.mp4\",\"type\":\"3\"}");
        IntentForResult play = shadowOf(m).getNextStartedActivityForResult();
        assertTrue(play.intent.getBooleanExtra("lucky", false));
        VideoActivity v = Robolectric.buildActivity(VideoActivity.class, play.intent).setup().get();
        assertEquals(base + "/v.mp4", shadowOf(v.videoView).getVideoPath());
        // Firing the completion listener stands for the video reaching its end.
        shadowOf(v.videoView).getOnCompletionListener().onCompletion(null);
        assertTrue(v.isFinishing());
        // A lucky video ends its screen by itself with result code 1, which MainActivity turns
        // into playLanckyVideo().
        assertEquals(1, shadowOf(v).getResultCode());
        shadowOf(m).receiveResult(play.intent, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
        assertEquals("javascript:playLanckyVideo()", last(m.x5WebView));
    }

    @Test
    public void plainVideoStaysAtItsEndAndLeavingAnswersTwo() {
        WebGpslActivity g = gpsl();
        ((WebGpslActivity.JsBridge) bridge(g.webView)).playVideo("{\"url\":\"" + base + "/v.mp4\"}");
        IntentForResult play = shadowOf(g).getNextStartedActivityForResult();
        VideoActivity v = Robolectric.buildActivity(VideoActivity.class, play.intent).setup().get();
        // A plain video does not finish at its end; only leaving with back does.
        shadowOf(v.videoView).getOnCompletionListener().onCompletion(null);
        assertFalse(v.isFinishing());
        v.onBackPressed();
        assertTrue(v.isFinishing());
        // Passing a null result intent shows the plain callback needs no data from VideoActivity.
        shadowOf(g).receiveResult(play.intent, shadowOf(v).getResultCode(), null);
        assertEquals("javascript:playVideoCallback()", last(g.webView));
    }

    @Test
    public void liveScreenShowsItsStreamAndItsEndReachesThePageThatStartedIt() {
        MainActivity m = main();
        ((MainActivity.JsBridge) bridge(m.x5WebView)).aliveVideoWithApp("{}");
        Intent started = shadowOf(m).getNextStartedActivity();
        LiveCameraActivity live = Robolectric.buildActivity(LiveCameraActivity.class, started).setup().get();
        assertTrue(live.urlView.getText().toString().startsWith("rtmp://"));
        // builder is a field of LiveCameraActivity; 800 is the maxBitrate it is set up with.
        assertEquals(800, live.builder.maxBitrate);
        // Back on the live screen makes MainActivity's page load aliveVideoEndCallback().
        live.onBackPressed();
        assertEquals("javascript:aliveVideoEndCallback()", last(m.x5WebView));

        // a live started from a secondary page ends on that page
        WebActivity w = web();
        ((WebActivity.JsBridge) bridge(w.webView)).aliveVideoWithApp("{}");
        // finish() is used here instead of back; the starting WebActivity still gets
        // aliveVideoCallback('1').
        Robolectric.buildActivity(LiveCameraActivity.class, shadowOf(w).getNextStartedActivity()).setup().get().finish();
        assertEquals("javascript:aliveVideoCallback('1')", last(w.webView));
    }

    @Test
    public void appUpdateDownloadsTheApkAndInstallsItThroughTheFileProvider() throws Exception {
        grant(WRITE_EXTERNAL_STORAGE);
        MainActivity m = main();
        ((MainActivity.JsBridge) bridge(m.x5WebView)).startDownLoad("{\"url\":\"" + base + "/app.apk\"}");
        Intent install = null;
        // Polls up to 500 times, 10 ms apart, idling the main looper, until the install intent
        // appears after the download.
        for (int i = 0; i < 500 && install == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            install = shadowOf(m).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.minovo.ljs.fileprovider", install.getData().getAuthority());
        assertEquals(APK.length, m.apkFile.length());
    }

    @Test
    public void apkIsInstalledOnlyWhenItsSizeMatches() throws Exception {
        MainActivity m = main();
        // A 300-byte file stands in place of a download so installApkIfReady can be called
        // directly.
        m.apkFile = new File(m.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ljs.apk");
        try (FileOutputStream out = new FileOutputStream(m.apkFile)) {
            out.write(new byte[300]);
        }
        // installApkIfReady is private and is reached by reflection; it returns whether an install
        // was started.
        Method install = MainActivity.class.getDeclaredMethod("installApkIfReady");
        install.setAccessible(true);
        m.apkSize = 1000;
        // apkSize 1000 against a 300-byte file: false and nothing started; with apkSize 300 it
        // returns true and starts ACTION_VIEW.
        assertFalse((Boolean) install.invoke(m));
        assertNull(shadowOf(m).getNextStartedActivity());
        m.apkSize = 300;
        assertTrue((Boolean) install.invoke(m));
        assertEquals(Intent.ACTION_VIEW, shadowOf(m).getNextStartedActivity().getAction());
    }

    @Test
    public void fileChooserHandsThePickedPictureToThePage() {
        WebActivity w = web();
        List<Uri[]> answers = new ArrayList<>();
        // The answer callback collects each Uri[] delivered; null params is accepted by
        // WebActivity's chooser.
        shadowOf(sys(w.webView)).getWebChromeClient().onShowFileChooser(sys(w.webView), answers::add, null);
        IntentForResult pick = shadowOf(w).getNextStartedActivityForResult();
        // 188 is the request code of the picture picker.
        assertEquals(188, pick.requestCode);
        LocalMedia picked = new LocalMedia();
        picked.setPath("/sdcard/DCIM/a.jpg");
        shadowOf(w).receiveResult(pick.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(picked))));
        assertArrayEquals(new Uri[]{Uri.fromFile(new File("/sdcard/DCIM/a.jpg"))}, answers.get(0));
        shadowOf(sys(w.webView)).getWebChromeClient().onShowFileChooser(sys(w.webView), answers::add, null);
        // A cancel is sent directly to onActivityResult and still answers, with an empty array in
        // slot 1.
        w.onActivityResult(188, Activity.RESULT_CANCELED, null);
        assertEquals(0, answers.get(1).length);
    }

    @Test
    public void mainChooserForADocumentAnswersWithThePickedFileUri() {
        MainActivity m = main();
        List<Uri[]> answers = new ArrayList<>();
        // Params with MODE_OPEN and only "application/pdf" make MainActivity use
        // ACTION_GET_CONTENT rather than the picture picker.
        shadowOf(sys(m.x5WebView)).getWebChromeClient().onShowFileChooser(sys(m.x5WebView), answers::add,
                new android.webkit.WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[]{"application/pdf"}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return null; }
                });
        IntentForResult pick = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri doc = Uri.parse("content://com.example.docs/doc/7");
        shadowOf(m).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(doc));
        // The chosen Uri reaches the callback only after a main-thread task runs, hence the idle.
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new Uri[]{doc}, answers.get(0));
    }
}
