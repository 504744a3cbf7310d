/*
 * Hosts one web page in an X5 WebView and links it to native features. Page script calls the
 * JsBridge methods registered as "android", and the activity answers by running a named global
 * function in the page (mostly "<name>Callback") through loadUrl or evaluateJavascript posted to
 * the WebView. Intent extras read before any view exists decide which native bars surround the
 * page, and an empty url finishes the activity at once. Bridge calls start flows such as location,
 * payment, sharing, image saving, QR scanning, contact and file picking, and Taobao login; their
 * results come back through SDK listeners or onActivityResult and end in one of the post...
 * methods. Fields such as shareModel, saveImageType, qrScanType and the file callbacks carry state
 * from a bridge call to its later result, so a second call of the same kind before the first
 * result arrives overwrites that state.
 */
package com.minovo.ljs.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.core.callback.LoginCallback;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.LoginService;
import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.camera.CameraUtils;
import com.google.zxing.activity.CaptureActivity;
import com.gyf.barlibrary.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.minovo.ljs.APPAplication;
import com.minovo.ljs.Ipay.client.PayClient;
import com.minovo.ljs.Ipay.wxpay.PayRequest;
import com.minovo.ljs.Ipay.wxpay.WxPayClient;
import com.minovo.ljs.file.GalleryImageEngine;
import com.minovo.ljs.R;
import com.minovo.ljs.base.Base;
import com.minovo.ljs.config.AppConfig;
import com.minovo.ljs.contact.ContactReader;
import com.minovo.ljs.helper.UdeskHelper;
import com.minovo.ljs.layout.LayoutParamsFactory;
import com.minovo.ljs.layout.ScreenAdapter;
import com.minovo.ljs.model.LiteAppModel;
import com.minovo.ljs.model.NowPayModel;
import com.minovo.ljs.model.OpenudeskModel;
import com.minovo.ljs.model.SaveImageModel;
import com.minovo.ljs.model.ShareModel;
import com.minovo.ljs.model.ThirdAppModel;
import com.minovo.ljs.model.VideoModel;
import com.minovo.ljs.utils.AppUtils;
import com.minovo.ljs.utils.DeviceUtils;
import com.minovo.ljs.utils.JsonUtils;
import com.minovo.ljs.utils.LogUtils;
import com.minovo.ljs.utils.MiniProgramUtils;
import com.minovo.ljs.utils.NetUtils;
import com.minovo.ljs.utils.SpUtils;
import com.minovo.ljs.utils.ToastUtils;
import com.minovo.ljs.view.HeaderView;
import com.minovo.ljs.view.QRView;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.umeng.message.PushAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.handler.UMWXHandler;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/*********************
 * Gps定位的h5界面
 */
public class WebGpslActivity extends Base implements AMapLocationListener, EasyPermissions.PermissionCallbacks {
    /**
     * Created in createContentView. Every bridge reply and every post... method goes through it,
     * so it must exist before any of them runs.
     */
    WebView webView;
    HeaderView headerView;
    /**
     * Opaque light grey in ARGB (alpha byte 0xff). It is used only by applyImmersiveStatusBar.
     */
    private static final int COLOR_STATUS_BAR = 0xffcccccc;

    /**
     * Holds the last request parsed by orderPayWithApp. The pay helpers receive it as an argument.
     */
    NowPayModel payModel;
    /**
     * Set by shareWithApp and read later by the share helpers and by shareBoardListener when the
     * user taps a board entry. It must be assigned before any of them runs.
     */
    private ShareModel shareModel;
    /**
     * Request code for the contact picker, matched in onActivityResult.
     */
    private static final int REQUEST_CONTACT = 12420;
    /*
     * 带参数请求多张图片时需要传递参数selectImageCount(1表示请求图片为1张)
     * */
    private int selectImageCount = 1;

    /**
     * 回调函数 选择单个图片/文件
     */
    ValueCallback<Uri> fileCallback;
    /**
     * 回调函数 选择多个图片/多种文件。
     */
    ValueCallback<Uri[]> fileCallbacks;


    private static final int REQUEST_CAMERA = 12422;
    /**
     * Has the same value as REQUEST_CAMERA, so the final check in onActivityResult handles scanner
     * results and camera results alike.
     */
    private static final int REQUEST_SCAN = 12422;
    /**
     * This is compared with resultCode, not requestCode. A scanner result is recognised by this
     * code whatever request started it, and its extras qr_scan_result and type_scan_result are
     * then read.
     */
    private static final int RESULT_QR_SCAN = 0x00A1;

    /**
     * These flags are read from the intent in loadIntentExtras. The getOrderBarInfo bridge calls
     * also set showOrderBar to true, but that only reaches pages opened later through
     * openThirdPageInternal, because the bars are laid out once.
     */
    private boolean showOrderBar = false;
    private boolean showNav = false;
    private boolean showBack = false;
    /**
     * Stays null until wxLogin runs. onActivityResult forwards results to it only when it is
     * non-null.
     */
    private UMShareAPI shareApi;
    private UMWXHandler wxHandler;
    private RelativeLayout rootLayout;
    String cachedUrl;
    /**
     * When true and showNav is false, createContentView adds a header with no title and with a
     * back button.
     */
    boolean openThirdPage = false;
    //定位需要的声明
    private AMapLocationClient locationClient = null;//定位发起端
    /**
     * 0 sends save results to saveImageCallback as a bare '1' or '0'. Any other value comes from
     * SaveImageModel and sends results to saveImage2Callback together with this type.
     */
    private int saveImageType = 0;// 保存图片回调方式默认js方法回调
    String url;

    /**
     * Stored by getQRCode and returned as "type" in postQrCodeResult, so the page can tell which
     * scan a result belongs to.
     */
    private String qrScanType = "";//扫码类型

    /**
     * Passed as the push target to LiveCameraActivity by startLiveCamera.
     */
    private String liveStreamUrl = "rtmp://video-center.alivecdn.com/AppName/StreamName?vhost=push-demo.example";//远程直播地址


    /*
     * 支付宝跳转过程中标记
     * */
    static boolean alipayRedirecting;

    /**
     * Remembers the code passed to requestLocationPermission. onPermissionsGranted checks this
     * field against 1 instead of the code EasyPermissions hands it.
     */
    private int requestCode;

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // loadIntentExtras calls finish() when the url extra is empty. Returning here skips
        // building views and configureWebView, which would otherwise call contains() on a null
        // url.
        loadIntentExtras();
        if (isFinishing()) {
            return;
        }
        View contentView = createContentView();

        // A view can have only one parent, so it is detached before setContentView.
        // createContentView returns a new root each time, so this normally finds no parent.
        ViewGroup contentViewParent = (ViewGroup) contentView.getParent();
        if (contentViewParent != null) {
            contentViewParent.removeView(contentView);
        }
        setContentView(contentView);
    }

    /**
     * Reads the page address and the layout flags from the launching intent. Boolean extras that
     * are absent read as false; openThirdPage states that default explicitly.
     */
    private void loadIntentExtras() {
        // getStringExtra returns null when the extra or the whole extras bundle is missing.
        // TextUtils.isEmpty covers both null and "", so getExtras() below is non-null.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("url"))) {
            url = getIntent().getExtras().getString("url");
            showOrderBar = getIntent().getExtras().getBoolean("showOrderBar");
            showNav = getIntent().getExtras().getBoolean("showNav");
            openThirdPage = getIntent().getExtras().getBoolean("openThirdPage", false);
            showBack = getIntent().getExtras().getBoolean("showBack");

            Log.e("getIntentData", "getIntentData-showOrderBar=" + showOrderBar);
            Log.e("getIntentData", "getIntentData-showNav=" + showNav);
            Log.e("getIntentData", "getIntentData-openThirdPage=" + openThirdPage);
            Log.e("getIntentData", "getIntentData-showBack=" + showBack);

        } else {
            finish();
        }
    }

    /**
     * 设置状态栏背景色
     *
     * @param activity
     */
    public static void applyImmersiveStatusBar(Activity activity) {
        // Works only on API 21 and above; on older versions the method changes nothing.
        // FLAG_TRANSLUCENT_STATUS is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added so
        // that setStatusBarColor takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // status bar (top)
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(COLOR_STATUS_BAR);
            // 清除系统 UI 标志
            window.getDecorView().setSystemUiVisibility(0);
            // The first child of android.R.id.content is the view given to setContentView, so this
            // is null if the method runs before it. Turning off fitsSystemWindows and requesting
            // insets again removes any status-bar padding from that view.
            View contentView = ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
            if (contentView != null) {
                ViewCompat.setFitsSystemWindows(contentView, false);
                ViewCompat.requestApplyInsets(contentView);
            }
        }
    }


    /**
     * Builds the whole tree in code. A white RelativeLayout root holds a vertical LinearLayout
     * with an optional header, the WebView and the optional order bars, plus an optional floating
     * back image on top. Calling configureWebView from here means the page starts loading while
     * the views are still being built. Sizes pass through ScreenAdapter.scale.
     */
    @SuppressLint("ResourceType")
    private View createContentView() {
        rootLayout = new RelativeLayout(context);
        rootLayout.setBackgroundColor(Color.WHITE);
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        getResources().getDimensionPixelSize(resourceId);

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(Color.RED);
        rootLayout.addView(mainLayout, LayoutParamsFactory.relative(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // showNav takes precedence: it adds a titled header, and only without it does
        // openThirdPage add an untitled one. Both back buttons go one step back in WebView
        // history, or finish the activity when there is none.
        if (showNav) {
            headerView = new HeaderView(context, "办卡送魔力", 0, 1, "icon_back.png", "");
            mainLayout.addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenAdapter.scale(132)));
            headerView.setOnBackClickListener(new HeaderView.OnBackClickListener() {
                @Override
                public void onBackClick() {
                    if (webView.canGoBack()) {
                        webView.goBack();

                    } else {
                        finish();
                    }
                }
            });
        } else {

            if (openThirdPage) {
                headerView = new HeaderView(context, "", 0, 1, "icon_back.png", "");
                mainLayout.addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenAdapter.scale(132)));
                headerView.setOnBackClickListener(new HeaderView.OnBackClickListener() {
                    @Override
                    public void onBackClick() {
                        if (webView.canGoBack()) {
                            webView.goBack();

                        } else {
                            finish();
                        }
                    }
                });
            }
        }

        webView = new WebView(context);
        webView.setBackgroundColor(Color.WHITE);

        LinearLayout.LayoutParams wParams = LayoutParamsFactory.linear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With weight 1 the WebView takes the height left over by the header and the order bars in
        // the vertical layout. When a bar is hidden with GONE, the WebView grows into the freed
        // space.
        wParams.weight = 1;
        mainLayout.addView(webView, wParams);

        // Runs after the WebView is attached to mainLayout. It applies the settings and starts
        // loading url.
        configureWebView();


        // The floating back image goes on rootLayout, above mainLayout, only when there is no nav
        // header and showBack is set. Its top margin is 1400 scaled units, or 1200 when the order
        // bar is shown.
        if (!showNav) {

            if (showBack) {
                ImageView backImageView = new ImageView(context);
                backImageView.setImageResource(R.drawable.img_back);
                RelativeLayout.LayoutParams backParamsLayout = new RelativeLayout.LayoutParams(ScreenAdapter.scale(190), ScreenAdapter.scale(120));
                if (showOrderBar) {
                    backParamsLayout.setMargins(0, ScreenAdapter.scale(1200), 0, 0);

                } else {
                    backParamsLayout.setMargins(0, ScreenAdapter.scale(1400), 0, 0);
                }



                rootLayout.addView(backImageView, backParamsLayout);

                backImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (webView.canGoBack()) {
                            webView.goBack();

                        } else {
                            finish();
                        }
                    }
                });
            }

        }


        // The black hint bar and the orange input bar are always built, but they are added to
        // mainLayout only if showOrderBar was true at this point.
        LinearLayout barLayout = new LinearLayout(context);
        barLayout.setBackgroundColor(Color.BLACK);
        barLayout.setOrientation(LinearLayout.HORIZONTAL);
        barLayout.setPadding(ScreenAdapter.scale(20), ScreenAdapter.scale(10), ScreenAdapter.scale(20), ScreenAdapter.scale(10));
        if (showOrderBar) {
            mainLayout.addView(barLayout, LayoutParamsFactory.linear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.img_notification);
        // This LayoutParams object is reused for the close icon, so both icons are 48 by 48 scaled
        // units.
        LinearLayout.LayoutParams imageParams = LayoutParamsFactory.linear(ScreenAdapter.scale(48), ScreenAdapter.scale(48));
        barLayout.addView(imageView, imageParams);

        TextView textView = new TextView(context);
        textView.setText("  另一种填写方法：我的订单-待填订单号");
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(ScreenAdapter.scaleText(34));
        barLayout.addView(textView, LayoutParamsFactory.linear(ScreenAdapter.scale(944), ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView closeImage = new ImageView(context);
        closeImage.setImageResource(R.drawable.img_close);
        barLayout.addView(closeImage, imageParams);

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Click listeners already run on the UI thread, and there runOnUiThread executes
                // the Runnable at once. Hiding the bar with GONE lets the weighted WebView grow.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        barLayout.setVisibility(View.GONE);
                    }
                });
            }
        });

        LinearLayout barInputLayout = new LinearLayout(context);
        barInputLayout.setBackgroundColor(0xFFFF892F);
        barInputLayout.setOrientation(LinearLayout.HORIZONTAL);
        barInputLayout.setPadding(ScreenAdapter.scale(20), ScreenAdapter.scale(20), ScreenAdapter.scale(20), ScreenAdapter.scale(20));

        EditText editText = new EditText(context);
        editText.setBackgroundResource(R.drawable.bt_shap2);
        editText.setPadding(ScreenAdapter.scale(40), ScreenAdapter.scale(20), ScreenAdapter.scale(40), ScreenAdapter.scale(20));
        editText.setHint("请输已付款订单号");
        editText.setHintTextColor(0xFFDEDEDE);
        editText.setTextSize(ScreenAdapter.scaleText(47));
        editText.setSingleLine(true);
        barInputLayout.addView(editText, LayoutParamsFactory.linear(ScreenAdapter.scale(860), ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView textInputView = new TextView(context);
        textInputView.setText("确认");
        textInputView.setTextColor(Color.WHITE);
        textInputView.setTextSize(ScreenAdapter.scaleText(45));

        textInputView.setBackgroundResource(R.drawable.bt_shap);
        textInputView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams btnParams = LayoutParamsFactory.linear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        btnParams.leftMargin = ScreenAdapter.scale(20);
        barInputLayout.addView(textInputView, btnParams);
        if (showOrderBar) {
            mainLayout.addView(barInputLayout, LayoutParamsFactory.linear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        textInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Empty input shows a toast and stops. Otherwise {"orderId": input, "tmpId": ""}
                // goes to the page function submitOrderIdWithAppCallback, which is not the
                // submitOrderIdCallback used by postSubmitOrderId.
                String orderId = editText.getText().toString();
                if (orderId == null || orderId.length() == 0) {
                    Toast.makeText(context, "请输入订单号", Toast.LENGTH_SHORT).show();
                    return;

                } else {

                    Map map = new HashMap();
                    map.put("orderId", orderId);
                    map.put("tmpId", "");
                    // The JSON text is placed inside single quotes in a javascript: URL, so the
                    // page receives it as a string and parses it itself.
                    String data = JsonUtils.toJson(map);
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.log("submitOrderId", data);
                            webView.loadUrl("javascript:submitOrderIdWithAppCallback('" + data + "')");
                        }
                    });
                }


            }
        });


        return rootLayout;
    }


    /**
     * Applies settings and cookie policy, exposes JsBridge and the clients, starts loading url,
     * and then installs the download handler. Caching is turned off with LOAD_NO_CACHE, while DOM
     * storage, the database, app cache and file access are turned on.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void configureWebView() {

        // 启用js脚本
        WebSettings localSettings = webView.getSettings();
        localSettings.setJavaScriptEnabled(true);
        localSettings.setTextZoom(100); // 不进行系统字体缩放
        localSettings.setDatabaseEnabled(true);// 启动数据库存储
        // The app-private "database" directory is also used below as the geolocation database
        // path.
        String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();// 设置数据库缓存路径
        // 是否开启定位
        localSettings.setGeolocationEnabled(true);
        localSettings.setGeolocationDatabasePath(dir);// 设置定位的数据库路径
        localSettings.setDomStorageEnabled(true);// 开启DOM storage

        localSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        localSettings.setAllowFileAccess(true);
        localSettings.setAppCacheEnabled(true);
        localSettings.setDatabaseEnabled(true);

        // createInstance runs first because CookieSyncManager.getInstance(), used in the sync call
        // below, needs an existing instance.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();

        //开启cookie,并且允许第三方cookie
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setAcceptThirdPartyCookies exists only on API 21 and above. Older versions get just
            // the general setAcceptCookie below.
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        cookieManager.setAcceptCookie(true);

        CookieSyncManager.getInstance().sync();


        // Keeps the WebView from saving its own view state into the activity's saved instance
        // state.
        webView.setSaveEnabled(false);

        // 注入javascript接口

        webView.addJavascriptInterface(new JsBridge(), "android");

        // JsBridge was just exposed to page script as window.android. The chrome client handles
        // file-chooser requests, as described at webChromeClient.
        webView.setWebChromeClient(webChromeClient);
        LogUtils.log("loadUrl", url);

        // A url containing AppConfig.REFERER_MATCH is loaded with an extra Referer header set to
        // AppConfig.REFERER; any other url loads plainly. The header applies only to this first
        // request, not to later navigations.
        if (url.contains(AppConfig.REFERER_MATCH)) {

            Map<String, String> map = new HashMap();
            map.put("Referer", AppConfig.REFERER);

            LogUtils.log("shouldOverrideUrlLoading", "1111111111");
            webView.loadUrl(url, map);
        } else {
            webView.loadUrl(url);
        }

        // AppWebViewClient sends non-http links to other apps and clears history after a payment
        // redirect.
        webView.setWebViewClient(new AppWebViewClient());

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url,
                                        String userAgent,
                                        String contentDisposition,
                                        String mimetype,
                                        long contentLength) {

                // Downloads the page triggers are handed to whatever app handles ACTION_VIEW for
                // the URL; the WebView itself saves nothing. If no app matches, startActivity
                // throws ActivityNotFoundException here.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);

            }
        });

    }

    class JsBridge {

        @JavascriptInterface
        @SuppressLint("MissingPermission")
        public void callPhone(String data) {
            try {
                // Expects JSON such as {"phone": "..."}. A missing key or bad JSON throws
                // JSONException, which is only printed. ACTION_DIAL opens the dialer with the
                // number filled in and places no call. The intent starts from the application
                // context, which is why FLAG_ACTIVITY_NEW_TASK is needed.
                String phone = new JSONObject(data).getString("phone");
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                APPAplication.getInstance().startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void getUserLocation2() {
            LogUtils.log("getUserLocation2", "webactivity-getUserLocation2");
            // Both location permissions together with code 1 are the exact combination that
            // requestLocationPermission and onPermissionsGranted check before starting a
            // high-accuracy fix. The result reaches the page as getUserLocationCallback.
            String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            requestLocationPermission(perms, 1);
        }

        //回退指定webview页面
        @JavascriptInterface
        public void goBack(String data) {
            LogUtils.log("goBack", "goBack-data=" + data);

            try {
                // closePage equal to 1 finishes the activity. Any other value, or no closePage
                // key, goes back one page, or finishes when there is no history. Bad JSON or a
                // non-integer value is reported through saveExceptionCallback.
                JSONObject jsonObject = new JSONObject(data);
                //closePage为1时关闭当前webview,否则回退上一个页面
                if (jsonObject.has("closePage")) {
                    if (jsonObject.getInt("closePage") == 1) {
                        webView.post(() -> closePage());
                    } else {
                        webView.post(() -> goBackOrClose());
                    }
                } else {
                    webView.post(() -> goBackOrClose());
                }
            } catch (Exception e) {
                postSaveException("goBack", e.getMessage());
            }
        }

        /**
         * Not annotated, so page script cannot reach it. It runs only through the post in goBack.
         */
        private void closePage() {
            finish();
        }

        private void goBackOrClose() {
            if (webView.canGoBack()) {
                webView.goBack();

            } else {
                finish();
            }
        }

        @JavascriptInterface
        public void getContract() {

            // Opens the system contact picker. The chosen contact URI returns in onActivityResult
            // under REQUEST_CONTACT.
            Intent intent = new Intent(
                    Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, REQUEST_CONTACT);

        }


        @JavascriptInterface
        public void receivedMsg() {

            // Reads the value stored under "msg_key" (empty when absent) and hands it to
            // receivedMessageCallback. Unlike the other replies it uses evaluateJavascript, with
            // no result callback.
            final String returnString = SpUtils.getString(APPAplication.getInstance(), "msg_key", "");

            webView.post(new Runnable() {

                @Override
                public void run() {
                    // 此处为 js 函数
                    try {
                        LogUtils.log("receivedMsg1", "" + returnString);
                        webView.evaluateJavascript("receivedMessageCallback('" + returnString + "')", null);
                    } catch (Exception e) {
                        LogUtils.log("receivedMsg", "" + e.getMessage());
                    }

                }
            });

        }


        @JavascriptInterface
        public void openHelper(String data) {
            // Hands the parsed OpenudeskModel to UdeskHelper. Nothing is sent back to the page.
            OpenudeskModel model = JsonUtils.fromJson(data, OpenudeskModel.class);
            UdeskHelper.getInstance().open(model);

        }

        @JavascriptInterface
        public void orderPayWithApp(String payInfo) {
            LogUtils.log("orderPayWithApp====>", "" + payInfo);


            payModel = JsonUtils.fromJson(payInfo, NowPayModel.class);

            // Type 1 goes through PayClient with a Handler that reports the result. Type 2 goes
            // through WxPayClient without one. Any other type is ignored and no callback is sent.
            switch (payModel.getType()) {
                case 1:
                    payWithWeChat(payModel);
                    break;
                case 2:
                    payWithWeChatSdk(payModel);
                    break;
                default:
                    break;
            }
        }

        /*
         * 分享
         * */
        @JavascriptInterface
        public void shareWithApp(String shareJson) {
            shareModel = JsonUtils.fromJson(shareJson, ShareModel.class);
            LogUtils.log("shareWithApp", shareModel.toString());

            // shareType 0 opens a board limited to WeChat friends and moments, and a tap there
            // runs shareLinkToWeChat. shareType 1 targets friends and 2 targets moments directly,
            // and shareMedia picks link (0), QR image (1) or base64 image (2). Any other
            // combination does nothing.
            if (shareModel.getShareType() == 0) {

                // The share board is UI, so it opens through webView.post on the UI thread. The
                // direct share branches below run on the bridge thread.
                webView.post(() -> new ShareAction(WebGpslActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setShareboardclickCallback(shareBoardListener)
                        .open());
            } else if (shareModel.getShareType() == 1) {
                // 微信
                if (shareModel.getShareMedia() == 0) {
                    // 分享链接
                    shareLinkToWeChat(SHARE_MEDIA.WEIXIN);

                } else if (shareModel.getShareMedia() == 1) {
                    // 分享二维码
                    shareQrToWeChat(SHARE_MEDIA.WEIXIN);

                } else if (shareModel.getShareMedia() == 2) {
                    // 分享图片
                    shareBase64Image(SHARE_MEDIA.WEIXIN);

                }
            } else if (shareModel.getShareType() == 2) {
                // 朋友圈
                if (shareModel.getShareMedia() == 0) {
                    // 分享链接
                    shareLinkToWeChat(SHARE_MEDIA.WEIXIN_CIRCLE);

                } else if (shareModel.getShareMedia() == 1) {
                    // 分享二维码
                    shareQrToWeChat(SHARE_MEDIA.WEIXIN_CIRCLE);

                } else if (shareModel.getShareMedia() == 2) {
                    // 分享图片
                    shareBase64Image(SHARE_MEDIA.WEIXIN_CIRCLE);

                }
            }

        }

        @JavascriptInterface
        public void aliveVideoWithApp(String aliveVideoJson) {

            LogUtils.log("Live", "aliveVideoWithApp:" + aliveVideoJson);
            // The JSON argument is only logged, because every stream setting is fixed in
            // startLiveCamera. The end of a session reaches the page through the Alive_Video_End
            // event as aliveVideoEndCallback.
            startLiveCamera();

        }

        /*
         * 微信登录
         * */
        @JavascriptInterface
        public void wxLogin() {
            // The result arrives in authListener, which sends only the completed case as
            // wxLoginCallback; error and cancel send nothing. shareApi is kept so onActivityResult
            // can forward the SDK's activity result.
            shareApi = UMShareAPI.get(context);
            shareApi.getPlatformInfo(WebGpslActivity.this, SHARE_MEDIA.WEIXIN, authListener);

        }

        /*
         * 获取设备deviceToken
         * */
        @JavascriptInterface
        public void getDeviceToken() {
            final String deviceToken = PushAgent.getInstance(context).getRegistrationId();
            // An empty registration id sends nothing, so the page gets no getDeviceTokenCallback
            // at all.
            if (deviceToken.length() > 0) {

                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // 此处为 js 函数
                        LogUtils.log("getDeviceToken", "getDeviceToken-success=" + deviceToken);
                        webView.loadUrl("javascript:getDeviceTokenCallback('" + deviceToken + "')");

                    }
                });

            }

        }

        @JavascriptInterface
        public void getQRCode(String type) {
            // The type is stored before the scanner opens and is returned later in
            // getQRCodeCallback next to the scanned code.
            qrScanType = type;
            openQrScanner();

        }
        @JavascriptInterface
        public void showStatusBar(){
            LogUtils.log("Javascript","showStatusBar");
            WebGpslActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clears FLAG_FULLSCREEN and then applies the bar style with an empty color,
                    // which takes the branch of setStatusBarColor that passes no color.
                    setFullScreen(false);
                    setStatusBarColor("",true);
                }
            });

        }

        @JavascriptInterface
        public void setSelImgCount(String count) {

            // Non-numeric input makes parseInt throw NumberFormatException, which is not caught
            // here, and the previous count stays.
            selectImageCount = Integer.parseInt(count);
        }

        @JavascriptInterface
        public void saveImage(String url) {
            // Resetting to 0 sends the result to saveImageCallback. The download runs on the
            // AsyncTask worker thread, not the bridge thread.
            saveImageType = 0;
            new SaveImageTask().execute(new String[]{url});

        }

        /*
         * 保存图片
         * type=1 图片路径
         * 其他 base64字符串
         * */
        @JavascriptInterface
        public void saveImage2(String content) {

            SaveImageModel saveImageModel = JsonUtils.fromJson(content, SaveImageModel.class);
            saveImageType = saveImageModel.getType();
            // Type 1 means img is a URL to download. Any other type means img is a data URI,
            // decoded on the bridge thread. A type of 0 sends the result to saveImageCallback
            // instead of saveImage2Callback, because postSaveImageResult branches on
            // saveImageType.
            if (saveImageModel.getType() == 1) {
                new SaveImageTask().execute(new String[]{saveImageModel.getImg()});
            } else {

                saveImageBase64(saveImageModel.getImg());

            }
        }

        @JavascriptInterface
        public void savePasteboard(String text) {
            try {
                // 得到剪贴板管理器
                android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the text as plain text with the label "text" and reports '1' to
                // savePasteboardCallback. Any exception reports '0' and is also sent to
                // saveExceptionCallback.
                ClipData textCd = ClipData.newPlainText("text", text);
                cmb.setPrimaryClip(textCd);
                //回调保存到剪切板成功
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:savePasteboardCallback('1')");

                    }
                });
            } catch (Exception e) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:savePasteboardCallback('0')");
                    }
                });
                postSaveException("savePasteboard", e.getMessage());
            }

        }

        /*************************
         * 跳转淘宝
         * @param paramsStr
         */
        @JavascriptInterface
        public void openTaobaoPage(String paramsStr) {
            // 调用手淘代码
            WebGpslActivity.this.runOnUiThread(() -> openTaobao(paramsStr));

        }

        /***********************
         * 跳转第三方app
         * @param appData
         */
        @JavascriptInterface
        public void jumpThirdAppData(String appData) {
            LogUtils.log("jumpThirdAppData", appData);

            // A non-empty packageId launches that app if it is installed and reports '1', or
            // reports '0' when it is missing or the launch throws. An empty packageId opens the
            // scheme URI with ACTION_VIEW; that branch reports only failure, so a successful open
            // sends no jumpThirdAppCallback.
            ThirdAppModel thirdAppModel = JsonUtils.fromJson(appData, ThirdAppModel.class);
            String packageId = thirdAppModel.getPackageId();
            if (packageId.length() > 0) {
                //APP
                if (AppUtils.isInstalled(packageId)) {
                    try {

                        AppUtils.launch(context, packageId);
                        postJumpResult("1");
                    } catch (Exception e) {
                        postJumpResult("0");
                        postSaveException("jumpThirdAppData1", e.getMessage());
                    }

                } else {
                    postJumpResult("0");

                }

            } else {

                //H5
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri schemeUri = Uri.parse(thirdAppModel.getScheme());
                    intent.setData(schemeUri);
                    startActivity(intent);
                } catch (Exception e) {
                    postJumpResult("0");
                    postSaveException("jumpThirdAppData2", e.getMessage());
                }


            }


        }

        @JavascriptInterface
        public void getOrderBarInfo(String info) {
            LogUtils.log("getOrderBarInfo", info);
            // Only sets the flag: bars already built stay as they are, and the new value reaches
            // pages opened later through openThirdPageInternal.
            showOrderBar = true;

        }

        @JavascriptInterface
        public void getOrderBarInfo() {
            LogUtils.log("getOrderBarInfo", "asdasds");

            // Does the same as the one-argument form, without a value to log.
            showOrderBar = true;


        }

        @JavascriptInterface
        public void openWXLiteApp(String paramsJsonStr) {
            try {
                // The model supplies the user name, path and type for MiniProgramUtils.open.
                // Parsing or open failures go to saveExceptionCallback.
                LiteAppModel liteAppModel = JsonUtils.fromJson(paramsJsonStr, LiteAppModel.class);
                openMiniProgram(liteAppModel.getUserName(), liteAppModel.getPath(), liteAppModel.getType());
            } catch (Exception e) {
                e.printStackTrace();
                postSaveException("openWXLiteApp", e.getMessage());
            }

        }

        @JavascriptInterface
        public void getPasteboard(String paramsJsonStr) {

            try {
                android.content.ClipboardManager cm = (android.content.ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                // An empty clipboard gives an empty value. The text is wrapped as {"value": text}
                // for getPasteboardCallback, and any exception sends an empty string argument
                // instead.
                String returnString = cm.getText() != null ? cm.getText().toString() : "";
                Map map = new HashMap();
                map.put("value", returnString);
                String data = JsonUtils.toJson(map);
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:getPasteboardCallback('" + data + "')");
                    }
                });

            } catch (Exception e) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:getPasteboardCallback('')");
                    }
                });
                postSaveException("getPasteboard", e.getMessage());
            }


        }

        @JavascriptInterface
        public void playLanckyVideo(String paramsJsonStr) {

            // Sends lucky=true along with the model's url and type. playVideo also uses request
            // code 0, so onActivityResult tells the two apart by VideoActivity's result codes
            // RESULT_LUCKY_PLAYED and RESULT_LEFT.
            VideoModel videoModel = JsonUtils.fromJson(paramsJsonStr, VideoModel.class);

            Intent videoIntent = new Intent(WebGpslActivity.this, VideoActivity.class);
            videoIntent.putExtra("url", videoModel.getUrl());
            videoIntent.putExtra("type", videoModel.getType());

            videoIntent.putExtra("lucky", true);
            startActivityForResult(videoIntent, 0);


        }

        @JavascriptInterface
        public void playVideo(String paramsJsonStr) {
            try {
                // Only url is read, and lucky is false. Bad JSON is only printed and no callback
                // follows.
                JSONObject jsonObject = new JSONObject(paramsJsonStr);
                String url = jsonObject.getString("url");
                Intent videoIntent = new Intent(WebGpslActivity.this, VideoActivity.class);
                videoIntent.putExtra("url", url);
                videoIntent.putExtra("lucky", false);
                startActivityForResult(videoIntent, 0);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void getTBLoginInfo() {
            LogUtils.log("getTBLoginInfo");
            // On success the page gets getTBLoginInfoCallback from onTaobaoLoginResult. A failed
            // login, or a missing login service, sends nothing back.
            startAliLogin();

        }

        @JavascriptInterface
        public void getAppInfo() {


            // The version values are fixed in code ("1.1.23" and 1123) rather than read from the
            // package. The device and network values come from DeviceUtils and NetUtils.
            Map map = new HashMap();
            map.put("version", "1.1.23");
            map.put("versionCode", 1123);
            map.put("deviceModel", DeviceUtils.getDeviceModel());
            map.put("imei", DeviceUtils.getImei(context));
            map.put("ip", NetUtils.getIpAddress(context));
            map.put("phone", DeviceUtils.getPhoneNumber(context));
            map.put("netType", NetUtils.getNetworkType(context));
            String data = JsonUtils.toJson(map);
            LogUtils.log("getAppInfoCallback", data);

            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:getAppInfoCallback('" + data + "')");

                }
            });

        }

        @JavascriptInterface
        public void openThirdPage(String data) {

            try {
                JSONObject jsonObject = new JSONObject(data);
                // Only JSON that has a url opens a new page, on the UI thread. A missing url or
                // bad JSON does nothing and reports nothing.
                if (jsonObject.has("url")) {

                    webView.post(() -> openThirdPageInternal(data, jsonObject));
                }

            } catch (Exception e) {

            }
        }

        private void openThirdPageInternal(String data, JSONObject jsonObject) {
            try {
                LogUtils.log("openThirdPage", "openThirdPage=data=" + data);
                // A non-empty url that does not contain AppConfig.HOST is treated as a path: its
                // first character is dropped and the rest appended to BASE_URL, so "/a/b" becomes
                // BASE_URL + "a/b". A url that contains HOST, or an empty one, is used unchanged.
                String pageUrl = jsonObject.getString("url");
                // 非本站地址时拼接基础地址
                String targetUrl = pageUrl != null && pageUrl.length() > 0 && !pageUrl.contains(AppConfig.HOST)
                        ? AppConfig.BASE_URL + pageUrl.substring(1, pageUrl.length()) : pageUrl;
                Intent intent = new Intent();
                intent.setClass(context, WebGpslActivity.class);
                intent.putExtra("url", targetUrl);
                intent.putExtra("showOrderBar", showOrderBar);
                // hideBack 1 hides the new page's floating back image. showNav 1 from the page
                // becomes the openThirdPage extra, which gives an untitled header, while the
                // showNav extra is always false. showOrderBar passes on this page's current flag.
                boolean backVisible = !jsonObject.has("hideBack") || jsonObject.getInt("hideBack") != 1;
                intent.putExtra("openThirdPage", jsonObject.has("showNav") && jsonObject.getInt("showNav") == 1);
                intent.putExtra("showNav", false);
                intent.putExtra("showBack", backVisible);
                startActivity(intent);
            } catch (Exception e) {
                postSaveException("openThirdPage", e.getMessage());
            }
        }

        @JavascriptInterface
        public void setStarusBarColor(String data) {
            LogUtils.log("Javascript", "setStarusBarColor:" + data);
            WebGpslActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The page's string becomes the bar color, with dark icons; an empty string
                    // skips setting a color.
                    setStatusBarColor(data, true);
                }
            });
        }

        @JavascriptInterface
        public void saveStore(String data) {
            try {
                // The whole JSON string is stored under its own "key" value, so saving
                // {"key":"k","v":1} and then calling getStore with {"key":"k"} returns that same
                // JSON. A missing key throws JSONException and nothing is stored.
                JSONObject jsonObject = new JSONObject(data);
                String key = jsonObject.getString("key");
                SpUtils.putString(APPAplication.getInstance(), key, data);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void getStore(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String key = jsonObject.getString("key");

                // An absent key gives an empty string, which is still passed to getStoreCallback.
                String value = SpUtils.getString(APPAplication.getInstance(), key, "");
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:getStoreCallback('" + value + "')");

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Decides where each navigation goes: links starting with "http" (including https) stay in the
     * WebView, and all others go to outside apps. It also clears history after a payment redirect.
     */
    private class AppWebViewClient extends com.tencent.smtt.sdk.WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            LogUtils.log("shouldOverrideUrlLoading", url);
            // 非网络链接交给外部应用处理
            if (!url.startsWith("http")) {
                try {
                    // URI_INTENT_SCHEME parses intent: links as well as plain schemes such as
                    // tel:. BROWSABLE plus a null component limit the launch to activities that
                    // accept browser links. Returning true stops the WebView from loading the
                    // link, even when no app handles it and the exception is only printed.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setComponent(null);
                    view.getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);

        }


        /*
         * 跳转支付宝需要
         * */
        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.log("onPageFinished", url);
            // alipayRedirecting is static, so all instances of this activity share it. While it is
            // set, the next finished page clears history, so going back cannot return to the pages
            // before it; the flag then resets.
            if (alipayRedirecting) {
                view.clearHistory();
                alipayRedirecting = false;
            }


            super.onPageFinished(view, url);
        }


    }

    /**
     * Both file-chooser entry points store their callback and open the same single-image picker.
     * The result is delivered in onActivityResult under PictureConfig.CHOOSE_REQUEST. Returning
     * true tells the WebView the callback will be answered later.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            fileCallbacks = filePathCallback;
            openImagePicker();
            return true;

        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            // The single-file hook takes a callback for one Uri, which is why onActivityResult
            // passes it only the first selection.
            fileCallback = uploadFile;
            openImagePicker();
        }
    };


    /**
     * Opens the gallery for one still image (no GIFs), with a camera entry and preview and no
     * cropping. The selection returns in onActivityResult under CHOOSE_REQUEST.
     */
    final void openImagePicker() {
        // 进入相册
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .enableCrop(false)
                .isCamera(true)
                .isGif(false)
                .freeStyleCropEnabled(false)
                .circleDimmedLayer(false)
                .showCropFrame(false)
                .showCropGrid(false)
                .openClickSound(false)
                .previewEggs(false)
                .imageEngine(new GalleryImageEngine())
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.log("webactivity-onresume", "webactivity-onresume");
        // Every resume, including the first one after onCreate, sends appGoForegroundCallback.
        // onPause sends appGoBackgroundCallback. Both are posted, so they run after the current UI
        // work.
        postAppForeground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        postAppBackground();
    }

    @Override
    protected void dispatchChange(String type, Object data) {
        // Overrides the Base event hook. This activity lists only Alive_Video_End in getEventNames
        // and forwards it to the page as aliveVideoEndCallback.
        if (type.equals("Alive_Video_End")) {
            postAliveVideoEnd();
        }
    }

    @Override
    protected String[] getEventNames() {
        return new String[]{"Alive_Video_End"};
    }

    /**
     * 获取定位坐标实例
     */
    private void startLocation(boolean isHighAccuracy) {
        // The client is created lazily and set up for one fresh fix with address lookup and no
        // cached location. The mode is chosen only at creation, but onLocationChanged destroys and
        // clears the client, so each request builds a new one with its own mode.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);//初始化定位
            AMapLocationClientOption locationClientOption = new AMapLocationClientOption();//定位参数
            locationClientOption.setNeedAddress(true);
            locationClient.setLocationListener(this);
            locationClientOption.setLocationMode(isHighAccuracy ? AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                    : AMapLocationClientOption.AMapLocationMode.Battery_Saving);//是用来设置定位模式的
            //Battery_Saving（低功耗模式）：只使用wifi和基站定位；
            //Device_Sensors（仅设备模式）：只使用GPS定位；
            //Hight_Accuracy（高精度模式）：GPS优先
            locationClientOption.setOnceLocation(true);
            locationClientOption.setOnceLocationLatest(true);
            locationClientOption.setLocationCacheEnable(false);
            locationClient.setLocationOption(locationClientOption);
        }
        // 启动定位
        locationClient.stopLocation();
        // Calling stopLocation first restarts any request still running on a reused client instead
        // of leaving it running.
        locationClient.startLocation();
    }

    /**
     * 获取定位坐标实例结果
     *
     * @param amapLocation
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // The client is torn down on the first callback because setOnceLocation means no more
        // fixes come. Clearing it makes the next startLocation build a fresh one. A null location
        // sends nothing to the page.
        locationClient.onDestroy();
        locationClient = null;
        if (amapLocation != null) {
            // Error code 0 means success: the page gets lng, lat, province, city, district and
            // address (repeated as desc) with an empty error. Otherwise only error is set, to the
            // SDK's error text, so the page tells the two cases apart by whether error is empty.
            if (amapLocation.getErrorCode() == 0) {
                // 定位成功回调信息，设置相关消息
                LogUtils.log("onLocationChanged", amapLocation.toString());

                Map map = new HashMap();
                map.put("lng", amapLocation.getLongitude());
                map.put("lat", amapLocation.getLatitude());
                map.put("province", amapLocation.getProvince());
                map.put("city", amapLocation.getCity());
                map.put("district", amapLocation.getDistrict());
                map.put("address", amapLocation.getAddress());
                map.put("desc", amapLocation.getAddress());
                map.put("error", "");

                String data = JsonUtils.toJson(map);

                sendLocationCallback(data);


            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息
                LogUtils.log("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());

                Map map = new HashMap();
                map.put("error", amapLocation.getErrorInfo());
                String data = JsonUtils.toJson(map);

                sendLocationCallback(data);


            }
        }

    }


    /**
     * 返回定位结果
     *
     * @param loc
     */
    public void sendLocationCallback(String loc) {
        LogUtils.log("getUserLocationCallback2-webactivity", loc);
        // Can be called from the location listener thread, since the load is posted to the
        // WebView.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:getUserLocationCallback('" + loc + "')");
            }
        });

    }


    /*
     * type= 1 支付
     * */
    @SuppressLint({"HandlerLeak", "SimpleDateFormat"})
    private void payWithWeChat(NowPayModel nowPayModel) {
        //支付结果处理
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The cast assumes msg.obj is a WeChat BaseResp. errCode 0 is reported as 1
                // (paid), and any other code as 0.
                postOrderPayResult(((BaseResp) msg.obj).errCode == 0 ? 1 : 0);
            }
        };
        // The cast assumes the Base context field is this activity. PayClient gets the handler and
        // the pay info through the params map.
        PayRequest wxPayUtils = new PayClient((WebGpslActivity) context);

        Map<String, Object> params = new HashMap<>();
        params.put("mHandler", mHandler);
        params.put("data", nowPayModel.getPayInfo());

        wxPayUtils.setParams(params);
        wxPayUtils.pay();

    }

    /*
     * type= 2 微信支付
     * */
    private void payWithWeChatSdk(NowPayModel nowPayModel) {
        // No handler is passed, so unlike payWithWeChat this path reports no result to the page
        // from here.
        WxPayClient wxPayUtils = new WxPayClient(this);
        Map<String, Object> params = new HashMap<>();
        params.put("data", nowPayModel.getPayInfo());
        wxPayUtils.setParams(params);
        wxPayUtils.pay();
    }

    /********
     * 支付结果回调h5
     * @param orderPayCode
     */
    public void postOrderPayResult(int orderPayCode) {
        // Posted, so it can be called from any thread. The page receives the code as a quoted
        // string, for example '1'.
        webView.post(() -> sendOrderPayResult(orderPayCode));
    }

    private void sendOrderPayResult(int orderPayCode) {
        LogUtils.log("sendInfoToJs", "sendInfoToJs-orderPayWithAppCallback-name=" + orderPayCode);
        webView.loadUrl("javascript:orderPayWithAppCallback('" + orderPayCode + "')");
    }

    /********
     * 分享结果回调h5
     * @param shareResult
     */
    public void postShareResult(int shareResult) {
        // The code is 1 for a successful share, and 2 for an error or a cancel.
        webView.post(() -> sendShareResult(shareResult));
    }

    private void sendShareResult(int shareResult) {
        webView.loadUrl("javascript:shareWithAppCallback('" + shareResult + "')");
    }

    /********
     * 直播视频结束回调h5
     */
    public void postAliveVideoEnd() {
        LogUtils.log("Live", "aliveVideoEnd");

        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:aliveVideoEndCallback()");
            }
        });
    }


    /********
     * 微信登录
     */
    public void postWxLoginResult(String wxJson) {
        // Passes the serialized user-info map from authListener unchanged.
        LogUtils.log("weixin", "wxLoginCallback:" + wxJson);

        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:wxLoginCallback('" + wxJson + "')");
            }
        });
    }

    /********
     * 扫码结果
     */
    public void postQrCodeResult(String code, String type) {

        // Joins the request type saved by getQRCode with the scanner's code and scan type into one
        // JSON string.
        Map map = new HashMap();
        map.put("type", qrScanType);
        map.put("code", code);
        map.put("scanType", type);
        String data = JsonUtils.toJson(map);
        LogUtils.log("getQRCodeCallback", data);

        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:getQRCodeCallback('" + data + "')");

            }
        });
    }

    /********
     * 保存图片结果
     */
    public void postSaveImageResult(String result) {
        LogUtils.log("saveImageCallback", result);
        // Chooses the reply by the type saved when the save began: 0 sends the bare result, and
        // any other type sends {"result", "type"} to saveImage2Callback.
        if (saveImageType == 0) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:saveImageCallback('" + result + "')");
                }
            });
        } else {
            Map map = new HashMap();
            map.put("result", result);
            map.put("type", saveImageType);
            String data = JsonUtils.toJson(map);

            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:saveImage2Callback('" + data + "')");
                }
            });
        }
    }


    /********
     * 提交orderId
     */
    public void postSubmitOrderId(String orderId) {

        // Carries the same payload as the order bar's confirm button, but goes to
        // submitOrderIdCallback.
        Map map = new HashMap();
        map.put("orderId", orderId);
        map.put("tmpId", "");
        String data = JsonUtils.toJson(map);
        LogUtils.log("submitOrderId", data);

        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:submitOrderIdCallback('"+data+"')");
            }
        });
    }

    /*
     * 回调第三方页面跳转结果
     * 1：成功，0：失败
     *
     * */
    public void postJumpResult(String result) {

        // The result is '1' or '0', as set in jumpThirdAppData.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:jumpThirdAppCallback('" + result + "')");
            }
        });
    }


    /********
     * 应用回到前台
     */
    public void postAppForeground() {
        // Called from onResume, so it fires on every return to this page, not only when the whole
        // app returns to the foreground.
        LogUtils.log("appGoForeground", "appGoForegroundCallback");

        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:appGoForegroundCallback()");
            }
        });
    }


    /********
     * 应用进入后台
     */
    public void postAppBackground() {
        LogUtils.log("appGoBackground", "appGoBackgroundCallback");

        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:appGoBackgroundCallback()");

            }
        });
    }

    /********
     * 幸运视频播放结束
     */
    public void postLuckyVideoFinished() {
        // Sent when VideoActivity finishes with RESULT_LUCKY_PLAYED.
        LogUtils.log("playLanckyVideoCallback", "播放完成");

        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:playLanckyVideoCallback()");

            }
        });
    }

    /********
     * 普通播放视频关闭
     */
    public void postVideoClosed() {
        // Sent when VideoActivity finishes with RESULT_LEFT.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:playVideoCallback()");

            }
        });
    }

    /**
     * Each report has source "2", the action name, and the message under the key "reson". The page
     * receives it through saveExceptionCallback.
     */
    public void postSaveException(String actionName, String message) {
        Map map = new HashMap();
        map.put("source", "2");
        map.put("actionName", actionName);
        map.put("reson", message);


        String data = JsonUtils.toJson(map);
        LogUtils.log("saveExceptionCallback", data);


        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:saveExceptionCallback('" + data + "')");

            }
        });
    }

    /**
     * Runs downloadImage on the AsyncTask worker thread. The result reaches the page through
     * postSaveImageResult, which posts to the WebView, so no onPostExecute is needed.
     */
    class SaveImageTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            return downloadInBackground(params);
        }

        protected Void downloadInBackground(String... params) {
            downloadImage(params[0]);
            return null;
        }

    }

    /*
     * 分享链接信息到微信
     * */
    private void shareLinkToWeChat(SHARE_MEDIA shareType) {
        // The friend share also sets a description, and the moments share leaves it out. Both use
        // the page's imgUrl as a remote thumbnail and report through shareListener. Any other
        // platform value does nothing.
        if (shareType == SHARE_MEDIA.WEIXIN) {
            //微信
            UMImage thumb = new UMImage(this, shareModel.getImgUrl());//网络图片
            UMWeb web = new UMWeb(shareModel.getLink());//链接地址
            web.setThumb(thumb);  //缩略图
            web.setDescription(shareModel.getDesc());//描述
            web.setTitle(shareModel.getGroupTitle());//标题
            new ShareAction(this)
                    .withMedia(web)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(shareListener)
                    .share();

        } else if (shareType == SHARE_MEDIA.WEIXIN_CIRCLE) {
            //微信朋友圈
            UMImage thumb = new UMImage(this, shareModel.getImgUrl());//网络图片
            UMWeb web = new UMWeb(shareModel.getLink());//链接地址
            web.setThumb(thumb);  //缩略图
            web.setTitle(shareModel.getGroupTitle());//标题

            new ShareAction(this)
                    .withMedia(web)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(shareListener)
                    .share();
        }
    }

    /*
     * 分享二维码到微信
     * */
    private void shareQrToWeChat(SHARE_MEDIA shareType) {
        // QRView builds an image from the img url and link and hands back a file. The share starts
        // only when onComplete fires, and the image also serves as its own thumbnail.
        QRView qrView = new QRView(context, shareModel.getImgUrl(), shareModel.getLink());
        qrView.setOnCompleteListener(new QRView.OnFileCompleteListener() {
            @Override
            public void onComplete(File file) {
                UMImage image = new UMImage(context, file);
                image.setThumb(image);
                new ShareAction((Activity) context).withText("hello").setPlatform(shareType)
                        .withMedia(image).setCallback(shareListener).share();
            }
        });

    }

    /*
     * Base64字符串图片分享到微信
     * */
    private void shareBase64Image(SHARE_MEDIA shareType) {
        try {
            // imgUrl must be a data URI such as "data:image/png;base64,<data>", and split(",")[1]
            // takes the text after the comma. A string with no comma throws
            // ArrayIndexOutOfBoundsException, which is caught below and reported.
            byte[] decode = Base64.decode(shareModel.getImgUrl().split(",")[1], Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);

            Matrix matrix = new Matrix();

            // An identity Matrix over the full bounds keeps the same size and pixels; the
            // thumbnail is made the same way from shareBitmap.
            Bitmap shareBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            UMImage image = new UMImage(context, shareBitmap);
            Bitmap thumbBitmap = Bitmap.createBitmap(shareBitmap, 0, 0, shareBitmap.getWidth(), shareBitmap.getHeight(), matrix, true);
            image.setThumb(new UMImage(context, thumbBitmap));
            new ShareAction((Activity) context).withText("hello").setPlatform(shareType)
                    .withMedia(image).setCallback(shareListener).share();
            LogUtils.log("ShareBase64", "success");
        } catch (Exception e) {
            LogUtils.log("ShareBase64", "error");
            e.printStackTrace();
            postSaveException("ShareBase64", e.getMessage());
        }
    }


    private void startLiveCamera() {
        // Every setting is fixed: bitrate from 500 to 800 starting at 600, 30 fps, and
        // liveStreamUrl as the push target.
        LiveCameraActivity.Builder builder = new LiveCameraActivity.Builder()
                .initialBitrate(600)
                .orientation(1)
                .offsetX(14)
                .offsetY(14)
                .flashMode(1)
                .streamUrl(liveStreamUrl)
                .mode(1)
                .pushInBackground(false)
                .extraInfo("")
                .minBitrate(500)
                .maxBitrate(800)
                .frameRate(30)
                .fpsMode(1);


        LiveCameraActivity.start(context, builder);
    }

    /**
     * Runs on the SaveImageTask thread. It fetches the URL with a 6-second connect timeout and no
     * cache, decodes the body, and saves it under the app's external Download/<app name> folder.
     * Any exception, such as a bad URL or a network failure, reports '0' with the message; success
     * is reported by saveBitmapToGallery.
     */
    public Bitmap downloadImage(String imageUrl) {
        Bitmap bitmap = null;
        try {


            URL url = new URL(imageUrl);

            // 根据url获取HttpURLConnection对象
            HttpURLConnection hc = (HttpURLConnection) url
                    .openConnection();
            hc.setConnectTimeout(6000);
            hc.setDoInput(true);

            hc.setUseCaches(false);

            // 获得服务器返回的输入流
            try (InputStream in = hc.getInputStream()) {
                // decodeStream returns null for data that is not an image. saveBitmapToGallery
                // then fails at compress and reports '0' itself.
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                // The try-with-resources closes the stream before this finally runs, so the
                // connection is dropped even when decoding throws.
                hc.disconnect();
            }
            saveBitmapToGallery(bitmap, getDownloadDir(getResources().getString(R.string.app_name)));

        } catch (Exception e) {
            e.printStackTrace();
            postSaveImageResult("0");
            postSaveException("GetImageInputStream", e.getMessage());

        }
        return bitmap;
    }


    /**********************
     *  保存base64图片
     */
    private void saveImageBase64(String picContent) {
        LogUtils.log("saveImageBase64", picContent);
        try {
            // Same data-URI rule as shareBase64Image: the base64 text after the comma is decoded,
            // and no comma or bad base64 reports '0'.
            byte[] decode = Base64.decode(picContent.split(",")[1], Base64.DEFAULT);

            Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            saveBitmapToGallery(bitmap, getDownloadDir(getResources().getString(R.string.app_name)));

        } catch (Exception e) {
            e.printStackTrace();
            postSaveImageResult("0");
            postSaveException("saveImageBase64", e.getMessage());

        }

    }


    /**
     * 保存bitmap到图库
     */
    public void saveBitmapToGallery(Bitmap bitmap, String storeFolder) {


        // mkdir creates only the last level and its result is not checked, so a folder that cannot
        // be made shows up as a failure when the file is written.
        File folder = new File(storeFolder);
        if (!folder.exists()) {
            folder.mkdir();
        }
        File file;
        try {

            // Names are millisecond timestamps plus ".jpg".
            String fileName = System.currentTimeMillis() + ".jpg";
            file = new File(folder, fileName);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // Writes JPEG at quality 100. The stream closes before the file is added to
                // MediaStore and scanned.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }


            // insertImage adds a copy to the system image store, and the scan broadcast asks the
            // media scanner to index the saved file as well. Both happen before '1' is reported.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file));
            context.sendBroadcast(intent);


            postSaveImageResult("1");
        } catch (Exception e) {
            e.printStackTrace();
            postSaveImageResult("0");
            postSaveException("SavaImage", e.getMessage());

        }


    }

    private static String getDownloadDir(String appName) {
        String base;
        // Returns <external files dir>/Download/<appName> when external storage is mounted, and an
        // empty string otherwise.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            base = APPAplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            base += File.separator + appName;
        } else {
            base = "";
        }
        return base;
    }

    /*
     * 扫码
     * */
    private void openQrScanner() {
        // Starts the scanner only when CameraUtils reports the camera usable. Otherwise a long
        // toast asks for camera permission, and no getQRCodeCallback follows.
        if (CameraUtils.isCameraAvailable()) {
            Intent scanIntent = new Intent(WebGpslActivity.this, CaptureActivity.class);
            startActivityForResult(scanIntent, REQUEST_SCAN);

        } else {
            Toast.makeText(context, "请打开此应用的摄像头权限！", Toast.LENGTH_LONG).show();
        }

    }

    /*
     * 设置状态栏是否全屏
     * */
    private void setFullScreen(boolean isFullScreen) {

        // FLAG_FULLSCREEN is set with |= or cleared with &= ~, which keeps the other window flags;
        // setAttributes then applies the change.
        if (isFullScreen) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);

        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);

        }
    }

    /*
     * 设置状态栏颜色
     * */
    private void setStatusBarColor(String barColor, boolean isDark) {

        try {


            // A non-empty barColor is passed to ImmersionBar as the color, and an empty one leaves
            // it out. Any exception from the library is only logged.
            if (barColor.length() > 0) {
                Log.e("getIntentData", "getIntentData-showNav=" + showNav);
                Log.e("getIntentData", "getIntentData-openThirdPage=" + openThirdPage);
                Log.e("getIntentData", "getIntentData-showBack=" + showBack);


                ImmersionBar.with(this).a(barColor).d(isDark, 0.2F).i(false).j(false).k(false).f();
            } else {
                ImmersionBar.with(this).d(isDark, 0.2F).i(false).j(false).k(false).f();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("setBarColor", e.getMessage());
        }

    }


    /*
     * 打开淘宝
     * */
    private void openTaobao(String jsonParams) {
        // A non-empty pid wins over url: it opens the detail page with the pid set in the Taoke
        // params, otherwise url opens the link directly. Having neither key, or bad JSON, shows a
        // toast, and bad JSON is also reported to saveExceptionCallback.
        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            if (jsonObject.has("pid") && jsonObject.getString("pid").length() > 0) {
                //分佣打开
                openTaobaoPid(jsonObject.getString("pid"));

            } else if (jsonObject.has("url")) {
                //普通打开

                openTaobaoUrl(jsonObject.getString("url"));

            } else {
                //异常
                runOnUiThread(() -> showTaobaoParamInvalid());
            }


        } catch (Exception e) {
            runOnUiThread(() -> showTaobaoParamException());
            e.printStackTrace();
            postSaveException("openAlibc2", e.getMessage());
        }

    }

    private void showTaobaoParamInvalid() {
        ToastUtils.show(context, "打开淘宝参数异常！", 2000);


    }

    private void showTaobaoParamException() {
        ToastUtils.show(context, "打开淘宝参数异常！", 2000);


    }

    /********
     * 打开普通商品连接
     * @param url
     */
    private void openTaobaoUrl(String url) {
        openTaobaoByUrl(url);

    }


    /***********
     * 打开带分佣商品连接
     * @param pid
     */
    private void openTaobaoPid(String pid) {
        openTaobaoDetail(pid);

    }


    /**********
     * 根据url打开商品详情
     * @param url
     */
    private void openTaobaoByUrl(String url) {

        // Opens natively in the client app and falls back to an H5 page when the native open
        // fails. The Taoke params are empty here, and the trade results are only logged, so the
        // page gets no callback.
        AlibcShowParams alibcShowParams = new AlibcShowParams();
        alibcShowParams.setOpenType(OpenType.Native);
        alibcShowParams.setClientType("taobao");
        alibcShowParams.setBackUrl("");
        alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");

        Map<String, String> trackParams = new HashMap<>();
        trackParams.put("isv_code", "appisvcode");
        try {
            AlibcTrade.openByUrl(WebGpslActivity.this, "", url
                    , null, new WebViewClient(),
                    new android.webkit.WebChromeClient(), alibcShowParams, alibcTaokeParams,
                    trackParams, new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult tradeResult) {
                            LogUtils.log("openTaobaoByUrl", "success");
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            LogUtils.log("openTaobaoByUrl", code + "=" + msg);
                        }
                    });
        } catch (Exception e) {
            runOnUiThread(() -> showTaobaoUrlOpenError());
            e.printStackTrace();
            postSaveException("openAlibc2", e.getMessage());
        }

    }

    private void showTaobaoUrlOpenError() {
        ToastUtils.show(context, "打开淘宝异常,请重新启动晨光社！", 2000);
    }


    /*********
     *根据pid打开商品详情
     * @param pid
     */
    private void openTaobaoDetail(String pid) {

        // Same display options as openTaobaoByUrl, but it opens by the biz code "detail" with an
        // AlibcDetailPage and sets pid on the Taoke params.
        AlibcShowParams alibcShowParams = new AlibcShowParams();
        alibcShowParams.setOpenType(OpenType.Native);
        alibcShowParams.setClientType("taobao");
        alibcShowParams.setBackUrl("");
        alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");
        alibcTaokeParams.setPid(pid);
        Map<String, String> trackParams = new HashMap<>();
        trackParams.put("isv_code", "appisvcode");
        try {
            AlibcTrade.openByBizCode(WebGpslActivity.this, new AlibcDetailPage("Detail")
                    , null, new WebViewClient(),
                    new android.webkit.WebChromeClient(), "detail", alibcShowParams, alibcTaokeParams,
                    trackParams, new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult tradeResult) {
                            LogUtils.log("openTaobaoDetail", "success");
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            LogUtils.log("openTaobaoDetail", code + "=" + msg);
                        }
                    });
        } catch (Exception e) {
            runOnUiThread(() -> showTaobaoDetailOpenError());
            e.printStackTrace();
            postSaveException("openAlibc2", e.getMessage());
        }

    }

    private void showTaobaoDetailOpenError() {
        ToastUtils.show(context, "打开淘宝异常,请重新启动晨光社！", 2000);

    }

    /**
     * 阿里百川接入
     */
    private void startAliLogin() {
        LogUtils.log("aliLogin", "aliLogin1-start");
        LoginService service = MemberSDK.getService(LoginService.class);
        // With no LoginService from the member SDK nothing happens. A failed login is only logged.
        if (service != null) {
            // 调起手淘登录界面，并将登录结果通过callback回传
            service.auth(WebGpslActivity.this, new LoginCallback() {
                @Override
                public void onSuccess(Session session) {
                    onTaobaoLoginResult(true, service, session);
                }

                @Override
                public void onFailure(int code, String msg) {
                    LogUtils.log("aliLogin", code + "=" + msg);
                }
            });

        }


    }


    /**
     * Sends nick, avatarUrl, openId and openSid only when the session is non-null and still valid.
     * resultState false blanks those fields, and the top token fields are always empty.
     */
    public void onTaobaoLoginResult(boolean resultState, LoginService service, Session session) {
        // resultState为true，表示登录成功
        // session 里包含当前登录用户的信息
        if (session != null && service.checkSessionValid()) {
            LogUtils.log("getTBLoginInfoCallback", "授权成功");
            Map map = new HashMap();
            map.put("nick", resultState ? session.nick : "");
            map.put("avatarUrl", resultState ? session.avatarUrl : "");
            map.put("openId", resultState ? session.openId : "");
            map.put("openSid", resultState ? session.openSid : "");
            map.put("topAccessToken", "");
            map.put("topAuthCode", "");
            String data = JsonUtils.toJson(map);
            // The callback is posted 1000 ms after the login result rather than at once.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:getTBLoginInfoCallback('"+data+"')");

                }
            }, 1000);


        } else {

            LogUtils.log("getTBLoginInfoCallback", "Session无效或为null");
        }

    }


    /************
     * 调起微信小程序
     * @param userName
     * @param path
     */
    private void openMiniProgram(String userName, String path, int type) {
        try {
            MiniProgramUtils.open(context, userName, path, type);

        } catch (Exception e) {
            e.printStackTrace();
            postSaveException("openMiniPro", e.getMessage());
        }

    }


    @Override
    /*处理返回键：网页可后退时后退，不能后退时关闭页面*/
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is always consumed. Pages under the openapi or mclient payment hosts go
        // back two entries with goBackOrForward(-2), other pages go back one. Without any history
        // finish() runs first, and the goBack that follows has nothing to undo.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!webView.canGoBack()) {
                finish();

            }
            LogUtils.log("backcurrentUrl=======", webView.getUrl() + " ");
            if (webView.getUrl() != null && (webView.getUrl().contains("https://openapi.alipay.com/")||webView.getUrl().contains("https://mclient.alipay.com/"))) {
                alipayRedirecting = false;

                webView.goBackOrForward(-2);

            } else {
                webView.goBack();

            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CallbackContext and shareApi see every result first, whatever its request code, before
        // this activity's own handling.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
        LogUtils.log("onActivityResult", requestCode + " " + resultCode);
        if (shareApi != null) {
            shareApi.onActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode) {


            case REQUEST_CONTACT:
                //请求联系人回调

                if (resultCode == Activity.RESULT_OK && data != null) {


                    Uri result = data.getData();


                    // ContactReader turns the picked URI into a map, which is sent as JSON to
                    // getContractCallback. A cancelled pick or null data sends nothing.
                    Map<String, Object> contact = ContactReader.getInstance().read(this, result);
                    if (webView != null)
                        webView.post(new Runnable() {
                            @Override
                            public void run() {

                                webView.loadUrl("javascript:getContractCallback('" + JsonUtils.toJson(contact) + "')");

                            }
                        });
                }
                break;
            case PictureConfig.CHOOSE_REQUEST:
                if (resultCode == RESULT_OK) {
                    List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);

                    Uri[] result = new Uri[images.size()];
                    for (int i = 0; i < images.size(); i++)
                        result[i] = Uri.fromFile(new File(images.get(i).getPath()));

                    if (fileCallbacks != null) {
                        fileCallbacks.onReceiveValue(result);
                        fileCallbacks = null;

                    } else if (fileCallback != null) {
                        fileCallback.onReceiveValue(result[0]);
                        fileCallback = null;
                    }

                } else if (resultCode == RESULT_CANCELED) {

                    if (fileCallbacks != null) {
                        fileCallbacks.onReceiveValue(new Uri[0]);
                        fileCallbacks = null;
                    } else if (fileCallback != null) {
                        fileCallback.onReceiveValue(null);
                        fileCallback = null;
                    }
                }
                break;
        }


        // Checked by result code across all request codes, and it assumes data carries extras
        // whenever RESULT_QR_SCAN arrives.
        if (resultCode == RESULT_QR_SCAN) {
            //二维码结果
            Bundle bundle = data.getExtras();
            postQrCodeResult(bundle.getString("qr_scan_result"), bundle.getString("type_scan_result"));
        } else if (resultCode == VideoActivity.RESULT_LUCKY_PLAYED) {
            //幸运视频结束
            postLuckyVideoFinished();
        } else if (resultCode == VideoActivity.RESULT_LEFT) {
            //普通视频关闭
            postVideoClosed();
        }


        // REQUEST_SCAN equals REQUEST_CAMERA, so a cancelled scan also answers any waiting file
        // callback with null.
        if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_SCAN) {

            if (resultCode == RESULT_OK) {


            } else if (resultCode == RESULT_CANCELED) {
                if (fileCallbacks != null) {
                    fileCallbacks.onReceiveValue(null);
                    fileCallbacks = null;
                } else if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                }

            }
        }
    }


    //分享面板点击回调
    private ShareBoardlistener shareBoardListener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA shareMedia) {
            // The board offers only WeChat friends and moments, so shareMedia is always one of the
            // two values shareLinkToWeChat handles.
            shareLinkToWeChat(shareMedia);
        }
    };

    //微信授权回调
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // The platform's user-info map is serialized as it is and sent as wxLoginCallback.
            postWxLoginResult(JsonUtils.toJson(map));
        }
        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        }
        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
        }
    };

    //分享结果
    UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // 1 means the share went through. Error and cancel both send 2, and onStart sends
            // nothing.
            postShareResult(1);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            postShareResult(2);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            postShareResult(2);
        }
    };

    /**
     * 动态申请权限,启动定位操作
     *
     * @param perms
     * @param requestCode
     */
    public void requestLocationPermission(String[] perms, int requestCode) {
        //  判断是否赋予权限
        this.requestCode = requestCode;
        // When every permission is already held, location starts at once only for the
        // two-permission request with code 1, and only the fine-location entry matches, so
        // startLocation runs once. Otherwise EasyPermissions asks with the rationale text and code
        // 1, and the answer arrives at onPermissionsGranted or onPermissionsDenied.
        if (EasyPermissions.hasPermissions(this, perms)) {
            Log.e("RequestPermission", "RequestLocationAndCallPermission-has");
            for (String singleName : perms) {
                Log.e("RequestPermission", "RequestLocationAndCallPermission-has-single-name=" + singleName);
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(singleName) && perms.length == 2 && requestCode == 1) {
                    startLocation(true);

                }
            }

        } else {
            //   请求权限
            Log.e("RequestPermission", "RequestLocationAndCallPermission-none");
            // Code 1 is fixed here, whatever requestCode argument was passed.
            EasyPermissions.requestPermissions(this, "需要获取您设备位置信息的使用权限", 1, perms);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passing the result to EasyPermissions is what triggers onPermissionsGranted and
        // onPermissionsDenied below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("RequestPermission", "RequestLocationAndCallPermission-has-all");
        //     将请求结果传递EasyPermission库处理
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        //    有权限
        Log.e("RequestPermission", "RequestLocationAndCallPermission-has-singleg");
        for (String singleName : perms) {
            Log.e("RequestPermission", "RequestLocationAndCallPermission-has-singleg-name=" + singleName);
            // perms holds only the granted permissions, so location starts only when both were
            // granted and the remembered code is 1. Granting coarse location alone starts nothing.
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(singleName) && perms.size() == 2 && this.requestCode == 1) {
                startLocation(true);

            }
        }


    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        Log.e("RequestPermission", "RequestLocationAndCallPermission-has-denied");
        // Denial only logs here, and the page gets no getUserLocationCallback.
        EasyPermissions.somePermissionPermanentlyDenied(this, perms);
    }
}
