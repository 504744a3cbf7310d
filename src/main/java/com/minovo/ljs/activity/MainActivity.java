/*
 * Hosts the app's H5 pages in one X5 WebView and answers them natively. Startup runs in a fixed
 * order: onCreate builds the views, starts the guide video and then either applies the built-in
 * environment or fetches one, and only after that does startHomePage derive the Config routes and
 * load homeUrl. Pages call JsBridge methods under the name "android". A permission launcher, an
 * SDK, another activity or a direct action serves each request, and the answer goes back as a
 * javascript: URL posted to x5WebView. Shared fields carry a request's context from the bridge
 * call to the listener or onActivityResult branch that finishes it: shareModel, payModel, qrType,
 * saveImageType, showOrderBar and the two file-chooser callbacks.
 */
package com.minovo.ljs.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.LoginService;
import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.camera.CameraUtil;
import com.device.oaid.OaidHelper;
import com.device.oaid.OaidListener;
import com.google.zxing.activity.CaptureActivity;
import com.gyf.barlibrary.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.minovo.ljs.APPAplication;
import com.minovo.ljs.Ipay.handler.HandlerPay;
import com.minovo.ljs.Ipay.wxpay.PayClient;
import com.minovo.ljs.Ipay.wxpay.WxPay;
import com.minovo.ljs.base.Base;
import com.minovo.ljs.config.Config;
import com.minovo.ljs.data.AppData;
import com.minovo.ljs.file.FileHelper;
import com.minovo.ljs.file.GalleryImageEngine;
import com.minovo.ljs.http.HttpUtil;
import com.minovo.ljs.model.LiteAppModel;
import com.minovo.ljs.model.NowPayModel;
import com.minovo.ljs.model.OpenudeskModel;
import com.minovo.ljs.model.SaveImagesShareModel;
import com.minovo.ljs.model.ShareModel;
import com.minovo.ljs.model.ThirdAppModel;
import com.minovo.ljs.model.VideoModel;
import com.minovo.ljs.model.WxPayCallBackMessage;
import com.minovo.ljs.permission.PermissionLauncher;
import com.minovo.ljs.share.ShareManager;
import com.minovo.ljs.tuanyou.WebPageNavigationActivity;
import com.minovo.ljs.udesk.UdeskManager;
import com.minovo.ljs.ui.ParamsUtil;
import com.minovo.ljs.ui.ScreenUtil;
import com.minovo.ljs.util.AppUtil;
import com.minovo.ljs.util.DeviceUtil;
import com.minovo.ljs.util.DownloadUtil;
import com.minovo.ljs.util.JsonUtil;
import com.minovo.ljs.util.LogUtil;
import com.minovo.ljs.util.MiniProgramHelper;
import com.minovo.ljs.util.NetUtil;
import com.minovo.ljs.util.SpUtil;
import com.minovo.ljs.util.ToastUtil;
import com.minovo.ljs.util.WxMiniProgramUtil;
import com.minovo.ljs.view.CustomerVideoView;
import com.minovo.ljs.view.ForumView;
import com.minovo.ljs.view.HeaderView;
import com.minovo.ljs.view.LanQuanHelper;
import com.minovo.ljs.view.QRView;
import com.pingplusplus.android.Pingpp;
import com.ta.utdid2.device.UTDevice;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.message.PushAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * MainActivity — the main screen of the app, built around an X5 WebView.
 * <p>
 * Exposes a JS bridge for communication between the H5 frontend and the native
 * Android layer. Handles payments, Alibaba trade, location services, push
 * notifications, sharing and other features.
 */
public class MainActivity extends Base implements View.OnClickListener, AMapLocationListener,
        EasyPermissions.PermissionCallbacks {

    /**
     * Request code for the non-image file picker started by MainWebChromeClient; onActivityResult
     * matches it to hand the chosen file back to the page.
     */
    private static final int REQUEST_PICK_FILE = 12420;
    /**
     * Request code used when starting CaptureActivity; the finished scan is recognised later by
     * resultCode RESULT_QR_SCAN, not by this code.
     */
    private static final int REQUEST_SCAN_QR = 12422;
    /**
     * Result code that onActivityResult checks for a finished QR scan, whatever request code the
     * result carries; its extras hold qr_scan_result and type_scan_result.
     */
    private static final int RESULT_QR_SCAN = 0xA1;

    /** Whether the back key was pressed once and a second press will exit. */
    static Boolean exitPrompted = false;

    // --- File chooser ---
    /** ValueCallback for multi-file selection. */
    ValueCallback<Uri[]> fileChooserCallback;
    /** ValueCallback for single file selection. */
    ValueCallback<Uri> fileCallback;

    /** UM Share SDK API instance. */
    private UMShareAPI shareApi;
    private List<Integer> pendingIds;
    /**
     * Created together with the bottom-bar WebView in showLanQuanView and released in onDestroy.
     */
    private LanQuanHelper lanQuanHelper;

    // --- Guide video ---
    CustomerVideoView videoView;
    /**
     * Still image shown over the video until its first frame renders; VideoInfoListener hides it.
     */
    private ImageView videoStartImg;
    /**
     * Start image of the guide screen, hidden together with videoStartImg once a guide video
     * completes.
     */
    private ImageView guideStartImage;

    /**
     * Set by MainWebViewClient when a page starts or finishes loading; nothing in this class sets
     * them back to false.
     */
    boolean pageStarted;
    boolean pageFinished;
    /** Whether the launch screen has been removed and status bar colors can be applied directly. */
    boolean statusBarReady;
    /** Status bar colors requested before the launch screen was removed. */
    List<JSONObject> pendingStatusBars;
    /**
     * Built in playIntroVideo from two raw resources; onVideoStep switches to secondVideoUri if
     * the first video has not completed in time.
     */
    private Uri introVideoUri;
    private Uri secondVideoUri;
    /**
     * Runs the 500 ms video-switch check; it is reused so that a new schedule clears the old one.
     */
    private Handler videoHandler;
    /**
     * Type passed to requestLocationPermission, kept so that onPermissionsGranted can decide after
     * the system dialog whether to start locating; only type 1 does.
     */
    private int locationRequestType;

    /**
     * Obtained in configureWebSettings, with cookies accepted and third-party cookies allowed on
     * Lollipop and above.
     */
    CookieManager cookieManager;
    /**
     * Created lazily by scheduleLoadTimeout; it holds at most one pending timeout or reload step.
     */
    Handler loadTimeoutHandler;
    OaidHelper oaidHelper;
    /**
     * Last payment request parsed by orderPayWithApp; its type chose the payment path.
     */
    NowPayModel payModel;
    AppData appData;

    // --- Downloaded APK ---
    File apkFile;
    /**
     * Byte count reported by the download. installApkIfReady installs only when the file's length
     * equals it, and 0 means nothing is ready.
     */
    long apkSize;

    /**
     * Latest scanner connection opened by saveBitmapFile; each save also keeps its own connection
     * in a local array.
     */
    MediaScannerConnection mediaScanner;

    // --- Core views ---
    /** Loading guide screen (video + start image). */
    RelativeLayout guideView;
    /** Container of the bottom-bar WebView. */
    private RelativeLayout webContainer;
    /**
     * Drives the bottom-bar WebView. It is resumed and paused with the activity, fed activity
     * results, and destroyed with it.
     */
    private ForumView webViewController;
    /** Bottom-bar WebView. */
    private WebView webView;
    /** Main X5 WebView — the main app content area. */
    com.tencent.smtt.sdk.WebView x5WebView;
    /**
     * Root of the screen. x5WebView fills it, guideView is stacked above it, and the bottom-bar
     * container is added to it later.
     */
    private RelativeLayout rootLayout;
    /**
     * Built in createContentView; its back button walks the main WebView's history.
     */
    HeaderView headerView;
    private ProgressBar progressBar;
    private Button actionButton;

    /** The WeChat API instance. */
    private IWXAPI wxApi;
    /** The current share configuration received from the web frontend. */
    ShareModel shareModel;

    Handler handler = new Handler();
    /** Current URL loaded in the WebView. */
    String currentUrl = "";
    private String TAG = "MainActivity";
    /** RTMP push URL for live-streaming. */
    private String liveStreamUrl = "rtmp://video-center.alivecdn.com/AppName/StreamName?vhost=push-demo.app.example";
    /** The initial home page URL. */
    String homeUrl = Config.HOME_URL;
    /**
     * Type string the page passed to getQRCode; it is echoed back as "type" in the scan result.
     */
    String qrType = "";
    /**
     * Set by the page through setSelImgCount.
     */
    private int selectImageCount = 1;
    /** AMap location client. */
    private AMapLocationClient locationClient = null;
    /** Whether to show the order-bar overlay. */
    boolean showOrderBar = false;
    /** Save-image request type (0 = saveImage, 1 = saveImage2). */
    int saveImageType = 0;
    /**
     * Last bar height in dp requested through tabBarClick with index 2.
     */
    private int bottomBarHeight = 0;
    /**
     * Single bridge instance. Its permission launchers are registered in onCreate, and
     * configureWebSettings exposes it to pages as window.android.
     */
    private JsBridge jsBridge = new JsBridge();
    /**
     * Receives the OAID lookup started in onCreate.
     */
    private OaidListener oaidListener = new OaidCallback(this);
    /**
     * True once the current guide video has fired its completion; the switch timeout checks it
     * before replacing the video.
     */
    private boolean videoCompleted = false;
    /** Whether the intro video (rather than the second video) is played. */
    private boolean videoFlag = true;
    /**
     * Clients and listeners are created once as fields, so every load, share and sign-in reuses
     * the same instances; each holds this activity to call back into it.
     */
    private WebViewClient webViewClient = new MainWebViewClient(this);
    private WebChromeClient webChromeClient = new MainWebChromeClient(this);
    private BroadcastReceiver notifyReceiver = new LanQuanPageReceiver(this);
    DownloadUtil downloadUtil = new DownloadUtil();
    private ShareBoardlistener shareBoardListener = new ShareBoardClickListener(this);
    UMShareListener shareListener = new ShareResultListener(this);
    UMAuthListener authListener = new WxAuthListener(this);

    /**
     * Startup order matters. The intent URL is read before anything uses homeUrl. The view tree,
     * including x5WebView, is built before initEnvironment hands x5WebView to ShareManager.
     * pendingStatusBars exists before the page can queue colours. The bridge's permission
     * launchers are registered here, during creation, so later bridge calls can launch them. The
     * page itself loads later, from startHomePage, once the environment is settled.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        parseIntentUrl();
        Log.e("startInit", "startInit-221");
        View contentView = createContentView();

        Log.e("startInit", "startInit-222");
        // Ensure the content view has no parent before setting it
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }

        Log.e("startInit", "startInit-223");
        // Both lists start empty. pendingStatusBars collects colours the page asks for before the
        // launch image is removed.
        pendingIds = new ArrayList<>();
        pendingStatusBars = new ArrayList<>();
        setContentView(contentView);
        // Playback starts here, after setContentView, because videoView belongs to the guideView
        // built in createContentView.
        playIntroVideo();

        // Register the permission helpers used by the JS bridge
        jsBridge.initPermissionLaunchers(this);
        Log.e("startInit", "startInit-224");
        // Asks for phone-state permission only on the first launch; see
        // requestPhoneStatePermission.
        requestPhoneStatePermission();
        // --- SDK / environment initialization ---
        initEnvironment();

        // --- OAID (vendor advertising identifier) initialization ---
        try {
            // The OAID lookup is best effort. Any exception is swallowed, and getAppInfo then
            // reports whatever OaidHelper.oaid holds.
            oaidHelper = new OaidHelper(oaidListener);
            oaidHelper.requestIds(context);
        } catch (Exception ignored) {
        }

        // Allow file:// URIs on Android 7.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    /**
     * Builds the page routes from the base URL, registers listeners and loads the home page.
     */
    final void startHomePage() {
        // Route constants are derived from BASE_URL here, after initEnvironment or
        // EnvConfigCallback has settled it. For example, a BASE_URL ending in "/" yields PAGE_MY
        // as BASE_URL followed by "#/my". Building them earlier would leave them on the previous
        // base.
        Config.PAGE_ROOT = Config.BASE_URL + "#/";
        Config.PAGE_LOGIN = Config.BASE_URL + "#/login";
        Config.PAGE_APP_LOGIN = Config.BASE_URL + "#/app-login";
        Config.PAGE_HOME = Config.BASE_URL + "#/home";
        Config.PAGE_NEW_HOME = Config.BASE_URL + "#/new-home";
        Config.PAGE_WANT = Config.BASE_URL + "#/want";
        Config.PAGE_MESSAGE = Config.BASE_URL + "#/message";
        Config.PAGE_MY = Config.BASE_URL + "#/my";

        initUiState();
        registerPushHandlers();

        // Broadcasts with this action reach LanQuanPageReceiver, which loads their url in the main
        // page. The receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("LanQuanToPageNotification");
        registerReceiver(notifyReceiver, filter);

        // The load timeout starts right after the first load and keeps reloading until the guide
        // screen is hidden.
        x5WebView.loadUrl(homeUrl);
        scheduleLoadTimeout();
    }

    /**
     * Both handlers go to the same push agent. Notification clicks open a page, and custom
     * messages are stored for receivedMsg.
     */
    private void registerPushHandlers() {
        // Handler for notifications opened from the notification bar
        PushAgent.getInstance(APPAplication.getInstance()).setNotificationClickHandler(new PushClickHandler(this));
        // Custom handler for received push messages
        PushAgent.getInstance(APPAplication.getInstance()).setMessageHandler(new PushMessageHandler(this));
    }

    /**
     * Two paths lead to the same end, startHomePage on the UI thread. The "yc" environment uses
     * the built-in YC_BASE_URL. Every other environment fetches its config first and lets
     * EnvConfigCallback start the page whether or not the fetch works.
     */
    private void initEnvironment() {
        ShareManager.getInstance().init(this, x5WebView);

        if (Config.ENV.equals("yc")) {
            try {
                Config.BASE_URL = Config.YC_BASE_URL;
                // BASE_URL has to end with "/" because routes are built as BASE_URL + "#/..." and
                // relative paths are appended directly after it.
                if (!Config.BASE_URL.endsWith("/")) {
                    Config.BASE_URL += "/";
                }
                Config.HOME_URL = Config.BASE_URL;
                homeUrl = Config.HOME_URL;
                // This environment always enables the bottom bar.
                Config.LANQUAN_ENABLED = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Called from onCreate on the UI thread, so runOnUiThread runs startHomePage at once,
            // before onCreate continues.
            runOnUiThread(this::startHomeOnUi);
        } else {
            // Example request: with ENV "prod" the URL is
            // ENV_CONFIG_URL?os=and&ver=1.1.23&env=prod. The version text is the same literal that
            // getAppInfo reports.
            StringBuffer sb = new StringBuffer();
            sb.append(Config.ENV_CONFIG_URL).append("?os=and")
                    .append("&ver=").append("1.1.23")
                    .append("&env=").append(Config.ENV);

            // Fetch the remote environment config
            HttpUtil.getInstance().get(sb.toString(), false, new EnvConfigCallback(this));
        }
    }

    private void startHomeOnUi() {
        startHomePage();
    }

    /**
     * Resumes the bottom-bar WebView and the guide video.
     */
    @Override
    protected void onResume() {
        // showOrderBar is reset on every return, so a page has to call getOrderBarInfo again
        // before opening a third page with the order bar.
        super.onResume();

        showOrderBar = false;
        // Posted to the WebView, so the page's appGoForegroundCallback runs after this lifecycle
        // call has returned.
        notifyAppForeground();

        if (webViewController != null) {
            webViewController.resume();
        }
        // The guide video restarts only while the guide screen still shows. After resetPageState
        // hides it, resuming leaves the video paused.
        if (guideView.getVisibility() == View.VISIBLE) {
            videoView.start();
        }
    }

    /**
     * Pauses the bottom-bar WebView and the guide video.
     */
    @Override
    protected void onPause() {
        // Mirror of onResume. The bar WebView and a playing guide video pause, then the page is
        // sent appGoBackgroundCallback.
        super.onPause();

        if (webViewController != null) {
            webViewController.pause();
        }

        if (videoView.isPlaying()) {
            videoView.pause();
        }
        notifyAppBackground();
    }

    // ======================= Deep link / Intent handling =======================

    /**
     * Parse the URL passed via Intent and append it to the home URL.
     */
    private void parseIntentUrl() {
        // There are three cases. No intent or no extras gives plain HOME_URL. A non-empty "url"
        // extra is appended, so "#/my" gives HOME_URL followed by "#/my". Extras without a usable
        // url leave homeUrl untouched, which is why EnvConfigCallback resets homeUrl before
        // calling this again.
        if (getIntent() == null || getIntent().getExtras() == null) {
            homeUrl = Config.HOME_URL;
        } else if (getIntent().getExtras().getString("url", "").length() > 0) {
            homeUrl = Config.HOME_URL + getIntent().getExtras().getString("url");
        }
    }

    /**
     * Set translucent status bar.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void registerWeChat() {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    // ======================= Layout construction =======================

    /**
     * Creates and assembles the full UI layout (WebView + guide layout).
     */
    private View createContentView() {
        // Root layout of the whole screen
        rootLayout = new RelativeLayout(context);

        // The content is laid out fullscreen and the status bar is hidden while the guide screen
        // shows.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN);
        rootLayout.setBackgroundColor(Color.WHITE);

        headerView = new HeaderView(context, "", 1, 1, "icon_back.png", "");
        setupHeaderBack();

        // Main X5 WebView
        x5WebView = new com.tencent.smtt.sdk.WebView(context);
        // Remote debugging of page content is on only when the app is built debuggable, as read
        // from the application flags.
        com.tencent.smtt.sdk.WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        x5WebView.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(x5WebView, lp);
        // Settings, the bridge and the clients are applied before any URL is loaded; the first
        // load happens in startHomePage.
        configureWebSettings();

        // Loading guide screen (video + static image)
        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // guideView is added after x5WebView, so it sits on top and covers the page until
        // resetPageState sets it to GONE.
        guideView = (RelativeLayout) li.inflate(com.minovo.ljs.R.layout.guide_relativeout, null);
        videoView = guideView.findViewById(com.minovo.ljs.R.id.customerVideoView);
        videoStartImg = guideView.findViewById(com.minovo.ljs.R.id.videoStartImg);
        guideStartImage = guideView.findViewById(com.minovo.ljs.R.id.guideStartImg);
        rootLayout.addView(guideView, ParamsUtil.params(-1, -1));

        return rootLayout;
    }

    /**
     * Plays the loading-screen video. Switches to the second video if the first
     * one has not completed when the switch timeout fires.
     */
    final void playIntroVideo() {
        // The switch check is scheduled before the video starts. If the current video has not
        // completed 500 ms later, onVideoStep(1) swaps in the second one.
        scheduleVideoSwitch();

        introVideoUri = Uri.parse("android.resource://" + getPackageName()
                + "/" + com.minovo.ljs.R.raw.app_video);
        secondVideoUri = Uri.parse("android.resource://" + getPackageName()
                + "/" + com.minovo.ljs.R.raw.back);

        // Reset so that the switch check judges this playback afresh.
        videoCompleted = false;
        videoView.setVisibility(View.VISIBLE);
        // videoFlag picks the source. Once the switch has fired it stays false, so later calls
        // play the second video directly.
        if (videoFlag) {
            videoView.setVideoPath(introVideoUri.toString());
        } else {
            videoView.setVideoPath(secondVideoUri.toString());
        }

        // Completion hides the guide images, the first rendered frame hides the still start image,
        // and preparation starts playback.
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
        videoView.setOnInfoListener(new VideoInfoListener(this));
        videoView.setOnPreparedListener(new VideoPreparedListener(this));
    }

    /**
     * Clearing the handler's queue first leaves one pending check, 500 ms after the latest call.
     */
    private void scheduleVideoSwitch() {
        try {
            if (videoHandler != null) {
                videoHandler.removeCallbacksAndMessages(null);
            } else {
                videoHandler = new Handler();
            }
            videoHandler.postDelayed(this::onVideoSwitchTimeout, 500L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onVideoSwitchTimeout() {
        onVideoStep(1);
    }

    /**
     * Step 1 is the switch timeout and step 2 is completion. For example, if completion arrives at
     * 300 ms, step 1 at 500 ms finds videoCompleted true and keeps the video; otherwise the second
     * video is loaded in its place.
     */
    private synchronized void onVideoStep(int step) {
        if (step == 1) {
            if (!videoCompleted) {
                videoFlag = false;
                videoView.setVideoPath(secondVideoUri.toString());
            }
        } else if (step == 2) {
            videoCompleted = true;
            hideGuideDelayed();
        }
    }

    /**
     * Posting with a 0 ms delay runs hideGuideImages after the current callback returns, on this
     * thread's looper.
     */
    private void hideGuideDelayed() {
        try {
            Handler handlerTimer = new Handler();
            handlerTimer.postDelayed(this::hideGuideImages, 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the two images go here; guideView itself stays until resetPageState.
     */
    private void hideGuideImages() {
        guideStartImage.setVisibility(View.GONE);
        videoStartImg.setVisibility(View.GONE);
    }

    // ======================= Lan Quan (bottom bar) =======================

    /**
     * Shows the bottom-bar WebView (created lazily).
     *
     * @param barHeight bottom bar height in dp
     */
    private void showLanQuanView(int barHeight) {
        // The first call builds the bar: a container with the start drawable as background, the
        // bar WebView and a centred spinner, all driven by a ForumView. Later calls only make the
        // existing container visible, so barHeight has no effect then.
        if (webView == null) {
            // Create the bottom-bar WebView
            webView = new WebView(MainActivity.this);
            lanQuanHelper = new LanQuanHelper(MainActivity.this);
            x5WebView.setBackgroundColor(Color.WHITE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            webContainer = new RelativeLayout(this);
            webContainer.setBackgroundResource(com.minovo.ljs.R.drawable.start);
            webContainer.setVisibility(View.VISIBLE);
            webContainer.setOnClickListener(MainActivity::onContainerClick);
            webContainer.addView(webView, lp);

            // Loading progress bar
            progressBar = new ProgressBar(MainActivity.this);
            RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            webContainer.addView(progressBar, progressParams);

            webViewController = new ForumView(MainActivity.this, webView, progressBar);
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(metric);
            int height = metric.heightPixels;// screen height (pixels)
            int barAreaHeight = ImmersionBar.g(MainActivity.this); // barlibrary bar height
            int actionBarHeight = ScreenUtil.getActionBarHeight(MainActivity.this);
            float scale = MainActivity.this.getResources().getDisplayMetrics().density;
            double barHeightPx = Math.floor(barHeight * scale);//height in px;
            double density = MainActivity.this.getResources().getDisplayMetrics().density;
            LogUtil.debug("showLanQuanView", "height=" + height);
            LogUtil.debug("showLanQuanView", "iheight=" + barAreaHeight);
            LogUtil.debug("showLanQuanView", "aheight=" + actionBarHeight);
            LogUtil.debug("showLanQuanView", "source=" + barHeight);
            LogUtil.debug("showLanQuanView", "result=" + (int) (barHeightPx - density));
            LogUtil.debug("showLanQuanView", "density=" + MainActivity.this.getResources().getDisplayMetrics().density);
            LogUtil.debug("showLanQuanView", "getHeight=" + x5WebView.getMeasuredHeight());

            // Container height is x5WebView's measured height minus the bar height in px, plus 4.
            // For example, with 2000 px measured, 50 dp and density 3.0, the height is 2000 - 150
            // + 4 = 1854 px, placed by ParamsUtil.bottomParams. A WebView not yet laid out
            // measures 0.
            rootLayout.addView(webContainer, ParamsUtil.bottomParams(ViewGroup.LayoutParams.MATCH_PARENT, x5WebView.getMeasuredHeight() - (int) Math.floor(barHeight * MainActivity.this.getResources().getDisplayMetrics().density) + 4));//计算下方高度
        } else {
            LogUtil.debug("showLanQuanView", "Config.BLACK_BOX" + Config.BLACK_BOX);
            if (webContainer != null) {
                webContainer.setVisibility(View.VISIBLE);
            }
        }

        // Resumed on both paths, so the bar page runs again after hideWebContainer paused it.
        if (webViewController != null) {
            webViewController.resume();
        }
    }

    /**
     * Tears the bar down completely (index -1). Nulling webView and webContainer makes the next
     * index-2 click build a new bar.
     */
    private void removeWebView() {
        if (webView != null && webContainer != null) {
            webContainer.removeView(webView);
            rootLayout.removeView(webContainer);
            webViewController.destroy();

            webView = null;
            webContainer = null;
        }
    }

    /**
     * Hides without destroying, so the bar keeps its page and can come back through
     * showLanQuanView; it stays paused while hidden.
     */
    private void hideWebContainer() {
        if (webContainer != null) {
            webContainer.setVisibility(View.GONE);
        }
        if (webViewController != null) {
            webViewController.pause();
        }
    }

    // ======================= WebView configuration =======================

    private void setupHeaderBack() {
        // The header's back button goes back one step in page history and does nothing at the
        // start of it.
        headerView.setOnBackClickListener(new HeaderBackListener(this));
    }

    /**
     * Configures X5 WebView settings (JS, DOM storage, cache, cookies,
     * JS bridge, WebViewClient, WebChromeClient, download listener).
     */
    private void configureWebSettings() {
        WebSettings ws = x5WebView.getSettings();
        // Enable JavaScript
        ws.setJavaScriptEnabled(true);
        ws.setTextZoom(100);
        // Enable local storage
        ws.setDatabaseEnabled(true);
        // Set database path
        String dir = getApplicationContext().getDir("database",
                Context.MODE_PRIVATE).getPath();
        ws.setGeolocationEnabled(true);
        ws.setGeolocationDatabasePath(dir);
        // Enable DOM storage
        ws.setDomStorageEnabled(true);
        // No-cache mode sends every load to the network, so a reload after the timeout fetches
        // fresh content.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setAllowFileAccess(true);
        ws.setAppCacheEnabled(true);
        ws.setDatabaseEnabled(true);
        CookieSyncManager.createInstance(this);
        cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are allowed for this WebView only on Lollipop and above, where
            // the call exists.
            cookieManager.setAcceptThirdPartyCookies(x5WebView, true);
        }
        cookieManager.setAcceptCookie(true);
        CookieSyncManager.getInstance().sync();

        x5WebView.setSaveEnabled(false);

        // The name "android" is how pages reach JsBridge, for example
        // window.android.removeLaunchImage().
        x5WebView.addJavascriptInterface(jsBridge, "android");
        x5WebView.setWebChromeClient(webChromeClient);
        x5WebView.setWebViewClient(webViewClient);

        // Scrollbar styling needs the X5 extension; any failure here is ignored so that the
        // download listener is still set.
        try {
            x5WebView.getX5WebViewExtension().setScrollBarFadingEnabled(false);
            x5WebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        } catch (Exception ex) {
            // X5 extension unavailable
        }

        x5WebView.setDownloadListener(new WebDownloadListener(this));
    }

    /**
     * Removing earlier callbacks first keeps a single pending timeout, and each call restarts the
     * LOAD_TIMEOUT countdown.
     */
    public void scheduleLoadTimeout() {
        if (loadTimeoutHandler == null) {
            loadTimeoutHandler = new Handler();
        }
        loadTimeoutHandler.removeCallbacksAndMessages(null);
        loadTimeoutHandler.postDelayed(this::onLoadTimeout, Config.LOAD_TIMEOUT);
    }

    /**
     * This acts only while the guide screen is visible, so a timeout after removeLaunchImage does
     * nothing and the loop stops. Otherwise a toast shows and the page reloads 1000 ms later.
     */
    private void onLoadTimeout() {
        if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
            Toast.makeText(x5WebView.getContext(), "网络加载超时，正在重新加载!", Toast.LENGTH_LONG).show();
            loadTimeoutHandler.postDelayed(this::reloadPage, 1000L);
        }
    }

    /**
     * Reload and reschedule form the loop: timeout, 1000 ms, reload, new timeout, until the guide
     * is gone.
     */
    private void reloadPage() {
        x5WebView.reload();
        // Keep scheduling timeout if still loading
        scheduleLoadTimeout();
    }

    /**
     * Toggle fullscreen mode.
     *
     * @param on true to enter fullscreen, false to exit
     */
    private void setFullscreenFlag(boolean on) {
        // Only FLAG_FULLSCREEN is toggled; OR-ing it in and AND-ing with its complement keep every
        // other window flag.
        if (on) {
            WindowManager.LayoutParams a = getWindow().getAttributes();
            a.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(a);
        } else {
            WindowManager.LayoutParams a = getWindow().getAttributes();
            a.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(a);
        }
    }

    /**
     * Teardown order: the main WebView first, then the SDKs, then the bar controller and helper,
     * and last the receiver registered in startHomePage.
     */
    @Override
    protected void onDestroy() {
        x5WebView.destroy();
        com.pgyersdk.d.a_2.b();
        AlibcTradeSDK.destory();

        if (webViewController != null) {
            webViewController.destroy();
        }
        if (lanQuanHelper != null) {
            lanQuanHelper.release();
        }
        unregisterReceiver(notifyReceiver);
        super.onDestroy();
    }

    // ======================= Image picker =======================

    /**
     * 使用第三方插件打开相册
     */
    final void openGallery() {
        // Single-image pick with a camera entry and preview, without crop or GIFs. The result
        // arrives in onActivityResult as PictureConfig.CHOOSE_REQUEST and goes to whichever
        // file-chooser callback is waiting.
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1).selectionMode(PictureConfig.SINGLE)
                .previewImage(true).enableCrop(false).isCamera(true)
                .isGif(false).freeStyleCropEnabled(false).circleDimmedLayer(false)
                .showCropFrame(false).showCropGrid(false).openClickSound(false)
                .previewEggs(false).imageEngine(new GalleryImageEngine()).forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Back is always consumed. On a home page, as Config.isHomePage judges the URL
     * MainWebViewClient recorded, it starts the two-press exit; elsewhere it goes back in page
     * history. Other keys take the default path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil.debug("webView.getUrl()===============", x5WebView.getUrl() + "");
            if (Config.isHomePage(currentUrl)) {
                confirmExit();
                return true;
            } else {
                x5WebView.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles events posted to this activity.
     */
    @Override
    protected void dispatchChange(String type, Object data) {
        // Branches on the event type. For WeChat pay, code 0 sends 1 to the page, while -1 and -2
        // send 0 with a toast. Any other code sends nothing, and the pay callback is cleared in
        // every case.
        LogUtil.debug("onChange", type);
        if (type.equals("WX_PAY_SUCESS")) {
            WxPayCallBackMessage res = (WxPayCallBackMessage) data;
            switch (res.getCode()) {
                case -1: {
                    Toast.makeText(context, "错误:" + res.getCode(), Toast.LENGTH_SHORT).show();
                    sendOrderPayResult(0);
                    break;
                }
                case -2: {
                    sendOrderPayResult(0);
                    Toast.makeText(context, "用户取消操作", Toast.LENGTH_SHORT).show();
                    break;
                }
                case 0: {
                    sendOrderPayResult(1);
                    break;
                }
            }
            WxPay.clearCallback();
        } else if (type.equals("Alive_Video_End")) {
            sendAliveVideoEnd();
            LogUtil.debug("york", "--=-=-=-=-=-=");
        } else if (type.equals("SUBMIT_OID")) {
            // SUBMIT_OID carries the order id as a string; GET_CRASH carries a two-element array
            // of tag and message.
            submitOrderIdCallback((String) data);
        } else if (type.equals("ALIBC_AUTH")) {
            x5WebView.loadUrl((String) data);
        } else if (type.equals("GET_CRASH")) {
            String[] params = (String[]) data;
            saveExceptionCallback(params[0], params[1]);
        } else if (type.equals("MINIPROGRAM")) {
            Log.e("微信返回数据2==========", "" + data.toString());
            sendWxMiniToJs(data.toString());
        }
    }

    /**
     * Event types this activity declares to Base. dispatchChange matches the same strings, so the
     * two lists are kept in step.
     */
    @Override
    protected String[] getEventNames() {
        return new String[]{
                "WX_PAY_SUCESS", "Alive_Video_End", "TAKE_PHOTO",
                "SUBMIT_OID", "ALIBC_AUTH", "GET_CRASH", "MINIPROGRAM"};
    }

    /**
     * Type 1 payment: HandlerPay gets the pay info and a PayResultHandler under the keys "data"
     * and "mHandler", and the result returns through that handler on the main looper.
     */
    @SuppressLint({"HandlerLeak", "SimpleDateFormat"})
    private void payWithWxPay(NowPayModel payModel) {
        PayResultHandler mHandler = new PayResultHandler(this);
        PayClient payObject = new HandlerPay((MainActivity) context);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("mHandler", mHandler);
        data.put("data", payModel.getPayInfo());
        payObject.setParams(data);
        // Start payment
        payObject.pay();
    }

    /**
     * Type 13: Ping++ opens its own screen and reports back in onActivityResult under
     * Pingpp.REQUEST_CODE_PAYMENT.
     */
    private void payWithPingpp(NowPayModel payModel) {
        //开始支付
        Pingpp.createPayment(MainActivity.this, payModel.getPayInfo());
    }

    /**
     * Type 2: WxPay gets only the pay info, with no result handler attached.
     */
    private void payWithWxPaySdk(NowPayModel payModel) {
        WxPay payObject = new WxPay(MainActivity.this);

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("data", payModel.getPayInfo());
        payObject.setParams(data);
        payObject.pay();
    }

    /**
     * Opens the "url" entry of the given map.
     */
    private void openMiniProgramFromMap(Map data) {
        MiniProgramHelper miniPro = new MiniProgramHelper();
        miniPro.open(this, data.get("url").toString(), new MiniProgramCallback(this, data), new MiniProgramErrorCallback(this, data));
    }

    /**
     * Native-to-page answers follow this pattern. A public method posts to x5WebView so the load
     * runs on its thread, and a private one loads javascript:name('value'), the value wrapped in
     * single quotes so the page receives a string.
     */
    public void sendWxMiniToJs(final String data) {
        Log.e("sendWxMiniToJs", "sendWxMiniToJs=" + data);
        x5WebView.post(() -> callWxMiniCallback(data));
    }

    private void callWxMiniCallback(final String data) {
        x5WebView.loadUrl("javascript:openWXLiteAppCallback('" + data + "')");
    }

    // ======================= Native → JS callbacks =======================
    // These methods trigger JS execution in the WebView (via javascript:functionName).

    /**
     * Notify JS that the payment result is ready.
     *
     * @param status 1=success, 0=failed/cancelled
     */
    public void sendOrderPayResult(final int status) {
        // Example: status 1 loads javascript:orderPayWithAppCallback('1'), so the page receives
        // the string "1".
        x5WebView.post(() -> callOrderPayCallback(status));
    }

    private void callOrderPayCallback(int status) {
        x5WebView.loadUrl("javascript:orderPayWithAppCallback('" + status + "')");
    }

    public void sendShareResult(final int s) {
        x5WebView.post(() -> callShareCallback(s));
    }

    /**
     * The bar page is told about the share as well, but only while the bar's controller exists.
     */
    private void callShareCallback(int s) {
        x5WebView.loadUrl("javascript:shareWithAppCallback('" + s + "')");

        if (webViewController != null) {
            ForumView.sendWebCall(MainActivity.this, "callShared");
        }
    }

    /**
     * Notify JS that live-stream video ended
     */
    public void sendAliveVideoEnd() {
        // Reached from dispatchChange on the Alive_Video_End event.
        LogUtil.debug("Live", "aliveVideoEnd");
        x5WebView.post(new Runnable() {
            @Override
            public void run() {
                callVideoEndCallback();
            }
        });
    }

    private void callVideoEndCallback() {
        x5WebView.loadUrl("javascript:aliveVideoEndCallback()");
    }

    /**
     * s is the WeChat profile as JSON from WxAuthListener, or an empty string when sign-in failed
     * or was cancelled.
     */
    public void wxLoginCallback(final String s) {
        LogUtil.debug("weixin", "wxLoginCallback:" + s);
        x5WebView.post(new Runnable() {

            @Override
            public void run() {
                doWxLoginCallback(s);
            }
        });
    }

    private void doWxLoginCallback(String s) {
        x5WebView.loadUrl("javascript:wxLoginCallback('" + s + "')");
    }

    /**
     * Builds {type, code, scanType}: type is the qrType the page sent with getQRCode, code is the
     * scanned text and scanType is the scanner's own type.
     */
    public void sendQrCodeResult(String result, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("type", qrType);
        map.put("code", result);
        map.put("scanType", type);
        String json = JsonUtil.toJson(map);
        LogUtil.debug("getQRCodeCallback", json);
        x5WebView.post(new Runnable() {

            @Override
            public void run() {
                doCallQrCodeReturnCallback(json);
            }
        });
    }

    private void doCallQrCodeReturnCallback(String json) {
        x5WebView.loadUrl("javascript:getQRCodeCallback('" + json + "')");
    }

    /**
     * saveImageType picks the answer. Type 0 calls saveImageCallback with the bare result, while
     * type 1 wraps it, giving saveImageNewCallback with {"result":"1","type":1}. The field holds
     * the last request's type, so it governs the answers of every save still running.
     */
    public void saveImageCallback(final String imgUrl) {
        LogUtil.debug("saveImageCallback", imgUrl);
        if (saveImageType == 0) {
            x5WebView.post(new Runnable() {

                @Override
                public void run() {
                    callSaveImageCallback(imgUrl);
                }
            });
        } else {
            Map<String, Object> result = new HashMap<>();
            result.put("result", imgUrl);
            result.put("type", saveImageType);
            String s = JsonUtil.toJson(result);
            x5WebView.post(new Runnable() {

                @Override
                public void run() {
                    callSaveImageNewCallback(s);
                }
            });
        }
    }

    private void callSaveImageCallback(String imgUrl) {
        x5WebView.loadUrl("javascript:saveImageCallback('" + imgUrl + "')");
    }

    private void callSaveImageNewCallback(String s) {
        x5WebView.loadUrl("javascript:saveImageNewCallback('" + s + "')");
    }

    /**
     * Notify JS of user location
     *
     * @param s JSON location data
     */
    public void getUserLocationCallback(final String s) {
        LogUtil.debug("getUserLocationCallback2", s);
        x5WebView.post(new Runnable() {

            @Override
            public void run() {
                doUserLocationCallback(s);
            }
        });
    }

    private void doUserLocationCallback(String s) {
        x5WebView.loadUrl("javascript:getUserLocationCallback('" + s + "')");
    }

    /**
     * Notify JS of a submitted order id
     *
     * @param s order id
     */
    public void submitOrderIdCallback(String s) {
        // tmpId is always empty, so the page receives {"orderId": s, "tmpId": ""} in
        // payForPreOrderCallback.
        Map<String, String> map = new HashMap<>();
        map.put("orderId", s);
        map.put("tmpId", "");
        String json = JsonUtil.toJson(map);
        LogUtil.debug("submitOrderId", json);
        x5WebView.post(new Runnable() {

            @Override
            public void run() {
                doOrderIdCallback(json);
            }
        });
    }

    private void doOrderIdCallback(String json) {
        x5WebView.loadUrl("javascript:payForPreOrderCallback('" + json + "')");
    }

    /**
     * Result callback
     *
     * @param s "1" = success, "0" = failure
     */
    public void savePasteboardCallback(final String s) {
        // jumpThirdAppData also uses this to report whether another app could be opened.
        x5WebView.post(new Runnable() {

            @Override
            public void run() {
                callPasteboardCallback(s);
            }
        });
    }

    private void callPasteboardCallback(String s) {
        x5WebView.loadUrl("javascript:savePasteboardCallback('" + s + "')");
    }

    public void notifyAppForeground() {
        LogUtil.debug("appGoForeground", "appGoForegroundCallback");
        x5WebView.post(new Runnable() {

            @Override
            public void run() {
                x5WebView.loadUrl("javascript:appGoForegroundCallback()");
            }
        });
    }

    public void notifyAppBackground() {
        LogUtil.debug("appGoBackground", "appGoBackgroundCallback");
        x5WebView.post(new Runnable() {

            @Override
            public void run() {
                x5WebView.loadUrl("javascript:appGoBackgroundCallback()");
            }
        });
    }

    /**
     * Sent when VideoActivity returns RESULT_LUCKY_PLAYED.
     */
    public void notifyLuckyVideoPlayed() {
        LogUtil.debug("playLanckyVideoCallback", "播放完成");

        x5WebView.post(new Runnable() {

            @Override
            public void run() {
                x5WebView.loadUrl("javascript:playLanckyVideo()");
            }
        });
    }

    /**
     * Sent when VideoActivity returns RESULT_LEFT.
     */
    public void notifyOrderBarInfo() {

        x5WebView.post(new Runnable() {

            @Override
            public void run() {
                x5WebView.loadUrl("javascript:getOrderBarInfo()");
            }
        });
    }

    /**
     * Save exception info
     *
     * @param tag exception tag (e.g. "saveImageBase64")
     * @param msg exception message
     */
    public void saveExceptionCallback(String tag, String msg) {
        // Native failures are reported to the page, not only logged. source is always "2" and
        // actionName is the tag, and a null message becomes the text "null", giving for example
        // {"source":"2","actionName":"ShareBase64","reson":"null"}. The key is "reson" exactly as
        // written.
        Map<String, String> param = new HashMap<>();
        param.put("source", "2");
        param.put("actionName", tag);

        if (msg != null) {
            param.put("reson", msg);
        } else {
            param.put("reson", "null");
        }

        String data = JsonUtil.toJson(param);
        LogUtil.debug("saveExceptionCallback", data);

        x5WebView.post(new Runnable() {

            @Override
            public void run() {
                x5WebView.loadUrl("javascript:saveExceptionCallback('" + data + "')");
            }
        });
    }

    /**
     * Installs the downloaded APK once its size matches the expected size.
     */
    private boolean installApkIfReady() {
        // Returns true only when an install was started. That needs apkFile and a non-zero apkSize
        // both set, and the file's length equal to apkSize, for example 5000000 bytes on disk
        // against 5000000 expected. From Android 7 the file is shared through the FileProvider
        // authority with read permission granted; older versions use a file URI.
        if (apkFile != null && apkSize != 0) {
            if (apkFile.length() != apkSize) {
                return false;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri contentUri = FileProvider.getUriForFile(this, "com.minovo.ljs.fileprovider", apkFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                }
                startActivity(intent);
                return true;
            }
        }

        return false; // No APK file reference stored
    }

    /**
     * Streams to liveStreamUrl with fixed settings: bitrates between 500 and 800 with 600 as best,
     * 30 frames per second, portrait off and an empty watermark URL.
     */
    private void startLiveCamera() {
        LiveCameraActivity.Builder params = new LiveCameraActivity.Builder()
                .bestBitrate(600)
                .cameraFacing(1)
                .dx(14)
                .dy(14)
                .site(1)
                .rtmpUrl(liveStreamUrl)
                .videoResolution(1)
                .portrait(false)
                .watermarkUrl("")
                .minBitrate(500)
                .maxBitrate(800)
                .frameRate(30)
                .initBitrate(1);
        LiveCameraActivity.start(context, params);
    }

    /**
     * CameraUtil.canUseCamera is checked even after the permission grant; a negative answer only
     * shows a toast, and the page gets no callback.
     */
    final void openQrScanner() {
        if (CameraUtil.canUseCamera()) {
            Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
            startActivityForResult(intent, REQUEST_SCAN_QR);
        } else {
            Toast.makeText(context, "请打开此应用的摄像头权限！", Toast.LENGTH_LONG).show();
        }
    }

    // ======================= Main-thread UI initialization =======================

    final void resetPageState() {
        // Runs when the page calls removeLaunchImage. The guide goes, its video pauses, queued
        // status bar colours are applied, and only then are the Alibaba SDKs initialised.
        guideView.setVisibility(View.GONE);

        if (videoView.isPlaying()) {
            videoView.pause();
        }
        rootLayout.requestLayout();
        applyStatusBarQueue();
        initAliSdk();
    }

    /**
     * A default bar is applied first. statusBarReady is then set so new requests bypass the queue,
     * and the queued colours are replayed in the order the page sent them, so the last one wins. A
     * malformed entry stops the replay, and the queue is then not cleared.
     */
    private void applyStatusBarQueue() {
        setFullscreenFlag(false);
        setBarColor("#ffcccccc", false);

        statusBarReady = true;

        try {
            if (pendingStatusBars.size() > 0) {
                for (JSONObject item : pendingStatusBars) {
                    // isLight 0 passes light as true to setBarColor; any other value passes false.
                    setBarColor(item.getString("color"), item.getInt("isLight") == 0);
                }
            }
            pendingStatusBars.clear();
        } catch (Exception ex) {
        }
    }

    /**
     * Both inits report failures to the page through saveExceptionCallback, tagged AlibcTradeSDK
     * or MemberSDK.
     */
    private void initAliSdk() {
        AlibcTradeSDK.asyncInit(APPAplication.getInstance(), new AlibcInitCallback(this));
        MemberSDK.init(MainActivity.this, new MemberInitCallback(this));
    }

    // ======================= Status bar & fullscreen =======================

    /**
     * Set status bar visibility (Android 4.4+).
     */
    private void setStatusBarVisibility(boolean visible) {
        LogUtil.debug("Build.VERSION", Build.VERSION.SDK_INT + "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            if (visible) {
                decorView.setSystemUiVisibility(View.VISIBLE);
            } else {
                decorView.setSystemUiVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Share a web link to WeChat or WeChat Timeline.
     */
    private void shareWeixin(SHARE_MEDIA media) {
        // Both branches share a web card from shareModel, with a thumbnail from imgUrl, the link
        // and the group title; only the chat share adds the description. Other media values do
        // nothing, and the result goes to ShareResultListener.
        if (media == SHARE_MEDIA.WEIXIN) {
            UMImage image = new UMImage(this, shareModel.getImgUrl());
            UMWeb web = new UMWeb(shareModel.getLink());
            web.setThumb(image);
            web.setDescription(shareModel.getDesc());
            web.setTitle(shareModel.getGroupTitle());
            new ShareAction(this).withMedia(web)
                    .setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener).share();
        } else if (media == SHARE_MEDIA.WEIXIN_CIRCLE) {
            UMImage image = new UMImage(this, shareModel.getImgUrl());
            UMWeb web = new UMWeb(shareModel.getLink());
            web.setThumb(image);
            web.setTitle(shareModel.getGroupTitle());
            new ShareAction(this).withMedia(web)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener).share();
        }
    }

    /**
     * Generate a QR code image and share it.
     */
    private void shareQr(SHARE_MEDIA media) {
        // QRView builds a poster from the image and the link. QrShareListener shares it once it is
        // ready, or reports 0 if building failed.
        new QRView(context, shareModel.getImgUrl(), shareModel.getLink())
                .setOnCompleteListener(new QrShareListener(this, media));
    }

    /**
     * Decode a base64 image and share it.
     */
    private void shareBase64(SHARE_MEDIA media) {
        // imgUrl has to be a data URL: the piece after the first comma is decoded, so
        // "data:image/png;base64,AAAA" yields "AAAA". Any failure, such as no comma, bad base64 or
        // an undecodable image, is reported through saveExceptionCallback, and the page gets no
        // share result.
        Bitmap bitmap = null;
        try {
            String dataBase64 = shareModel.getImgUrl().split(",")[1];
            byte[] bytes = Base64.decode(dataBase64, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0,
                    bytes.length);
            Matrix m = new Matrix();
            // Two copies are made with an identity matrix, one for the image and one for its
            // thumbnail.
            Bitmap shareBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, true);
            UMImage image = new UMImage(context, shareBitmap);
            Bitmap thumbBitmap = Bitmap.createBitmap(shareBitmap, 0, 0, shareBitmap.getWidth(),
                    shareBitmap.getHeight(), m, true);
            image.setThumb(new UMImage(context, thumbBitmap));
            new ShareAction((Activity) context).withText("hello").setPlatform(media)
                    .withMedia(image).setCallback(shareListener).share();
            LogUtil.debug("ShareBase64", "success");
        } catch (Exception e) {
            LogUtil.debug("ShareBase64", "error");
            e.printStackTrace();
            saveExceptionCallback("ShareBase64", e.getMessage());
        }
    }

    // ======================= Activity result handling =======================

    /**
     * Handle activity results for file picker, QR scanner, UM share, and Pingpp.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is first offered to the Alibaba auth context, the bar controller and the
        // share API. The request-code and result-code branches below then run independently, so
        // one result can match more than one of them.
        super.onActivityResult(requestCode, resultCode, data);
        CallbackContext.onActivityResult(requestCode, resultCode, data);
        LogUtil.debug("onActivityResult", requestCode + " " + resultCode);
        // Forward to the WebView controller first
        if (webViewController != null) {
            webViewController.onActivityResult(requestCode, resultCode, data);
        }
        if (shareApi != null) {
            shareApi.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_PICK_FILE) {
            // A cancelled or empty pick leaves the chooser callback waiting; only a result with
            // data is answered here.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();

                // 根据 uri 处理文件
                Map<String, Object> fileMap = FileHelper.getInstance().getFileInfo(MainActivity.this, uri);

                if (x5WebView != null) {
                    x5WebView.post(new FileResultRunnable(this, fileMap));
                }
            }
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            if (resultCode == RESULT_OK) {
                // Paths become file URIs. A waiting multi-file callback gets all of them and a
                // single-file callback only the first; each callback is cleared after answering so
                // it is used once.
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                Uri[] uris = new Uri[selectList.size()];
                for (int i = 0; i < selectList.size(); i++) {
                    uris[i] = Uri.fromFile(new File(selectList.get(i).getPath()));
                }
                if (fileChooserCallback != null) {
                    fileChooserCallback.onReceiveValue(uris);
                    fileChooserCallback = null;
                } else if (fileCallback != null) {
                    fileCallback.onReceiveValue(uris[0]);
                    fileCallback = null;
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // User canceled selection
                if (fileChooserCallback != null) {
                    // Cancel answers with an empty array or null, so the page's chooser is
                    // released.
                    fileChooserCallback.onReceiveValue(new Uri[0]);
                    fileChooserCallback = null;
                } else if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                }
            }
        }
        // QR scan result
        if (resultCode == RESULT_QR_SCAN) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("qr_scan_result");
            //显示扫描到的内容
            String type = bundle.getString("type_scan_result");
            sendQrCodeResult(result, type);

        } else if (resultCode == VideoActivity.RESULT_LUCKY_PLAYED) {
            // VideoActivity's two result codes, returned for the request started with code 0 by
            // playLanckyVideo or playVideo.
            notifyLuckyVideoPlayed();
        } else if (resultCode == VideoActivity.RESULT_LEFT) {
            notifyOrderBarInfo();
        }
        // 支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // Only RESULT_OK is answered: pay_result "success" sends 1 and any other text sends 0,
            // while a cancelled activity result sends nothing.
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                if (result.equals("success")) {
                    sendOrderPayResult(1);
                } else {
                    sendOrderPayResult(0);
                }
            }
        }

    }

    /**
     * Two presses within 2000 ms exit. The first press sets exitPrompted and shows a toast, a
     * Timer thread clears the flag after 2000 ms, and a press while it is still set finishes the
     * activity.
     */
    private void confirmExit() {
        if (!exitPrompted) {
            exitPrompted = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPrompted = false;
                }
            }, 2000L);
        } else {
            this.finish();
        }
    }

    /**
     * Task that loads an image from a URL and saves it.
     */
    class ImageDownloadTask extends AsyncTask<String, Void, Void> {

        /**
         * Network access on the main thread throws NetworkOnMainThreadException, so the download
         * runs in doInBackground; only the first URL is used.
         */
        @Override
        protected Void doInBackground(String... urls) {
            downloadBitmap(urls[0]);
            return null;
        }
    }

    /**
     * JS bridge. All public methods annotated with @JavascriptInterface can be called from JavaScript.
     */
    class JsBridge {
        /**
         * There is one launcher per permission-gated bridge call. Each pairs a permission with the
         * callback that does the work once granted, passing along the call's data string. Four of
         * them ask for the same write-storage permission but run different work.
         */
        private PermissionLauncher<String> contactsLauncher;
        private PermissionLauncher<String> storageLauncher;
        private PermissionLauncher<String> cameraLauncher;
        private PermissionLauncher<String> saveImageLauncher;
        private PermissionLauncher<String> saveImage2Launcher;
        private PermissionLauncher<String> downloadLauncher;

        // Initialize all permission launchers (called in onCreate)
        public void initPermissionLaunchers(FragmentActivity activity) {
            initContactsPermission(activity);
            initStoragePermission(activity);
            initCameraPermission(activity);
            initSaveImagePermission(activity);
            initSaveImage2Permission(activity);
            initDownloadPermission(activity);
        }

        /**
         * ACTION_DIAL only opens the dialer with the number filled in. It is started from the
         * application context, which needs FLAG_ACTIVITY_NEW_TASK. Bad JSON is only logged.
         */
        @JavascriptInterface
        public void callPhone(String data) {
            try {
                JSONObject json = new JSONObject(data);
                String phone = json.getString("phone");
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                APPAplication.getInstance().startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void initContactsPermission(FragmentActivity activity) {
            contactsLauncher = PermissionLauncher.register(activity,
                    Manifest.permission.READ_CONTACTS,
                    new ContactsPermissionCallback(this));
        }

        /**
         * Launches with an empty payload; the contact rows come back through
         * ContactsPermissionCallback, one JS call each.
         */
        @JavascriptInterface
        public void getContract() {
            contactsLauncher.launch("");
        }

        /**
         * Returns the last custom push message stored by PushMessageHandler, or an empty string if
         * none has arrived.
         */
        @JavascriptInterface
        public void receivedMsg() {
            String data = SpUtil.get(APPAplication.getInstance(), "msg_key", "");

            x5WebView.post(new Runnable() {
                @Override
                public void run() {
                    x5WebView.loadUrl("javascript:msgCallback('" + data + "')");
                }
            });
        }

        @JavascriptInterface
        public void openHelper(String data) {
            OpenudeskModel model = JsonUtil.fromJson(data, OpenudeskModel.class);
            UdeskManager.getInstance().open(model);
        }

        /**
         * payModel is kept on the activity. Type 1 uses HandlerPay, 2 uses the WxPay SDK and 13
         * uses Ping++; any other type is ignored, and the page gets no answer.
         */
        @JavascriptInterface
        public void orderPayWithApp(String data) {
            LogUtil.debug("orderPayWithApp====>", data + "");

            payModel = JsonUtil.fromJson(data, NowPayModel.class);
            Log.e("orderPayWithApp", "orderPayWithApp-mNowPayModel=" + JsonUtil.toJson(payModel));
            if (payModel.getType() == 1) {
                payWithWxPay(payModel);
            } else if (payModel.getType() == 2) {
                payWithWxPaySdk(payModel);
            } else if (payModel.getType() == 13) {
                payWithPingpp(payModel);
            }
        }

        /**
         * shareType picks the target: 0 is the share board, 1 WeChat chat and 2 Moments.
         * shareMedia picks the content: 0 a web card, 1 a QR poster and 2 a base64 image. The
         * board path always shares a web card, and shareModel stays set for the listeners that
         * finish the share.
         */
        @JavascriptInterface
        public void shareWithApp(String data) {
            shareModel = JsonUtil.fromJson(data, ShareModel.class);

            LogUtil.debug("shareWithApp", shareModel.toString());

            if (shareModel.getShareType() == 0) { // WeChat session + moments (share board)
                // The share board is a view, so it opens on the UI thread; the direct shares run
                // on the bridge's calling thread as they are.
                runOnUiThread(() -> new ShareAction(MainActivity.this)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setShareboardclickCallback(shareBoardListener)
                        .open());
            } else if (shareModel.getShareType() == 1) {
                if (shareModel.getShareMedia() == 0) {
                    shareWeixin(SHARE_MEDIA.WEIXIN);
                } else if (shareModel.getShareMedia() == 1) {
                    shareQr(SHARE_MEDIA.WEIXIN);
                } else if (shareModel.getShareMedia() == 2) {
                    shareBase64(SHARE_MEDIA.WEIXIN);
                }
            } else if (shareModel.getShareType() == 2) { // Share to WeChat Moments
                if (shareModel.getShareMedia() == 0) {
                    shareWeixin(SHARE_MEDIA.WEIXIN_CIRCLE);
                } else if (shareModel.getShareMedia() == 1) {
                    shareQr(SHARE_MEDIA.WEIXIN_CIRCLE);
                } else if (shareModel.getShareMedia() == 2) {
                    shareBase64(SHARE_MEDIA.WEIXIN_CIRCLE);
                }
            }
        }

        /**
         * Copies the image list, and shareMedia as the type, into a SaveImagesShareModel for
         * ShareManager; shareModel is replaced on the way.
         */
        @JavascriptInterface
        public void systemShare(String data) {
            LogUtil.debug("systemShare", data);
            shareModel = JsonUtil.fromJson(data, ShareModel.class);
            SaveImagesShareModel ssm = new SaveImagesShareModel();
            ssm.setImgs(shareModel.getImgs());
            ssm.setType(shareModel.getShareMedia());
            ShareManager.getInstance().share(ssm);
        }

        private void initStoragePermission(FragmentActivity activity) {
            storageLauncher = PermissionLauncher.register(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    new DownloadImgsPermissionCallback(this));
        }

        /**
         * data is JSON with an imgs list; it is parsed only after the storage permission is
         * granted.
         */
        @JavascriptInterface
        public void downloadImgs(String data) {
            LogUtil.debug("downloadImgs", data);
            storageLauncher.launch(data);
        }

        /**
         * data is only logged; the camera always streams to liveStreamUrl.
         */
        @JavascriptInterface
        public void aliveVideoWithApp(String data) {
            LogUtil.debug("Live", "aliveVideoWithApp:" + data);
            startLiveCamera();
        }

        /**
         * shareApi is stored so that onActivityResult can forward the sign-in result to it; the
         * profile arrives through WxAuthListener.
         */
        @JavascriptInterface
        public void wxLogin() {
            shareApi = UMShareAPI.get(context);
            shareApi.getPlatformInfo(MainActivity.this, SHARE_MEDIA.WEIXIN, authListener);
        }

        /**
         * Answers only when a registration id exists; an empty id means no callback at all.
         */
        @JavascriptInterface
        public void getDeviceToken() {
            String deviceToken = PushAgent.getInstance(context).getRegistrationId();
            if (deviceToken.length() > 0) {
                x5WebView.post(new Runnable() {

                    @Override
                    public void run() {
                        x5WebView.loadUrl("javascript:deviceTokenCallback('" + deviceToken + "')");
                    }
                });
            }
        }

        private void initCameraPermission(FragmentActivity activity) {
            cameraLauncher = PermissionLauncher.register(activity,
                    Manifest.permission.CAMERA,
                    new CameraPermissionCallback(this));
        }

        /**
         * data is the page's scan type; it is stored as qrType when the camera permission is
         * granted.
         */
        @JavascriptInterface
        public void getQRCode(String data) {
            cameraLauncher.launch(data);
        }

        /**
         * This call ends the launch phase. Once the guide is hidden the load-timeout loop stops,
         * queued status bar colours are released and the Alibaba SDK inits start.
         */
        @JavascriptInterface
        public void removeLaunchImage() {
            LogUtil.debug("Javascript", "removeLaunchImage");

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    resetPageState();
                }
            });
        }

        /**
         * Shows the default bar without touching the queue or statusBarReady, so later
         * setStarusBarColor calls are still queued until removeLaunchImage.
         */
        @JavascriptInterface
        public void showStatusBar() {
            LogUtil.debug("Javascript", "showStatusBar");

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setFullscreenFlag(false);
                    setBarColor("#ffcccccc", false);
                }
            });
        }

        /**
         * data has to be a decimal integer; Integer.parseInt throws NumberFormatException
         * otherwise.
         */
        @JavascriptInterface
        public void setSelImgCount(String data) {
            selectImageCount = Integer.parseInt(data);
        }

        private void initSaveImagePermission(FragmentActivity activity) {
            saveImageLauncher = PermissionLauncher.register(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    new SaveImagePermissionCallback(this));
        }

        /**
         * data is an image URL; saveImage2 takes a base64 data URL instead.
         */
        @JavascriptInterface
        public void saveImage(String data) {
            saveImageLauncher.launch(data);
        }

        private void initSaveImage2Permission(FragmentActivity activity) {
            saveImage2Launcher = PermissionLauncher.register(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    new SaveImage2PermissionCallback(this));
        }

        @JavascriptInterface
        public void saveImage2(String data) {
            saveImage2Launcher.launch(data);
        }

        /**
         * Copies data as plain text labelled "text" and answers '1'. If the clipboard call throws,
         * it answers '0' and reports the exception.
         */
        @JavascriptInterface
        public void savePasteboard(String data) {
            try {
                ClipboardManager cm =
                        (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData =
                        ClipData.newPlainText("text", data);
                cm.setPrimaryClip(clipData);

                x5WebView.post(new Runnable() {
                    @Override
                    public void run() {
                        x5WebView.loadUrl("javascript:savePasteboardCallback('1')");
                    }
                });
            } catch (Exception ex) {
                x5WebView.post(new Runnable() {
                    @Override
                    public void run() {
                        x5WebView.loadUrl("javascript:savePasteboardCallback('0')");
                    }
                });

                saveExceptionCallback("savePasteboard", ex.getMessage());
            }
        }

        /**
         * Asks for both location permissions with type 1, the only combination that starts
         * locating; the answer comes from onLocationChanged.
         */
        @JavascriptInterface
        public void getUserLocation2() {
            String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
            requestLocationPermission(locationPermissions, 1);
        }

        /**
         * The Alibaba trade calls open screens, so they run on the UI thread.
         */
        @JavascriptInterface
        public void openTaobaoPage(String data) {
            runOnUiThread(() -> openTaobaoInternal(data));
        }

        private void openTaobaoInternal(String data) {
            openAlibcByJson(data);
        }

        /**
         * A package id launches that app and reports '1' or '0' through savePasteboardCallback.
         * Without one, the scheme is opened as a VIEW intent, and only a failure is reported.
         */
        @JavascriptInterface
        public void jumpThirdAppData(String data) {
            LogUtil.debug("jumpThirdAppData", data);
            ThirdAppModel model = JsonUtil.fromJson(data, ThirdAppModel.class);
            if (model.getPackageId().length() > 0) {
                try {
                    AppUtil.launchApp(MainActivity.this.context, model.getPackageId());
                    savePasteboardCallback("1");
                } catch (Exception ex) {
                    savePasteboardCallback("0");
                    saveExceptionCallback("jumpThirdAppData1", ex.getMessage());
                }
            } else {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(model.getScheme()));
                    startActivity(intent);
                } catch (Exception ex) {
                    savePasteboardCallback("0");
                    saveExceptionCallback("jumpThirdAppData2", ex.getMessage());
                }
            }
        }


        /**
         * Both overloads only set showOrderBar, which openThirdPage passes on to WebActivity;
         * onResume clears it.
         */
        @JavascriptInterface
        public void getOrderBarInfo(String data) {
            LogUtil.debug("getOrderBarInfo", data);
            showOrderBar = true;
        }

        @JavascriptInterface
        public void getOrderBarInfo() {
            LogUtil.debug("getOrderBarInfo", "asdasds");
            showOrderBar = true;
        }

        /**
         * Any failure, including bad JSON, is reported through saveExceptionCallback as
         * openWXLiteApp.
         */
        @JavascriptInterface
        public void openWXLiteApp(String data) {
            try {
                LiteAppModel model = JsonUtil.fromJson(data, LiteAppModel.class);
                openMiniProgram(model.getUserName(), model.getPath(), model.getType());
            } catch (Exception ex) {
                ex.printStackTrace();
                saveExceptionCallback("openWXLiteApp", ex.getMessage());
            }
        }

        /**
         * The answer is always {"value": text}, with "" when the clipboard has no text. If reading
         * throws, the callback is called with no argument and the error is reported.
         */
        @JavascriptInterface
        public void getPasteboard(String data) {
            try {
                ClipboardManager cmb = (ClipboardManager) APPAplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);

                if (cmb.getText() != null) {
                    String cbData = cmb.getText().toString();
                    Map<String, String> jsonMap = new HashMap<>();
                    jsonMap.put("value", cbData);
                    String json = JsonUtil.toJson(jsonMap);

                    x5WebView.post(new Runnable() {
                        @Override
                        public void run() {
                            x5WebView.loadUrl("javascript:getPasteboardCallback('" + json + "')");
                        }
                    });
                } else {
                    Map<String, String> jsonMap = new HashMap<>();
                    jsonMap.put("value", "");
                    String json = JsonUtil.toJson(jsonMap);

                    x5WebView.post(new Runnable() {
                        @Override
                        public void run() {
                            x5WebView.loadUrl("javascript:getPasteboardCallback('" + json + "')");
                        }
                    });
                }
            } catch (Exception ex) {
                x5WebView.post(new Runnable() {
                    @Override
                    public void run() {
                        x5WebView.loadUrl("javascript:getPasteboardCallback()");
                    }
                });
                saveExceptionCallback("getPasteboard", ex.getMessage());
            }
        }

        /**
         * Starts VideoActivity with lucky set to true and request code 0; onActivityResult handles
         * its answers by resultCode.
         */
        @JavascriptInterface
        public void playLanckyVideo(String data) {
            VideoModel model = JsonUtil.fromJson(data, VideoModel.class);
            Intent intent = new Intent(MainActivity.this, VideoActivity.class);
            intent.putExtra("url", model.getUrl());
            intent.putExtra("type", model.getType());
            intent.putExtra("lucky", true);
            startActivityForResult(intent, 0);
        }

        /**
         * Same activity with lucky set to false and no type extra; bad JSON is only logged.
         */
        @JavascriptInterface
        public void playVideo(String data) {
            try {
                JSONObject json = new JSONObject(data);
                String url = json.getString("url");
                Intent intent = new Intent(MainActivity.this, VideoActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("lucky", false);
                startActivityForResult(intent, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void getTBLoginInfo() {
            LogUtil.print("getTBLoginInfo");
            startTaobaoLogin();
        }

        // 获取APP的相关信息
        @JavascriptInterface
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void getAppInfo() {
            // Collects device and network details into one JSON for getAppInfoCallback. version
            // and versionCode are literals matching the ver sent by initEnvironment, and oaid is
            // whatever OaidHelper.oaid holds at call time.
            Map<String, Object> infoMap = new HashMap();
            infoMap.put("version", "1.1.23");//版本号
            infoMap.put("versionCode", 1123);
            infoMap.put("deviceModel", DeviceUtil.getDeviceModel());
            infoMap.put("imei", DeviceUtil.getImei(MainActivity.this.context));
            infoMap.put("ip", NetUtil.getIp(MainActivity.this.context));
            infoMap.put("phone", DeviceUtil.getPhoneNumber(MainActivity.this.context));//手机号码
            infoMap.put("netType", NetUtil.getNetType(MainActivity.this.context));//网络环境
            infoMap.put("blackBox", Config.BLACK_BOX);
            infoMap.put("utdid", UTDevice.getUtdid(APPAplication.getInstance()));//阿里UTDID
            infoMap.put("oaid", OaidHelper.oaid);//OAID
            String json = JsonUtil.toJson(infoMap);
            LogUtil.debug("getAppInfoCallback", json);

            x5WebView.post(new Runnable() {
                @Override
                public void run() {
                    x5WebView.loadUrl("javascript:getAppInfoCallback('" + json + "')");
                }
            });
        }

        //Open the third page
        @JavascriptInterface
        public void openThirdPage(String data) {
            // Parse errors and a missing url are ignored without an answer; the activity is
            // started on the WebView's thread.
            try {
                JSONObject json = new JSONObject(data);
                if (json.has("url")) {
                    x5WebView.post(() -> openThirdPageInternal(data, json));
                }
            } catch (Exception ex) {

            }
        }

        /**
         * A url without MAIN_HOST is treated as a relative path: its first character is dropped
         * and BASE_URL is prefixed, so "/#/detail" becomes BASE_URL followed by "#/detail".
         * hideBack 1 hides the back button. showNav 1 sets the openThirdPage extra, while the
         * showNav extra is always false.
         */
        private void openThirdPageInternal(String data, JSONObject json) {
            try {
                LogUtil.debug("openThirdPage", "openThirdPage=data=" + data);
                String url = json.getString("url");
                if (url != null && url.length() > 0) {
                    if (!url.contains(Config.MAIN_HOST)) {
                        url = Config.BASE_URL + url.substring(1, url.length());
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("url", url);
                intent.setClass(context, WebActivity.class);
                intent.putExtra("showOrderBar", showOrderBar);
                boolean showBack = true;
                if (json.has("hideBack")) {
                    int hideBack = json.getInt("hideBack");
                    if (hideBack == 1) {
                        showBack = false;
                    }
                }
                intent.putExtra("openThirdPage", json.has("showNav") && json.getInt("showNav") == 1);
                intent.putExtra("showNav", false);
                intent.putExtra("showBack", showBack);
                startActivity(intent);
            } catch (Exception ex) {
                saveExceptionCallback("openThirdPage", ex.getMessage());
            }
        }

        @JavascriptInterface
        public void tabBarClick(String data) {
            runOnUiThread(() -> handleTabBarClick(data));
        }

        /**
         * A token, if present, is saved first for Config and ForumView. Then index picks the
         * action. 2 shows the bar, with a default height of 50 dp and only when LANQUAN_ENABLED is
         * set. -1 destroys the bar, and 22 with a param opens a forum detail page. Anything else,
         * including no index, hides the bar.
         */
        private void handleTabBarClick(String data) {
            try {
                LogUtil.debug("xxxxx", "tabBarClick:" + data);
                JSONObject json = new JSONObject(data);
                if (json.has("token")) {
                    Config.TOKEN = json.getString("token");
                    ForumView.setAuthToken(Config.TOKEN);
                }
                if (json.has("index") && json.getInt("index") == 2) {
                    int bottomBarH = json.has("height") ?
                            json.getInt("height") : 50;
                    if (Config.LANQUAN_ENABLED) {
                        bottomBarHeight = bottomBarH;
                        showLanQuanView(bottomBarH);
                    }
                } else if (json.has("index") && json.getInt("index") == -1) {
                    removeWebView();
                } else if (json.has("index") && json.getInt("index") == 22 && json.has("param")) {
                    ForumView.openDetailPage(MainActivity.this, json.getInt("param"));
                } else {
                    hideWebContainer();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Runs on the UI thread, so statusBarReady and the queue are read and changed only there.
         * Before removeLaunchImage the whole JSON is queued and replayed later.
         */
        @JavascriptInterface
        public void setStarusBarColor(final String data) {
            LogUtil.debug("Javascript", "setStarusBarColor:" + data);
            MainActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(data);
                        if (statusBarReady) {
                            setBarColor(json.getString("color"), json.getInt("isLight") == 0);
                        } else {
                            // Applied once the launch screen is removed
                            pendingStatusBars.add(json);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });
        }

        /**
         * The whole JSON text, key included, is stored under its key, so {"key":"a","v":1} is kept
         * as that full string under "a".
         */
        @JavascriptInterface
        public void saveStore(String data) {
            try {
                JSONObject json = new JSONObject(data);
                String key = json.getString("key");
                SpUtil.put(APPAplication.getInstance(), key, data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the stored text for the key, or "" if the key was never saved; bad JSON is only
         * logged.
         */
        @JavascriptInterface
        public void getStore(String data) {
            try {
                JSONObject json = new JSONObject(data);
                String value = SpUtil.get(APPAplication.getInstance(), json.getString("key"), "");
                x5WebView.post(new Runnable() {

                    @Override
                    public void run() {
                        x5WebView.loadUrl("javascript:getStoreCallback('" + value + "')");
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Echoes data straight back to openJDPageCallback; nothing is opened natively.
         */
        @JavascriptInterface
        public void openJDPage(String data) {
            try {
                x5WebView.post(new Runnable() {

                    @Override
                    public void run() {
                        x5WebView.loadUrl("javascript:openJDPageCallback('" + data + "')");
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Parse errors are ignored, and so is any failure inside openTuanYouWithData.
         */
        @JavascriptInterface
        public void openTuanYouPage(String data) {
            try {
                JSONObject json = new JSONObject(data);
                x5WebView.post(() -> openTuanYouWithData(data, json));
            } catch (Exception ex) {

            }
        }

        /**
         * platformType, platformCode and url are required, and a missing one ends the call
         * silently; showNav defaults to true.
         */
        private void openTuanYouWithData(String data, JSONObject json) {
            try {
                Log.e("openTuanYouPage", "openTuanYouPage=data=" + data);
                Intent i = new Intent();
                i.setClass(context, WebPageNavigationActivity.class);
                i.putExtra("platformType", json.get("platformType").toString());
                i.putExtra("platformCode", json.get("platformCode").toString());
                i.putExtra("url", json.get("url").toString());
                if (json.has("showNav")) {
                    i.putExtra("showNav", json.getBoolean("showNav"));
                } else {
                    i.putExtra("showNav", true);
                }
                startActivity(i);
            } catch (Exception ex) {

            }
        }

        private void initDownloadPermission(FragmentActivity activity) {
            downloadLauncher = PermissionLauncher.register(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    new DownloadPermissionCallback(this));
        }

        /**
         * data is JSON with the APK's url; DownloadPermissionCallback does the work once storage
         * permission is granted.
         */
        @JavascriptInterface
        public void startDownLoad(String data) {
            downloadLauncher.launch(data);
        }
    }

    /**
     * Set status bar background color (hex format).
     */
    private void setBarColor(String data, boolean light) {
        // An empty colour sets only the bar's light mode. A one-character colour is replaced by
        // "#ffffff", and any other text is trimmed and used as the colour. Exceptions, such as
        // from an unparseable colour, are only logged.
        try {
            LogUtil.debug("Javascript", "setBarColor:" + data);
            if (data.length() > 0) {
                if (data.length() == 1) {
                    data = "#ffffff";
                }
                ImmersionBar.with(this).a(data.trim()).e(true).d(light, 0.2F).i(false).j(false).k(false).f();
            } else {
                ImmersionBar.with(this).d(light, 0.2F).e(true).i(false).j(false).k(false).f();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.debug("setBarColor", ex.getMessage());
        }
    }

    /**
     * Request location permissions; starts locating when they are already granted.
     */
    public void requestLocationPermission(String[] perms, int type) {
        // type is stored before asking so the grant callback can use it. When the permissions are
        // already granted, locating starts only for exactly two permissions that include fine
        // location, with type 1. Otherwise EasyPermissions shows its rationale and asks with
        // request code 1.
        locationRequestType = type;
        if (EasyPermissions.hasPermissions(this, perms)) {
            Log.e("RequestPermission", "RequestLocationAndCallPermission-has");
            for (String ps : perms) {
                Log.e("RequestPermission", "RequestLocationAndCallPermission-has-single-name=" + ps);
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(ps)) {
                    if (perms.length == 2 && type == 1) {
                        startLocation(true); // Authorized — start location
                    }
                }
            }
        } else {
            Log.e("RequestPermission", "RequestLocationAndCallPermission-none");
            EasyPermissions.requestPermissions(this,
                    "需要获取您设备位置信息的使用权限",
                    1, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results have to be forwarded to EasyPermissions, which then calls onPermissionsGranted
        // or onPermissionsDenied below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("RequestPermission", "RequestLocationAndCallPermission-has-all");
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Permissions authorized.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // perms lists only what was granted, so locating starts when both location permissions
        // came back and the stored type is 1; granting coarse location alone starts nothing.
        Log.e("RequestPermission", "RequestLocationAndCallPermission-has-singleg");
        for (String ps : perms) {
            Log.e("RequestPermission", "RequestLocationAndCallPermission-has-singleg-name=" + ps);
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(ps)) {
                if (perms.size() == 2 && locationRequestType == 1) {
                    startLocation(true);
                }
            }
        }
    }

    /**
     * Permissions not authorized.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.e("RequestPermission", "RequestLocationAndCallPermission-has-denied");
        EasyPermissions.somePermissionPermanentlyDenied(this, perms);
    }

    /**
     * Fetches with a 6000 ms connect timeout, decodes the stream and saves it under the app's
     * download folder. Any failure sends saveImageCallback("0") and an exception report. A stream
     * that does not decode gives a null bitmap, which fails inside saveBitmapFile and is reported
     * there.
     */
    public Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL imageUrl = new URL(url);

            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();

            conn.setConnectTimeout(6000);

            conn.setDoInput(true);

            conn.setUseCaches(false);

            // The stream is closed and the connection dropped before saving, whether or not
            // decoding worked.
            try (InputStream is = conn.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(is);
            } finally {
                conn.disconnect();
            }
            saveBitmapFile(bitmap, getAppDownloadDir(getResources().getString(com.minovo.ljs.R.string.app_name)));


        } catch (Exception ex) {
            LogUtil.debug("GetImageInputStream", url);
            ex.printStackTrace();
            saveImageCallback("0");
            saveExceptionCallback("GetImageInputStream", ex.getMessage());
        }
        return bitmap;
    }

    /**
     * Saves as JPEG at quality 100 under a millisecond-timestamp name, inserts it into MediaStore,
     * looks up the file path of the inserted row and scans that file. The page hears "1" only when
     * the scan completes, and "0" on any exception.
     */
    public void saveBitmapFile(Bitmap bitmap, String rootPath) {
        File rootFile = new File(rootPath);
        if (!rootFile.exists()) {
            rootFile.mkdir();
        }

        try {
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(rootFile, fileName);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }

            // Save to MediaStore
            String savedUri = MediaStore.Images.Media.insertImage(
                    context.getContentResolver(), file.getAbsolutePath(), fileName, null);

            // Scan file to ensure it appears in system gallery
            File savedFile = new File(queryImagePath(Uri.parse(savedUri), context));
            LogUtil.debug("SavaImage", savedFile.getAbsolutePath());
            // The text after the first dot of the name, so "123.jpg" gives "jpg".
            LogUtil.debug("SavaImage", fileName.substring(fileName.indexOf(".") + 1, fileName.length()));
            // A one-element array lets the anonymous client refer to the connection created in the
            // same statement; a local variable would not yet be assigned inside its own
            // initializer.
            MediaScannerConnection[] scanner = new MediaScannerConnection[1]; // this save's own connection
            scanner[0] = mediaScanner = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {

                @Override
                public void onMediaScannerConnected() {
                    scanner[0].scanFile(savedFile.getAbsolutePath(),
                            fileName.substring(fileName.indexOf(".") + 1, fileName.length()));
                }

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.i("SavaImage", path + " was scanned seccessfully: " + uri);
                    // Each connection is closed after its one scan, before the page is answered.
                    scanner[0].disconnect();

                    saveImageCallback("1");
                }

            });
            scanner[0].connect();
        } catch (Exception ex) {
            ex.printStackTrace();
            saveImageCallback("0");
            saveExceptionCallback("SavaImage", ex.getMessage());
        }
    }

    /**
     * Reads the DATA column of the first row for the given content URI, then closes the cursor.
     */
    private static String queryImagePath(Uri uri, Context context) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        int columnIndex = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(columnIndex);
        cursor.close();
        return path;
    }

    /**
     * Builds the app's external Downloads folder plus File.separator plus appName when external
     * storage is mounted, and returns "" otherwise.
     */
    private static String getAppDownloadDir(String appName) {
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        String localPath = "";
        if (sdCardExist) {
            localPath = APPAplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    .getAbsolutePath() + File.separator + appName;
        }
        return localPath;
    }

    /**
     * Same data-URL handling as shareBase64: the piece after the first comma is decoded and saved
     * with saveBitmapFile. Errors answer "0" and are reported as saveImageBase64.
     */
    final void saveImageBase64(String base64Url) {
        LogUtil.debug("saveImageBase64", base64Url);
        try {
            String dataUrl = base64Url.split(",")[1];
            byte[] bytes = Base64.decode(dataUrl, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            saveBitmapFile(bitmap, getAppDownloadDir(getResources().getString(com.minovo.ljs.R.string.app_name)));

        } catch (Exception e) {
            e.printStackTrace();
            saveImageCallback("0");
            saveExceptionCallback("saveImageBase64", e.getMessage());
        }
    }

    /**
     * Starts a single location request.
     *
     * @param isHighAccuracy true for high accuracy, false for battery saving
     */
    private void startLocation(boolean isHighAccuracy) {
        // The client and its options are built only when none exists, so isHighAccuracy applies
        // only then. onLocationChanged destroys the client after each fix, so each request
        // normally builds a fresh one. The options ask for a single fresh fix with address,
        // without the location cache.
        if (locationClient == null) {
            //初始化定位
            locationClient = new AMapLocationClient(this);
            //声明AMapLocationClientOption对象
            AMapLocationClientOption locationOption = new AMapLocationClientOption();

            locationOption.setNeedAddress(true);

            //设置定位监听
            locationClient.setLocationListener(this);
            locationOption.setLocationMode(isHighAccuracy ? AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                    : AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            //设置定位参数
            locationOption.setOnceLocation(true);
            locationOption.setOnceLocationLatest(true);
            locationOption.setLocationCacheEnable(false);
            //给定位客户端对象设置定位参数
            locationClient.setLocationOption(locationOption);
        }
        //启动定位
        locationClient.stopLocation();
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // The client is discarded on every callback, success or not. Error code 0 sends lng, lat,
        // province, city, district and the address twice, as address and desc, with an empty
        // error. Other codes send only the error text, and a null location sends nothing.
        locationClient.onDestroy();
        locationClient = null;
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                LogUtil.debug("onLocationChanged", aMapLocation.toString());
                Map<String, Object> locationMap = new HashMap<>();
                locationMap.put("lng", aMapLocation.getLongitude());
                locationMap.put("lat", aMapLocation.getLatitude());
                locationMap.put("province", aMapLocation.getProvince());
                locationMap.put("city", aMapLocation.getCity());
                locationMap.put("district", aMapLocation.getDistrict());
                locationMap.put("address", aMapLocation.getAddress());
                locationMap.put("desc", aMapLocation.getAddress());
                locationMap.put("error", "");
                getUserLocationCallback(JsonUtil.toJson(locationMap));
            } else {
                LogUtil.debug("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
                Map<String, Object> locationMap = new HashMap<>();
                locationMap.put("error", aMapLocation.getErrorInfo());
                getUserLocationCallback(JsonUtil.toJson(locationMap));
            }
        }
    }


    /**
     * Launch WeChat mini-program.
     *
     * @param username original ID of the mini-program
     * @param path    mini-program path
     */
    private void openMiniProgram(String username, String path, int type) {
        // type is passed through to WxMiniProgramUtil; launch failures are reported as
        // openMiniPro.
        try {
            WxMiniProgramUtil.launch(context, username, path, type);
        } catch (Exception ex) {
            ex.printStackTrace();
            saveExceptionCallback("openMiniPro", ex.getMessage());
        }

    }

    /**
     * If MemberSDK has no LoginService, nothing happens and the page gets no answer.
     */
    private void startTaobaoLogin() {
        LogUtil.debug("aliLogin", "aliLogin-start");
        LoginService loginService = MemberSDK.getService(LoginService.class);
        if (loginService != null) {
            loginService.auth(MainActivity.this, new TaobaoAuthCallback(this, loginService));
        }
    }

    /**
     * Answers only for a non-null session that the service still holds as valid; the failure path
     * passes a null session, so it sends nothing. The two token fields are always empty, and the
     * answer is loaded 1000 ms later.
     */
    public void onTaobaoLoginResult(boolean succ, LoginService loginService, Session session) {
        if (session != null && loginService.checkSessionValid()) {
            LogUtil.debug("getTBLoginInfoCallback", "授权成功");

            Map<String, String> jsonMap = new HashMap<>();
            jsonMap.put("nick", succ ? session.nick : "");
            jsonMap.put("avatarUrl", succ ? session.avatarUrl : "");
            jsonMap.put("openId", succ ? session.openId : "");
            jsonMap.put("openSid", succ ? session.openSid : "");
            jsonMap.put("topAccessToken", "");
            jsonMap.put("topAuthCode", "");
            String json = JsonUtil.toJson(jsonMap);

            x5WebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    x5WebView.loadUrl("javascript:getTBLoginInfoCallback('" + json + "')");
                }
            }, 1000L);
        } else {
            LogUtil.debug("getTBLoginInfoCallback", "Session无效或为null");
        }
    }

    /**
     * Open a Taobao page by pid or url.
     */
    private void openAlibcByJson(String data) {
        // A non-empty pid wins over url; with neither, a toast shows. Parse errors also show a
        // toast and are reported as openAlibc2.
        try {
            JSONObject json = new JSONObject(data);
            if (json.has("pid") && json.getString("pid").length() > 0) {
                openAlibcByPid(json.getString("pid"));
            } else if (json.has("url")) {
                openAlibcByUrl(json.getString("url"));
            } else {
                runOnUiThread(() -> showAlibcParamMissing());
            }
        } catch (Exception ex) {
            runOnUiThread(() -> showAlibcParamError());
            ex.printStackTrace();
            saveExceptionCallback("openAlibc2", ex.getMessage());
        }
    }

    private void showAlibcParamMissing() {
        ToastUtil.show(context, "打开淘宝参数异常！", 2000);
    }

    private void showAlibcParamError() {
        ToastUtil.show(context, "打开淘宝参数异常！", 2000);
    }

    private void openAlibcByUrl(String url) {
        openAlibcUrl(url);
    }

    private void openAlibcByPid(String pid) {
        openAlibcDetail(pid);
    }

    /**
     * Opens natively in the Taobao client, with AlibcNativeFailModeJumpH5 set for when that fails.
     * The Taoke params are empty, and failures are reported as openAlibc2.
     */
    private void openAlibcUrl(String url) {
        AlibcShowParams showParams = new AlibcShowParams();
        showParams.setOpenType(OpenType.Native);
        showParams.setClientType("taobao");
        showParams.setBackUrl("demoapp://launcher.example:8888/launcher");
        showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
        AlibcTaokeParams tk = new AlibcTaokeParams("", "", "");
        Log.e("openAlibc2", "openAlibc2-url=" + url);
        Map<String, String> trackParams = new HashMap<>();
        trackParams.put("isv_code", "appisvcode");

        try {
            AlibcTrade.openByUrl(this, "", url,
                    null,
                    new android.webkit.WebViewClient(),
                    new android.webkit.WebChromeClient(), showParams, tk, trackParams, new UrlTradeCallback(this));
        } catch (Exception ex) {
            runOnUiThread(() -> showOpenAlibcError());
            ex.printStackTrace();
            saveExceptionCallback("openAlibc2", ex.getMessage());
        }
    }

    private void showOpenAlibcError() {
        ToastUtil.show(context, "打开淘宝异常,请重新启动示例应用！", 2000);
    }

    /**
     * Same display settings as openAlibcUrl, but the detail page is opened by biz code with the
     * pid set on the Taoke params.
     */
    private void openAlibcDetail(String pid) {
        AlibcShowParams showParams = new AlibcShowParams();
        showParams.setOpenType(OpenType.Native);
        showParams.setClientType("taobao");
        showParams.setBackUrl("demoapp://launcher.example:8888/launcher");
        showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
        AlibcTaokeParams tk = new AlibcTaokeParams("", "", "");
        tk.setPid(pid);
        Map<String, String> trackParams = new HashMap<>();
        trackParams.put("isv_code", "appisvcode");

        try {
            AlibcTrade.openByBizCode(this,
                    new AlibcDetailPage("Detail"),
                    null,
                    new android.webkit.WebViewClient(),
                    new android.webkit.WebChromeClient(), "detail", showParams, tk, trackParams, new DetailTradeCallback(this));
        } catch (Exception ex) {
            runOnUiThread(() -> showDetailOpenError());
            ex.printStackTrace();
            saveExceptionCallback("openAlibc2", ex.getMessage());
        }

    }

    private void showDetailOpenError() {
        ToastUtil.show(context, "打开淘宝异常,请重新启动示例应用！", 2000);
    }

    /**
     * Request phone permission on first startup.
     */
    @Deprecated
    private void requestPhoneStatePermission() {
        // The "first" flag in the "permission" preferences is cleared right after asking, whatever
        // the user answers, so the prompt appears once unless app data is cleared. Below Android 6
        // nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            android.content.SharedPreferences prefs = getSharedPreferences("permission", MODE_PRIVATE);
            if (prefs.getBoolean("first", true)) {
                requestPermissions(new String[]{
                                Manifest.permission.READ_PHONE_STATE,
                        },
                        1);
                prefs.edit().putBoolean("first", false).apply();
            }
        }
    }

    private void initUiState() {
    }

    private static void onContainerClick(View view) {
    }

    @Override
    public void onClick(View view) {
    }


    // ======================= Listeners and callbacks =======================

    /** Applies the fetched env config, then loads the home page; on failure the defaults stand. */
    static class EnvConfigCallback implements HttpUtil.Callback {
        /**
         * Both outcomes continue to startHome on the UI thread, so the app starts even when the
         * fetch fails or the body is bad; a bad body leaves Config as it was.
         */
        private final MainActivity activity;

        EnvConfigCallback(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(String body) {
            try {
                applyEnvConfig(body);
            } catch (JSONException e) {
                LogUtil.debug("EnvConfig", "bad env config: " + e.getMessage());
            }
            activity.runOnUiThread(this::startHome);
        }

        @Override
        public void onFailure(Exception e) {
            LogUtil.debug("EnvConfig", "env config failed: " + e.getMessage());
            activity.runOnUiThread(this::startHome);
        }

        /** Reads {"baseUrl", "homeUrl" (optional, BASE_URL by default), "lanquanEnabled"} into Config. */
        static void applyEnvConfig(String body) throws JSONException {
            // Example: {"baseUrl":"X"} sets BASE_URL to "X/", HOME_URL to "X/" and LANQUAN_ENABLED
            // to false. A missing baseUrl throws before any field changes.
            JSONObject json = new JSONObject(body);
            String baseUrl = json.getString("baseUrl");
            Config.BASE_URL = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
            Config.HOME_URL = json.optString("homeUrl", Config.BASE_URL);
            Config.LANQUAN_ENABLED = json.optBoolean("lanquanEnabled", false);
        }

        /**
         * homeUrl is reset before parseIntentUrl because that method leaves homeUrl alone when the
         * extras have no usable url; startHomePage then builds the routes from the new BASE_URL.
         */
        private void startHome() {
            activity.homeUrl = Config.HOME_URL;
            activity.parseIntentUrl();
            activity.startHomePage();
        }
    }

    /** Keeps the current url and sends external schemes to other apps. */
    static class MainWebViewClient extends WebViewClient {
        private final MainActivity activity;

        MainWebViewClient(MainActivity activity) {
            this.activity = activity;
        }

        /**
         * Anything starting with "http", which covers https too, or with "javascript:" stays in
         * the WebView. Other schemes go to ACTION_VIEW, and if no app handles them the error is
         * logged. Returning true for them keeps the WebView from loading them itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
            if (url.startsWith("http") || url.startsWith("javascript:")) {
                return false;
            }
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception ex) {
                LogUtil.debug("shouldOverrideUrlLoading", "no app for " + url);
            }
            return true;
        }

        /**
         * currentUrl is updated at both start and finish; onKeyDown checks it with
         * Config.isHomePage to choose between exit and back.
         */
        @Override
        public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            activity.pageStarted = true;
            activity.currentUrl = url;
        }

        @Override
        public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
            super.onPageFinished(view, url);
            activity.pageFinished = true;
            activity.currentUrl = url;
        }
    }

    /** Opens the gallery for an image chooser, the file picker for other types. */
    static class MainWebChromeClient extends WebChromeClient {
        private final MainActivity activity;

        MainWebChromeClient(MainActivity activity) {
            this.activity = activity;
        }

        /**
         * Only the first accept type is used. None, or an image type, opens the gallery; anything
         * else opens the system picker with that MIME type. The callback is stored before either
         * opens and answered in onActivityResult, and returning true tells the WebView the chooser
         * is handled.
         */
        @Override
        public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView view, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            activity.fileChooserCallback = filePathCallback;
            String[] types = fileChooserParams == null ? null : fileChooserParams.getAcceptTypes();
            String type = types == null || types.length == 0 ? "" : types[0];
            if (type.length() == 0 || type.startsWith("image")) {
                activity.openGallery();
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(type);
                activity.startActivityForResult(intent, REQUEST_PICK_FILE);
            }
            return true;
        }

        /**
         * Single-file chooser entry point; it always opens the image gallery and ignores
         * acceptType and capture.
         */
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            activity.fileCallback = uploadFile;
            activity.openGallery();
        }
    }

    /** Hands the file picked with REQUEST_PICK_FILE to the page's chooser callback. */
    static class FileResultRunnable implements Runnable {
        private final MainActivity activity;
        private final Map<String, Object> fileMap;

        FileResultRunnable(MainActivity activity, Map<String, Object> fileMap) {
            this.activity = activity;
            this.fileMap = fileMap;
        }

        /**
         * The URI is read from FileHelper's map under FILE_URI. A null URI still answers, with an
         * empty array or null, so the waiting chooser is released.
         */
        @Override
        public void run() {
            Uri uri = (Uri) fileMap.get(FileHelper.FILE_URI);
            if (activity.fileChooserCallback != null) {
                activity.fileChooserCallback.onReceiveValue(uri == null ? new Uri[0] : new Uri[]{uri});
                activity.fileChooserCallback = null;
            } else if (activity.fileCallback != null) {
                activity.fileCallback.onReceiveValue(uri);
                activity.fileCallback = null;
            }
        }
    }

    /** Intro video finished: the guide images go. */
    static class VideoCompletionListener implements android.media.MediaPlayer.OnCompletionListener {
        private final MainActivity activity;

        VideoCompletionListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCompletion(android.media.MediaPlayer mp) {
            activity.onVideoStep(2);
        }
    }

    /** First video frame drawn: the still start image goes. */
    static class VideoInfoListener implements android.media.MediaPlayer.OnInfoListener {
        private final MainActivity activity;

        VideoInfoListener(MainActivity activity) {
            this.activity = activity;
        }

        /**
         * Returning false leaves the info event unconsumed.
         */
        @Override
        public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
            if (what == android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                activity.videoStartImg.setVisibility(View.GONE);
            }
            return false;
        }
    }

    /** Video ready: play it. */
    static class VideoPreparedListener implements android.media.MediaPlayer.OnPreparedListener {
        private final MainActivity activity;

        VideoPreparedListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPrepared(android.media.MediaPlayer mp) {
            activity.videoView.start();
        }
    }

    static class HeaderBackListener implements HeaderView.OnBackClickListener {
        private final MainActivity activity;

        HeaderBackListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onBackClick() {
            if (activity.x5WebView.canGoBack()) {
                activity.x5WebView.goBack();
            }
        }
    }

    /** Downloads leave the app for the system's viewer. */
    static class WebDownloadListener implements com.tencent.smtt.sdk.DownloadListener {
        private final MainActivity activity;

        WebDownloadListener(MainActivity activity) {
            this.activity = activity;
        }

        /**
         * Only the URL is used; the user agent, content disposition, MIME type and length are
         * ignored.
         */
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /** WeChat's pay answer (a BaseResp in msg.obj) for a type 1 payment. */
    static class PayResultHandler extends Handler {
        private final MainActivity activity;

        PayResultHandler(MainActivity activity) {
            super(android.os.Looper.getMainLooper());
            this.activity = activity;
        }

        /**
         * msg.obj has to be the WeChat BaseResp; errCode 0 maps to 1, and every other code, such
         * as a cancel, maps to 0.
         */
        @Override
        public void handleMessage(android.os.Message msg) {
            BaseResp resp = (BaseResp) msg.obj;
            activity.sendOrderPayResult(resp.errCode == 0 ? 1 : 0);
        }
    }

    static class OaidCallback implements OaidListener {
        private final MainActivity activity;

        OaidCallback(MainActivity activity) {
            this.activity = activity;
        }

        /**
         * Only logs the id; getAppInfo reads it from OaidHelper.oaid instead.
         */
        @Override
        public void onOaid(String oaid) {
            LogUtil.debug("oaid", "oaid=" + oaid);
        }
    }

    /** Contacts: one getContractCallback per phone entry; '' when refused or none. */
    class ContactsPermissionCallback implements com.minovo.ljs.permission.PermissionCallback<String> {
        ContactsPermissionCallback(JsBridge bridge) {
        }

        /**
         * The query runs on the WebView's thread once posted. Each row sends its own
         * getContractCallback with {"phone","realname"}, reading columns by position: display_name
         * at 0 and data1 at 1. An empty contact list sends no callback at all, while a null cursor
         * sends ''.
         */
        @Override
        public void onPermissionGranted(String data) {
            x5WebView.post(() -> {
                Cursor cursor = getContentResolver().query(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{"display_name", "data1"}, null, null, null);
                if (cursor == null) {
                    x5WebView.loadUrl("javascript:getContractCallback('')");
                    return;
                }
                while (cursor.moveToNext()) {
                    Map<String, String> map = new HashMap<>();
                    map.put("phone", cursor.getString(1));
                    map.put("realname", cursor.getString(0));
                    x5WebView.loadUrl("javascript:getContractCallback('" + JsonUtil.toJson(map) + "')");
                }
                cursor.close();
            });
        }

        @Override
        public void onPermissionDenied() {
            x5WebView.post(() -> x5WebView.loadUrl("javascript:getContractCallback('')"));
        }
    }

    /** QR scan: camera permission, then the scanner; refused gives an empty callback and a toast. */
    class CameraPermissionCallback implements com.minovo.ljs.permission.PermissionCallback<String> {
        CameraPermissionCallback(JsBridge bridge) {
        }

        @Override
        public void onPermissionGranted(String data) {
            qrType = data;
            openQrScanner();
        }

        @Override
        public void onPermissionDenied() {
            // On denial, getQRCodeCallback is called with no argument.
            x5WebView.post(() -> x5WebView.loadUrl("javascript:getQRCodeCallback()"));
            Toast.makeText(context, "请打开摄像头权限!", Toast.LENGTH_LONG).show();
        }
    }

    /** saveImage(url): download and save, answered by saveImageCallback. */
    class SaveImagePermissionCallback implements com.minovo.ljs.permission.PermissionCallback<String> {
        SaveImagePermissionCallback(JsBridge bridge) {
        }

        @Override
        public void onPermissionGranted(String data) {
            // saveImageType has to be set before the save starts, because the answer is chosen by
            // it only when the save finishes.
            saveImageType = 0;
            new ImageDownloadTask().execute(data);
        }

        @Override
        public void onPermissionDenied() {
            Toast.makeText(context, "保存图片需要您的存储空间写权限，请打开权限后再试", Toast.LENGTH_LONG).show();
        }
    }

    /** saveImage2(base64): decode and save, answered by saveImageNewCallback. */
    class SaveImage2PermissionCallback implements com.minovo.ljs.permission.PermissionCallback<String> {
        SaveImage2PermissionCallback(JsBridge bridge) {
        }

        @Override
        public void onPermissionGranted(String data) {
            // Type 1 routes the eventual answer to saveImageNewCallback; the decode and save run
            // on the calling thread.
            saveImageType = 1;
            saveImageBase64(data);
        }

        @Override
        public void onPermissionDenied() {
            Toast.makeText(context, "保存图片需要您的存储空间写权限，请打开权限后再试", Toast.LENGTH_LONG).show();
        }
    }

    /** The share board's pick: a web link to that platform. */
    static class ShareBoardClickListener implements ShareBoardlistener {
        private final MainActivity activity;

        ShareBoardClickListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onclick(com.umeng.socialize.shareboard.SnsPlatform snsPlatform, SHARE_MEDIA media) {
            activity.shareWeixin(media);
        }
    }

    /** A share's result: shareWithAppCallback 1 on success, 0 otherwise. */
    static class ShareResultListener implements UMShareListener {
        private final MainActivity activity;

        ShareResultListener(MainActivity activity) {
            this.activity = activity;
        }

        /**
         * Only the end of a share is reported; its start is ignored.
         */
        @Override
        public void onStart(SHARE_MEDIA media) {
        }

        @Override
        public void onResult(SHARE_MEDIA media) {
            activity.sendShareResult(1);
        }

        @Override
        public void onError(SHARE_MEDIA media, Throwable throwable) {
            activity.sendShareResult(0);
        }

        @Override
        public void onCancel(SHARE_MEDIA media) {
            activity.sendShareResult(0);
        }
    }

    /** WeChat sign-in: the profile as json, '' when it failed or was cancelled. */
    static class WxAuthListener implements UMAuthListener {
        private final MainActivity activity;

        WxAuthListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onStart(SHARE_MEDIA media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
            activity.wxLoginCallback(JsonUtil.toJson(data));
        }

        @Override
        public void onError(SHARE_MEDIA media, int action, Throwable throwable) {
            activity.wxLoginCallback("");
        }

        @Override
        public void onCancel(SHARE_MEDIA media, int action) {
            activity.wxLoginCallback("");
        }
    }

    /** The QR poster made: share it as an image to the platform. */
    static class QrShareListener implements QRView.OnCompleteListener {
        private final MainActivity activity;
        private final SHARE_MEDIA media;

        QrShareListener(MainActivity activity, SHARE_MEDIA media) {
            this.activity = activity;
            this.media = media;
        }

        /**
         * path is the poster file, and the same decoded bitmap serves as both image and thumbnail;
         * bytes is not used.
         */
        @Override
        public void onComplete(boolean result, String path, byte[] bytes) {
            if (!result) {
                activity.sendShareResult(0);
                return;
            }
            Bitmap image = BitmapFactory.decodeFile(path);
            UMImage umImage = new UMImage(activity, image);
            umImage.setThumb(new UMImage(activity, image));
            new ShareAction(activity).setPlatform(media).withMedia(umImage)
                    .setCallback(activity.shareListener).share();
        }
    }

    static class TaobaoAuthCallback implements com.ali.auth.third.core.callback.LoginCallback {
        private final MainActivity activity;
        private final LoginService loginService;

        TaobaoAuthCallback(MainActivity activity, LoginService loginService) {
            this.activity = activity;
            this.loginService = loginService;
        }

        @Override
        public void onSuccess(Session session) {
            activity.onTaobaoLoginResult(true, loginService, session);
        }

        @Override
        public void onFailure(int code, String msg) {
            LogUtil.debug("aliLogin", code + "=" + msg);
            activity.onTaobaoLoginResult(false, loginService, null);
        }
    }

    /** Result of a Taobao page opened by url; a failure is reported to the page. */
    static class UrlTradeCallback implements com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback {
        private final MainActivity activity;

        UrlTradeCallback(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onTradeSuccess(com.alibaba.baichuan.trade.biz.context.AlibcTradeResult result) {
            LogUtil.debug("openAlibc2", "Taobao page opened");
        }

        /**
         * Reported as openAlibc2 in the form "code=msg", so code 1 with message "x" gives "1=x".
         */
        @Override
        public void onFailure(int code, String msg) {
            activity.saveExceptionCallback("openAlibc2", code + "=" + msg);
        }
    }

    /** Result of a Taobao detail page opened by pid: the same as by url. */
    static class DetailTradeCallback extends UrlTradeCallback {
        DetailTradeCallback(MainActivity activity) {
            super(activity);
        }
    }

    /** An Alibaba SDK's init: a failure is reported to the page under the SDK's name. */
    static class AlibcInitCallback implements com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback,
            com.ali.auth.third.core.callback.InitCallback {
        /**
         * One class serves both SDK init interfaces; sdk names which SDK a result belongs to in
         * the log and in the report to the page.
         */
        private final MainActivity activity;
        private final String sdk;

        AlibcInitCallback(MainActivity activity) {
            this(activity, "AlibcTradeSDK");
        }

        AlibcInitCallback(MainActivity activity, String sdk) {
            this.activity = activity;
            this.sdk = sdk;
        }

        @Override
        public void onSuccess() {
            LogUtil.debug(sdk, "init success");
        }

        @Override
        public void onFailure(int code, String msg) {
            activity.saveExceptionCallback(sdk, code + "=" + msg);
        }
    }

    /** The Taobao login SDK's init. */
    static class MemberInitCallback extends AlibcInitCallback {
        MemberInitCallback(MainActivity activity) {
            super(activity, "MemberSDK");
        }
    }

    /** The mini program of a map's url opened: tell the page. */
    static class MiniProgramCallback implements MiniProgramHelper.Callback {
        private final MainActivity activity;
        private final Map data;

        MiniProgramCallback(MainActivity activity, Map data) {
            this.activity = activity;
            this.data = data;
        }

        /**
         * The whole original map, not just its url, goes back to openWXLiteAppCallback.
         */
        @Override
        public void onOpened(String url) {
            activity.sendWxMiniToJs(JsonUtil.toJson(data));
        }
    }

    static class MiniProgramErrorCallback implements MiniProgramHelper.ErrorCallback {
        private final MainActivity activity;

        MiniProgramErrorCallback(MainActivity activity, Map data) {
            this.activity = activity;
        }

        /**
         * The url is ignored; only the message is reported, as openMiniPro.
         */
        @Override
        public void onError(String url, String message) {
            activity.saveExceptionCallback("openMiniPro", message);
        }
    }

    /** The forum asks the main page to move to a url (extra "url"). */
    static class LanQuanPageReceiver extends BroadcastReceiver {
        private final MainActivity activity;

        LanQuanPageReceiver(MainActivity activity) {
            this.activity = activity;
        }

        /**
         * A null or empty url extra is ignored by loadPageUrl.
         */
        @Override
        public void onReceive(Context ctx, Intent intent) {
            activity.loadPageUrl(intent.getStringExtra("url"));
        }
    }

    /** Loads a page's url in the main page: a full url as it is, a "#/…"-style path under BASE_URL; none does nothing. */
    void loadPageUrl(String url) {
        // The first character is dropped before appending, so "/#/my" becomes BASE_URL followed by
        // "#/my", which relies on BASE_URL ending in "/".
        if (url != null && url.length() > 0) {
            x5WebView.loadUrl(url.contains(Config.MAIN_HOST) ? url : Config.BASE_URL + url.substring(1));
        }
    }

    /** startDownLoad({url}): the APK downloaded into the app's download folder, then installed. */
    class DownloadPermissionCallback implements com.minovo.ljs.permission.PermissionCallback<String> {
        DownloadPermissionCallback(JsBridge bridge) {
        }

        @Override
        public void onPermissionGranted(String data) {
            // The APK always goes to ljs.apk in the app's external Downloads folder. On success
            // the file and size are recorded and the install starts; a failure, or JSON without a
            // url, is reported as startDownLoad.
            try {
                String url = new JSONObject(data).getString("url");
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ljs.apk");
                downloadUtil.download(url, file, new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File downloaded, long size) {
                        apkFile = downloaded;
                        apkSize = size;
                        installApkIfReady();
                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        saveExceptionCallback("startDownLoad", e.getMessage());
                    }
                });
            } catch (JSONException e) {
                saveExceptionCallback("startDownLoad", e.getMessage());
            }
        }

        @Override
        public void onPermissionDenied() {
            Toast.makeText(context, "更新需要您的存储空间写权限，请打开权限后再试", Toast.LENGTH_LONG).show();
        }
    }

    /** downloadImgs({imgs}): each image saved as saveImage (url) or saveImage2 (base64) does. */
    class DownloadImgsPermissionCallback implements com.minovo.ljs.permission.PermissionCallback<String> {
        DownloadImgsPermissionCallback(JsBridge bridge) {
        }

        /**
         * saveImageType is 0 for the whole batch, so every image answers through
         * saveImageCallback, one answer per image. data: URLs are decoded at once on the calling
         * thread, and other URLs download in their own ImageDownloadTask.
         */
        @Override
        public void onPermissionGranted(String data) {
            saveImageType = 0;
            for (String img : JsonUtil.fromJson(data, SaveImagesShareModel.class).getImgs()) {
                if (img.startsWith("data:")) {
                    saveImageBase64(img);
                } else {
                    new ImageDownloadTask().execute(img);
                }
            }
        }

        @Override
        public void onPermissionDenied() {
            Toast.makeText(context, "保存图片需要您的存储空间写权限，请打开权限后再试", Toast.LENGTH_LONG).show();
        }
    }

    /** A custom push message is kept under msg_key for the page's receivedMsg(). */
    static class PushMessageHandler extends com.umeng.message.UmengMessageHandler {
        PushMessageHandler(MainActivity activity) {
        }

        /**
         * msg.custom is stored as it is under msg_key; the page only sees it when it calls
         * receivedMsg.
         */
        @Override
        public void dealWithCustomMessage(Context ctx, com.umeng.message.entity.UMessage msg) {
            LogUtil.debug("PushMessage", msg.custom);
            SpUtil.put(APPAplication.getInstance(), "msg_key", msg.custom);
        }
    }

    /** A clicked notification's url or custom page opens in the main page. */
    static class PushClickHandler extends com.umeng.message.UmengNotificationClickHandler {
        private final MainActivity activity;

        PushClickHandler(MainActivity activity) {
            this.activity = activity;
        }

        /**
         * openUrl uses the message's url and a custom action uses its custom text; both load on
         * the UI thread through loadPageUrl, with its relative-path rule.
         */
        @Override
        public void openUrl(Context ctx, com.umeng.message.entity.UMessage msg) {
            open(msg.url);
        }

        @Override
        public void dealWithCustomAction(Context ctx, com.umeng.message.entity.UMessage msg) {
            open(msg.custom);
        }

        private void open(String url) {
            activity.runOnUiThread(() -> activity.loadPageUrl(url));
        }
    }

}
