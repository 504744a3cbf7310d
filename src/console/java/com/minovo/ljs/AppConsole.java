package com.minovo.ljs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.minovo.ljs.base.Base;
import com.minovo.ljs.config.Config;
import com.minovo.ljs.wxapi.WXEntryActivity;
import com.minovo.ljs.wxapi.WXPayEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: runs the app in Robolectric as Android starts it (APPAplication, the manifest's launcher
 * activity) and plays the H5 page's part from standard input, a line each:
 * <pre>
 *   method [argument]             call that method of the current screen's "android" bridge
 *   open                          move onto the last started screen
 *   result CODE [key=value ...]   finish the last started activity with that result
 *   back                          press the back key
 *   event NAME [data]             post a Base event
 *   push JSON                     the push service delivers a message (display_type custom) or a tapped notification
 *   wechat pay CODE | mini EXTMSG  WeChat answers a payment or a mini program's return, through its entry activity
 *   choose [ACCEPT]               the page's &lt;input type=file accept=ACCEPT&gt; opens the screen's file chooser
 * </pre>
 * Loaded urls, started activities, chosen files and toasts are printed. Payment is billing: a run answers unpaid,
 * a paid answer is refused. Each line waits for the app's background work. An opened screen pauses the one below,
 * which resumes when it finishes. A local HTTP server plays the env config server (/env) and serves /img.png and
 * /app.apk for the image and update jobs.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {AppConsole.PrintingWebView.class, AppConsole.MediaStorePlays.class})
public class AppConsole {

    /** Prints every url a WebView loads and every script it evaluates. */
    @Implements(WebView.class)
    public static class PrintingWebView extends ShadowWebView {
        @org.robolectric.annotation.RealObject
        private WebView realView;

        @Override
        @org.robolectric.annotation.Implementation
        protected void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
            System.out.println("evaluate: " + script);
            super.evaluateJavascript(script, callback);
        }

        @Override
        @org.robolectric.annotation.Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            System.out.println("load: " + url + (headers == null ? "" : " " + headers));
            super.loadUrl(url, headers);
            if (!url.startsWith("javascript:")) { // the page loads, as the H5 server's page would
                pushEntryToHistory(url);
                new android.os.Handler(Looper.getMainLooper()).post(() -> {
                    if (getWebViewClient() != null) {
                        getWebViewClient().onPageStarted(realView, url, null);
                        getWebViewClient().onPageFinished(realView, url);
                    }
                });
            }
        }
    }

    /** Plays the device's media store: a saved image is a row holding its path, kept by MediaPlays ("media"). */
    @Implements(MediaStore.Images.Media.class)
    public static class MediaStorePlays {
        @Implementation
        protected static String insertImage(ContentResolver cr, String path, String name, String description) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, path);
            return String.valueOf(cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
        }
    }

    /** The device's media store provider that MediaStorePlays writes to. */
    public static class MediaPlays extends ContentProvider {
        private final List<String> paths = new ArrayList<>();

        public boolean onCreate() { return true; }
        public Uri insert(Uri uri, ContentValues row) {
            paths.add(row.getAsString(MediaStore.Images.Media.DATA));
            return ContentUris.withAppendedId(uri, paths.size());
        }
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{paths.get((int) ContentUris.parseId(uri) - 1)});
            return c;
        }
        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static final String UNPAID = "refused: payment is billing, a run answers unpaid (only tests play a paid answer)";

    /** Packages of the app and its stand-ins: a thread running their code is the app's background work. */
    private static final String[] APP_CODE = {"com.minovo.ljs.", "cn.udesk.", "com.ali.auth.", "com.alibaba.baichuan.",
            "com.amap.", "com.camera.", "com.device.oaid.", "com.google.zxing.activity.", "com.gyf.", "com.pgyersdk.",
            "com.pingplusplus.", "com.umeng."};

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private Intent lastStarted;
    private int toasts;

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(AppConsole.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        HttpServer server = startServer();
        int port = server.getAddress().getPort();
        Config.ENV_CONFIG_URL = "http://127.0.0.1:" + port + "/env";
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
        // the device: mounted storage, a media store and a location fix
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaPlays.class, android.provider.MediaStore.AUTHORITY);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
        // the stand-in services' own state: a signed-in WeChat and Taobao user, a push device token
        Map<String, String> wxUser = new java.util.HashMap<>();
        wxUser.put("openid", "o-console");
        wxUser.put("name", "console user");
        com.umeng.socialize.UMShareAPI.signedInUser(wxUser);
        com.ali.auth.third.core.model.Session tbUser = new com.ali.auth.third.core.model.Session();
        tbUser.nick = "console user";
        tbUser.openId = "tb-console";
        com.ali.auth.third.login.LoginService.signedInUser(tbUser);
        com.umeng.message.PushAgent.getInstance(RuntimeEnvironment.getApplication()).setRegistrationId("console-device-token");
        Intent launch = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("start: " + launch.getComponent().getClassName() + " (server http://127.0.0.1:" + port + "/)");
        open(launch);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !screens.isEmpty() && (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.length() == 0) {
                continue;
            }
            try {
                command(line);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            settle();
        }
        server.stop(0);
    }

    private void command(String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1] : null;
        Activity screen = screens.peek().get();
        switch (parts[0]) {
            case "open":
                if (lastStarted == null || lastStarted.getComponent() == null) {
                    System.out.println("no screen of this app was started");
                } else {
                    open(lastStarted);
                }
                break;
            case "back":
                screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "result":
                String[] words = arg == null ? new String[]{"-1"} : arg.split("\\s+");
                if (java.util.Arrays.asList(words).contains("pay_result=success")) {
                    System.out.println(UNPAID);
                    break;
                }
                Intent data = new Intent();
                for (int i = 1; i < words.length; i++) {
                    String[] kv = words[i].split("=", 2);
                    if (kv[0].equals("media")) { // the gallery's picked files: media=PATH[,PATH...]
                        java.util.ArrayList<com.luck.picture.lib.entity.LocalMedia> picked = new java.util.ArrayList<>();
                        for (String path : kv[1].split(",")) {
                            com.luck.picture.lib.entity.LocalMedia media = new com.luck.picture.lib.entity.LocalMedia();
                            media.setPath(path);
                            picked.add(media);
                        }
                        data.putExtras(com.luck.picture.lib.PictureSelector.putIntentResult(picked));
                    } else if (kv[0].equals("data")) { // a picked document: data=URI
                        data.setData(Uri.parse(kv[1]));
                    } else {
                        data.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
                    }
                }
                shadowOf(screen).receiveResult(lastStarted, Integer.decode(words[0]), data);
                break;
            case "push": // the push service: a custom message is received, a notification is tapped
                com.umeng.message.entity.UMessage msg = new com.umeng.message.entity.UMessage(new org.json.JSONObject(arg));
                com.umeng.message.PushAgent agent = com.umeng.message.PushAgent.getInstance(screen);
                (com.umeng.message.entity.UMessage.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)
                        ? agent.getMessageHandler() : agent.getNotificationClickHandler()).handleMessage(screen, msg);
                break;
            case "event":
                String[] event = arg == null ? new String[]{""} : arg.split("\\s+", 2);
                String value = event.length > 1 ? event[1] : null;
                Object payload = value;
                if ("GET_CRASH".equals(event[0]) && value != null) {
                    payload = value.split("\\s+", 2);
                } else if ("WX_PAY_SUCESS".equals(event[0])) {
                    int code = Integer.parseInt(value);
                    if (code == BaseResp.ErrCode.ERR_OK) {
                        System.out.println(UNPAID);
                        break;
                    }
                    payload = new com.minovo.ljs.model.WxPayCallBackMessage(code);
                }
                Base.post(event[0], payload);
                break;
            case "wechat":
                wechat(arg == null ? new String[0] : arg.split("\\s+", 2));
                break;
            case "choose":
                choose(screen, arg);
                break;
            default:
                call(screen, parts[0], arg);
        }
    }

    /** WeChat's answer to the entry activity, which opens. */
    private void wechat(String[] words) throws Exception {
        BaseResp resp;
        Class<? extends Activity> entry;
        if (words.length == 2 && words[0].equals("pay")) {
            PayResp pay = new PayResp();
            pay.errCode = Integer.parseInt(words[1].trim());
            if (pay.errCode == BaseResp.ErrCode.ERR_OK) {
                System.out.println(UNPAID);
                return;
            }
            resp = pay;
            entry = WXPayEntryActivity.class;
        } else if (words.length > 0 && words[0].equals("mini")) {
            WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
            mini.extMsg = words.length > 1 ? words[1] : "";
            resp = mini;
            entry = WXEntryActivity.class;
        } else {
            System.out.println("wechat pay CODE | wechat mini EXTMSG");
            return;
        }
        open(weChatAnswer(entry, resp));
    }

    /**
     * WeChat's answer as WeChat sends it (the opensdk's channel, with its checksum and token): the intent that
     * starts the entry activity. Fails when the channel refuses it.
     */
    public static Intent weChatAnswer(Class<? extends Activity> entry, BaseResp resp) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=" + Config.WX_APP_ID;
        if (!MMessageActV2.send(app, args)) {
            throw new IllegalStateException("the opensdk channel refused the answer");
        }
        Intent answer = shadowOf(app).getNextStartedActivity();
        answer.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        return answer;
    }

    /** The page's file input: the screen's WebChromeClient shows its chooser; the Uris it hands back are printed. */
    private void choose(Activity screen, String accept) {
        WebView page = pageOf(screen.getWindow().getDecorView());
        if (page == null || shadowOf(page).getWebChromeClient() == null) {
            System.out.println("this screen has no page with a file chooser");
            return;
        }
        String[] types = accept == null ? new String[0] : accept.split(",");
        shadowOf(page).getWebChromeClient().onShowFileChooser(page,
                uris -> System.out.println("chosen: " + (uris == null ? "none" : java.util.Arrays.toString(uris))),
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return types; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return null; }
                });
    }

    /** Calls a method of the screen's "android" bridge, as the page would. */
    private void call(Activity screen, String name, String arg) throws Exception {
        WebView page = pageOf(screen.getWindow().getDecorView());
        Object bridge = page == null ? null : shadowOf(page).getJavascriptInterface("android");
        if (bridge == null) {
            System.out.println("this screen has no android bridge");
            return;
        }
        Method found = null;
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)
                    && (found == null || (m.getParameterCount() == 1) == (arg != null))) {
                found = m;
            }
        }
        if (found == null) {
            System.out.println("no bridge method " + name);
            return;
        }
        found.setAccessible(true);
        found.invoke(bridge, found.getParameterCount() == 0 ? new Object[0] : new Object[]{arg == null ? "" : arg});
    }

    /** The WebView of the screen's page: the one with an "android" bridge. */
    private static WebView pageOf(View view) {
        if (view instanceof WebView && shadowOf((WebView) view).getJavascriptInterface("android") != null) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView page = pageOf(((ViewGroup) view).getChildAt(i));
                if (page != null) {
                    return page;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("screen: " + type.getSimpleName());
        if (!screens.isEmpty()) {
            screens.peek().pause(); // the screen below
        }
        ActivityController<? extends Activity> opened = Robolectric.buildActivity(type, intent).create();
        if (opened.get().isFinishing()) { // closed in onCreate: Android starts it no further
            System.out.println("finished: " + type.getSimpleName());
            opened.destroy();
            if (!screens.isEmpty()) {
                handResult(opened.get());
                screens.peek().resume();
            }
        } else {
            screens.push(opened.start().postCreate(null).resume().visible());
        }
        settle();
    }

    /** Runs what the app posted, waiting for its background work, then prints what it started and showed. */
    private void settle() throws Exception {
        for (int quiet = 0, round = 0; quiet < 3 && round < 600; round++) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && !working();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); // the app's clock runs too
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(50);
        }
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            lastStarted = started;
            Bundle extras = started.getExtras();
            System.out.println("started: " + started + (extras == null ? "" : " " + extras));
        }
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = screens.pop();
            Activity finished = done.get();
            System.out.println("finished: " + finished.getClass().getSimpleName());
            done.pause();
            if (!screens.isEmpty()) {
                handResult(finished);
                screens.peek().resume();
            }
            done.stop().destroy();
            if (!screens.isEmpty()) {
                System.out.println("screen: " + screens.peek().get().getClass().getSimpleName());
                settle();
            }
        }
    }

    /** A screen started for a result hands it to the one below. */
    private void handResult(Activity finished) {
        try {
            shadowOf(screens.peek().get()).receiveResult(finished.getIntent(),
                    shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        } catch (RuntimeException notForResult) {
            // it was not started for a result
        }
    }

    /** Whether the app's background work runs: a thread in its code, or a background looper with work due. */
    private static boolean working() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                for (String prefix : APP_CODE) {
                    if (frame.getClassName().startsWith(prefix) && !frame.getClassName().startsWith(AppConsole.class.getName())) {
                        return true;
                    }
                }
            }
        }
        for (Looper looper : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && !shadowOf(looper).isIdle()) {
                return true;
            }
        }
        return false;
    }

    private static HttpServer startServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            if (path.equals("/env")) {
                body = ("{\"baseUrl\":\"" + base + "/h5/\",\"lanquanEnabled\":true}").getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/img.png")) {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
                body = out.toByteArray();
            } else if (path.equals("/app.apk")) {
                body = new byte[4096];
            } else {
                body = "<html><body>H5</body></html>".getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
