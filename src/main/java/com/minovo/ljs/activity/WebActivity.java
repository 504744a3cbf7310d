/*
 * Hosts one web page in an X5 WebView and gives it a JavaScript bridge named "android" for native
 * services: contacts, location, QR scanning, sharing, payment, third-party login, clipboard,
 * saving images, video, live camera and opening other apps. Each bridge call parses the page's
 * JSON and does the native work, often after a runtime permission prompt or a child activity. It
 * then answers by loading a "javascript:xxxCallback(...)" URL on the UI thread. Launch options
 * arrive as intent extras, are read before the layout is built, and decide which header, back
 * button and order bar appear. Child activity results, SDK listeners and permission answers all
 * funnel into shared notify methods, and fields such as the upload callbacks, qrType, shareModel
 * and nowPayModel carry each request's state until its answer comes back.
 */
package com.minovo.ljs.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.os.Looper;
import android.os.Message;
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
import androidx.fragment.app.FragmentActivity;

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
import com.minovo.ljs.Ipay.wechat.WxPay;
import com.minovo.ljs.Ipay.wxpay.IPay;
import com.minovo.ljs.Ipay.wxpay.SecondaryPay;
import com.minovo.ljs.R;
import com.minovo.ljs.base.Base;
import com.minovo.ljs.config.AppConfig;
import com.minovo.ljs.file.FileUploadHelper;
import com.minovo.ljs.file.GalleryImageEngine;
import com.minovo.ljs.layout.LayoutParamsHelper;
import com.minovo.ljs.layout.ScreenAdapter;
import com.minovo.ljs.model.LiteAppModel;
import com.minovo.ljs.model.NowPayModel;
import com.minovo.ljs.model.OpenudeskModel;
import com.minovo.ljs.model.ShareModel;
import com.minovo.ljs.model.ThirdAppModel;
import com.minovo.ljs.model.VideoModel;
import com.minovo.ljs.permission.PermissionCallback;
import com.minovo.ljs.permission.PermissionRequester;
import com.minovo.ljs.udesk.UdeskHelper;
import com.minovo.ljs.util.AppUtil;
import com.minovo.ljs.util.DeviceUtil;
import com.minovo.ljs.util.JsonUtil;
import com.minovo.ljs.util.LogUtil;
import com.minovo.ljs.util.MiniProgramUtil;
import com.minovo.ljs.util.NetworkUtil;
import com.minovo.ljs.util.PreferenceUtil;
import com.minovo.ljs.util.ToastUtil;
import com.minovo.ljs.view.HeaderView;
import com.minovo.ljs.view.QRView;
import com.pingplusplus.android.Pingpp;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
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

/**
 * Implements AMapLocationListener so onLocationChanged receives the single fix started by
 * startLocation, and EasyPermissions callbacks so the location permission answer comes back to
 * this activity.
 */
public class WebActivity extends Base implements AMapLocationListener, EasyPermissions.PermissionCallbacks {
    /**
     * Created in createContentView; every notify method posts to it, so none of them may run
     * before onCreate has built the layout.
     */
    WebView webView;
    /**
     * Opaque light grey that setTransparentStatusBar paints behind the status bar.
     */
    private static final int STATUS_BAR_COLOR = 0xFFCCCCCC; // 状态栏颜色
    /**
     * Request code tested in onActivityResult; a RESULT_OK carrying data under it is parsed by
     * FileUploadHelper and handed to whichever upload callback is pending.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 12420;
    private static final int CAPTURE_REQUEST_CODE = 12422;

    /**
     * Same value, 12422, as CAPTURE_REQUEST_CODE, so when the scanner started by openScanner
     * returns RESULT_CANCELED, the capture-cancel block in onActivityResult also runs and answers
     * any pending upload callback with null.
     */
    private static final int SCAN_REQUEST_CODE = 12422;
    /**
     * The scanner reports a decoded code with this result code rather than RESULT_OK, and
     * onActivityResult checks it without looking at the request code.
     */
    private static final int QR_SCAN_RESULT_CODE = 0xa1;
    HeaderView headerView;
    /**
     * Set from the page by setSelImgCount through Integer.parseInt, so a non-numeric string throws
     * inside that bridge call.
     */
    private int selectedImageCount = 1;
    private RelativeLayout rootLayout;
    /**
     * The three view flags below are read from intent extras in parseIntentData and are fixed once
     * createContentView has run; getOrderBarInfo can later set showOrderBar, but then it only
     * changes the extra passed to pages opened through openThirdPage.
     */
    private boolean showOrderBar = false;
    private boolean showNav = false;
    private boolean showBack = false;
    /**
     * True when the opener passed showNav=1 to openThirdPage; gives this page an untitled header
     * whose back button walks the page history first.
     */
    boolean openThirdPage = false;
    /**
     * Built lazily by startLocation and destroyed and set back to null in onLocationChanged, so
     * every location request works with a fresh client.
     */
    private AMapLocationClient locationClient = null;
    /**
     * Page address from the "url" extra; onCreate finishes the activity when it is empty, so
     * initWebSettings can call contains on it without a null check.
     */
    String url;
    /**
     * Pending file chooser answer: the single-Uri form is set by openFileChooser, the array form
     * below by onShowFileChooser. Whoever answers clears the field to null so a later result
     * cannot reach an old chooser.
     */
    ValueCallback<Uri> uploadCallback;
    ValueCallback<Uri[]> uploadCallbackArray;
    /**
     * 0 makes notifySaveImageResult send the bare "1"/"0" string; any other value wraps the result
     * and this type together in JSON.
     */
    int imageCallbackType = 0;
    /**
     * Scan tag the page passed to getQRCode; stored when camera permission is granted and echoed
     * back as "type" by notifyQRCodeResult.
     */
    String qrType = "";
    /**
     * Last order parsed by orderPayWithApp; notifyPayResult reads its object id.
     */
    NowPayModel nowPayModel;
    //直播视频路径
    private String liveStreamUrl = "rtmp://video-center.alivecdn.com/AppName/StreamName?vhost=push-demo.example";
    /**
     * Static, so the value is shared by every WebActivity instance; shouldOverrideUrlLoading and
     * onKeyDown set it to false.
     */
    static boolean returningFromAlipay;


    String lastUrl;


    /**
     * Remembered by requestLocationPermission so onPermissionsGranted can tell the location
     * request (code 1) apart from any other.
     */
    private int permissionRequestCode;
    /**
     * Obtained on the first wxLogin; onActivityResult forwards results to it only after that,
     * while it is non-null.
     */
    private UMShareAPI umShareApi;
    private UMWXHandler wxHandler;

    class JsBridge {
        private PermissionRequester<String> contactPermission;
        private PermissionRequester<String> cameraPermission;
        private PermissionRequester<String> storagePermission;
        private PermissionRequester<String> galleryPermission;

        /**
         * Called from initWebSettings before the bridge is added to the WebView; each requester
         * wraps one permission and passes the string given to request() on to its grant handler.
         */
        public void initPermissions(FragmentActivity activity) {
            initContactPermission(activity);
            initCameraPermission(activity);
            initStoragePermission(activity);
            initGalleryPermission(activity);
        }

        @JavascriptInterface
        public void goBack(String data) {
            LogUtil.debug("goBack", "goBack-data="+data);
            try{
                JSONObject jsonObject=new JSONObject(data);
                if(jsonObject.has("closePage")&&jsonObject.getInt("closePage")==1){
                    webView.post(()->this.finishActivity());

                }
                else{
                    webView.post(()->this.goBackInWebView());
                }
            }catch (Exception e){
                reportException("goBack", e.getMessage());
            }

        }
        private void finishActivity() {
            finish();
        }
        private void goBackInWebView() {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
        /**
         * On grant, queries the phone-number rows sorted by display name and sends them to
         * getContractCallback. A null cursor, an exception while posting, or a denial each produce
         * one callback with an empty string, so the page cannot tell these cases apart.
         */
        private void initContactPermission(FragmentActivity activity) {
            contactPermission = PermissionRequester.create(activity, Manifest.permission.READ_CONTACTS, new PermissionCallback<String>() {
                @Override
                public void onPermissionGranted(String requestedData) {
                    try {

                        // The content query and every callback run inside this posted runnable, on
                        // the UI thread.
                        webView.post(() -> {
                            Uri uri = Uri.parse("content://com.android.contacts/data/phones");
                            // Columns are later read by position: index 0 is display_name and
                            // index 3 is data1, the phone number.
                            Cursor cursor = APPAplication.getInstance().getContentResolver().query(uri, new String[]{"display_name", "sort_key", "contact_id", "data1"}, null, null, "\"display_name\" COLLATE LOCALIZED ASC");
                            if (cursor != null) {
                                while (cursor.moveToNext()) {//移动到下一行
                                    String number = cursor.getString(3);
                                    String name = cursor.getString(0);
                                    Map<String, String> map = new HashMap<>();
                                    map.put("phone", number);
                                    map.put("realname", name);

                                    String json = JsonUtil.toJson(map);
                                    Log.e("PERMISSION", json + "");
                                    // One callback per row: with 200 phone rows the page receives
                                    // 200 separate getContractCallback calls, each holding one
                                    // {"phone","realname"} object, not a single list.
                                    webView.loadUrl("javascript:getContractCallback('" + json + "')");

                                }
                                cursor.close();
                            } else {
                                webView.loadUrl("javascript:getContractCallback('" + "" + "')");
                            }
                        });

                    } catch (Exception e) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:getContractCallback('" + "" + "')");
                            }
                        });
                    }
                }

                @Override
                public void onPermissionDenied() {
                    webView.loadUrl("javascript:getContractCallback('" + "" + "')");
                }
            });
        }
        @JavascriptInterface
        @SuppressLint("MissingPermission")
        public void callPhone(String msg){
            try {
                JSONObject mJsonObj = new JSONObject(msg);
                String phoneNum = mJsonObj.getString("phone");
                //开启拨号Activity And 传值
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ phoneNum));
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                APPAplication.getInstance().startActivity(callIntent);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @JavascriptInterface
        public void getUserLocation2() {
            LogUtil.debug("getUserLocation2", "webactivity-getUserLocation2");

            String perms[] = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            requestLocationPermission(perms,1);
        }
        @JavascriptInterface
        public void getContract() {
            contactPermission.request("");
        }

        @JavascriptInterface
        public void receivedMsg() {
            String msg = PreferenceUtil.getString(APPAplication.getInstance(), "msg_key", "");
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:getRemoteNotificationCallback('" + msg + "')");
                }
            });
        }
        @JavascriptInterface
        public void openHelper(String info){
            OpenudeskModel openudeskModel= JsonUtil.fromJson(info,OpenudeskModel.class);
            UdeskHelper.getInstance().open(openudeskModel);
        }
        @JavascriptInterface
        public void orderPayWithApp(String payModelData) {
            LogUtil.debug("orderPayWithApp====>", payModelData + "");
            nowPayModel = JsonUtil.fromJson(payModelData, NowPayModel.class);
            Log.e("orderPayWithApp", "orderPayWithApp-mNowPayModel=" + JsonUtil.toJson(nowPayModel));
            if (nowPayModel.getType() == 1) {
                startWxPay(nowPayModel);
            } else if (nowPayModel.getType() == 2) {
                startSecondaryPay(nowPayModel);
            } else if (nowPayModel.getType() == 13) {
                notifyPayResult(nowPayModel);

            }
        }

        /**
         * The data granted here is the scan tag from getQRCode; it is stored in qrType before
         * openScanner so notifyQRCodeResult can echo it. On denial the page gets
         * getQRCodeCallback() with no argument, and a toast asks the user to enable the camera.
         */
        private void initCameraPermission(FragmentActivity activity) {
            cameraPermission = PermissionRequester.create(activity, Manifest.permission.CAMERA, new PermissionCallback<String>() {
                @Override
                public void onPermissionGranted(String requestedData) {
                    qrType = requestedData;
                    openScanner();
                }

                @Override
                public void onPermissionDenied() {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:getQRCodeCallback()");
                        }
                    });
                    Toast.makeText(context, "请打开摄像头权限!", Toast.LENGTH_LONG).show();
                }
            });
        }
        @JavascriptInterface
        public void shareWithApp(String shareData) {
            shareModel = JsonUtil.fromJson(shareData, ShareModel.class);
            LogUtil.debug("shareWithApp", shareModel.toString());
            if (shareModel.getShareType() == 0) {
                // The ShareAction board is built inside a post because it creates views, which
                // needs the UI thread.
                webView.post(() -> new ShareAction(WebActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).setShareboardclickCallback(shareBoardListener).open());
            } else if (shareModel.getShareType() == 1) {
                if (shareModel.getShareMedia() == 0) {
                    shareWebLink(SHARE_MEDIA.WEIXIN);
                } else if (shareModel.getShareMedia() == 1) {
                    shareQRCode(SHARE_MEDIA.WEIXIN);
                } else if (shareModel.getShareMedia() == 2) {
                    shareBase64Image(SHARE_MEDIA.WEIXIN);
                }
            } else if (shareModel.getShareType() == 2) {
                if (shareModel.getShareMedia() == 0) {
                    shareWebLink(SHARE_MEDIA.WEIXIN_CIRCLE);
                } else if (shareModel.getShareMedia() == 1) {
                    shareQRCode(SHARE_MEDIA.WEIXIN_CIRCLE);
                } else if (shareModel.getShareMedia() == 2) {
                    shareBase64Image(SHARE_MEDIA.WEIXIN_CIRCLE);
                }
            }
        }

        @JavascriptInterface
        public void aliveVideoWithApp(String info) {
            LogUtil.debug("Live", "aliveVideoWithApp:" + info);
            openLiveCamera();
        }

        @JavascriptInterface
        public void wxLogin() {

            umShareApi = UMShareAPI.get(context);
            umShareApi.getPlatformInfo(WebActivity.this, SHARE_MEDIA.WEIXIN, authListener);

        }
        @JavascriptInterface
        public void getDeviceToken(){
            String deviceToken = PushAgent.getInstance(context).getRegistrationId();
            if(deviceToken.length()>0){
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:registerDeviceTokenCallback('" + deviceToken + "')");
                    }
                });
            }
        }
        /**
         * The data granted here is an image URL; ImageDownloadTask downloads it off the UI thread
         * and saves it under the app's download folder, then saveImageCallback reports "1" or "0".
         */
        private void initStoragePermission(FragmentActivity activity) {
            storagePermission = PermissionRequester.create(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback<String>() {
                @Override
                public void onPermissionGranted(String requestedData) {
                    new ImageDownloadTask().execute(new String[]{requestedData});
                }

                @Override
                public void onPermissionDenied() {
                    Toast.makeText(context, "保存图片需要您的存储空间写权限，请打开权限后再试", Toast.LENGTH_LONG).show();
                }
            });
        }

        /**
         * Guards the same permission as storagePermission, but the data is a base64 data URI,
         * which saveBase64Image decodes and saves on the thread that delivers the grant.
         */
        private void initGalleryPermission(FragmentActivity activity) {
            galleryPermission = PermissionRequester.create(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback<String>() {
                @Override
                public void onPermissionGranted(String data) {
                    saveBase64Image(data);
                }

                @Override
                public void onPermissionDenied() {
                    Toast.makeText(context, "保存图片需要您的存储空间写权限，请打开权限后再试", Toast.LENGTH_LONG).show();
                }
            });
        }

        @JavascriptInterface
        public void getQRCode(String type) {
            cameraPermission.request(type);
        }
        @JavascriptInterface
        public void showStatusBar(){
            LogUtil.debug("Javascript", "showStatusBar");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                 setFullscreen(false);
                }
            });
        }
        @JavascriptInterface
        public void setSelImgCount(String count) {
            selectedImageCount = Integer.parseInt(count);
        }

        @JavascriptInterface
        public void saveImage(String url) {
            storagePermission.request(url);
        }

        @JavascriptInterface
        public void saveImage2(String base64) {
            galleryPermission.request(base64);
        }

        @JavascriptInterface
        public void savePasteboard(String value) {
            try {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setPrimaryClip(ClipData.newPlainText("text", value));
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
                reportException("savePasteboard", e.getMessage());
            }

        }

        @JavascriptInterface
        public void openTaobaoPage(String data) {
            runOnUiThread(() -> openTaobaoInternal(data));
        }

        private void openTaobaoInternal(String data) {
            openTaobaoFromJson(data);
        }

        @JavascriptInterface
        public void jumpThirdAppData(String data) {
            LogUtil.debug("jumpThirdAppData", data);
            ThirdAppModel thirdAppModel = JsonUtil.fromJson(data, ThirdAppModel.class);
            if (thirdAppModel.getPackageId().length() > 0) {
                if (AppUtil.isInstalled(thirdAppModel.getPackageId())) {
                    try {
                        AppUtil.launch(context, thirdAppModel.getPackageId());
                        notifyJumpResult("1");
                    } catch (Exception e) {
                        notifyJumpResult("0");
                        reportException("jumpThirdAppData1", e.getMessage());
                    }
                } else {
                    notifyJumpResult("0");
                }

            } else {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri schemeUri = Uri.parse(thirdAppModel.getScheme());
                    intent.setData(schemeUri);
                    startActivity(intent);

                } catch (Exception e) {
                    notifyJumpResult("0");
                    reportException("jumpThirdAppData2", e.getMessage());
                }
            }
        }
        @JavascriptInterface
        public void getOrderBarInfo(String data){
            LogUtil.debug("getOrderBarInfo", data);
            showOrderBar=true;
        }

        @JavascriptInterface
        public void getOrderBarInfo(){
            LogUtil.debug("getOrderBarInfo", "asdasds");
            showOrderBar=true;
        }
        @JavascriptInterface
        public void openWXLiteApp(String data) {
            try{
                LiteAppModel liteAppModel= JsonUtil.fromJson(data,LiteAppModel.class);
                openMiniProgram(liteAppModel.getUserName(),liteAppModel.getPath(),liteAppModel.getType());
            } catch (Exception e){
                e.printStackTrace();
                reportException("openWXLiteApp",e.getMessage());
            }
        }

        @JavascriptInterface
        public void getPasteboard(String value) {
            try {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                String pbValue = "";
                if (cm.getText() != null) {
                    pbValue = cm.getText().toString();
                }
                Map<String, String> map = new HashMap<>();
                map.put("value", pbValue);
                String json = JsonUtil.toJson(map);
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:getPasteboardCallback('" + json + "')");
                    }
                });
            } catch (Exception e) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:getPasteboardCallback('')");
                    }
                });
                reportException("getPasteboard", e.getMessage());
            }

        }

        @JavascriptInterface
        public void playLanckyVideo(String data) {
            VideoModel videoModel = JsonUtil.fromJson(data, VideoModel.class);
            Intent intent = new Intent(WebActivity.this, VideoActivity.class);
            intent.putExtra("url", videoModel.getUrl());
            intent.putExtra("type", videoModel.getType());
            intent.putExtra("lucky", true);
            startActivityForResult(intent, 0);
        }

        @JavascriptInterface
        public void playVideo(String data) {
            try {
                JSONObject mJsonObj = new JSONObject(data);
                String url = mJsonObj.getString("url");
                Intent intent = new Intent(WebActivity.this, VideoActivity.class);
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
            startAliLogin();
        }

        @JavascriptInterface
        public void getAppInfo() {
            //应用版本名称
            //应用的版本号
            //手机设备名
            //手机设备唯一识别号
            //手机ip
            //手机号码
            Map<String, Object> map = new HashMap<>();
            map.put("version", "1.1.23");
            map.put("versionCode", 1123);
            map.put("deviceModel", DeviceUtil.getDeviceModel());
            map.put("imei", DeviceUtil.getImei(context));
            map.put("ip", NetworkUtil.getIpAddress(context));
            map.put("phone", DeviceUtil.getPhoneNumber(context));
            map.put("netType", NetworkUtil.getNetworkType(context));
            String json = JsonUtil.toJson(map);
            LogUtil.debug("getAppInfoCallback", json);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:getAppInfoCallback('" + json + "')");
                }
            });

        }
        @JavascriptInterface
        public void openThirdPage(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("url")) {
                    webView.post(()->this.openThirdPageInternal(data,jsonObject));
                }
            } catch (Exception e) {

            }
        }

        /**
         * Builds the intent for a new WebActivity on the UI thread. hideBack==1 removes the
         * child's floating back button; showNav==1 is passed as the openThirdPage extra so the
         * child shows an untitled header, while the showNav extra itself is always false. The
         * current showOrderBar value is handed on to the child.
         */
        private void openThirdPageInternal(String info,JSONObject jsonObject) {
            try {
                LogUtil.debug("openThirdPage", "openThirdPage=data=" + info);
                String url = jsonObject.getString("url");
                if (url != null) {
                    if (url.length() > 0) {
                        // 相对路径补全为完整地址
                        if (!url.contains(AppConfig.HTTP_PREFIX)) {
                            // A URL without AppConfig.HTTP_PREFIX is treated as relative: its
                            // first character is dropped and the rest appended to BASE_URL, so
                            // "/shop/list" becomes BASE_URL + "shop/list".
                            url = AppConfig.BASE_URL + url.substring(1, url.length());
                        }
                    }
                }

                Intent intent = new Intent();
                intent.setClass(context, WebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("showOrderBar", showOrderBar);
                boolean showBack = true;
                //showBack
                if (jsonObject.has("hideBack") && jsonObject.getInt("hideBack") == 1) {
                    showBack = false;
                }
                intent.putExtra("openThirdPage", jsonObject.has("showNav") && jsonObject.getInt("showNav") == 1);
                intent.putExtra("showNav", false);
                intent.putExtra("showBack", showBack);
                startActivity(intent);
            } catch (Exception e) {
                reportException("openThirdPage", e.getMessage());
            }
        }

        @JavascriptInterface
        public void setStarusBarColor(String color) {
            LogUtil.debug("Javascript", "setStarusBarColor:" + color);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  setStatusBar(color, true);
                }
            });
        }

        @JavascriptInterface
        public void saveStore(String data) {
            try {
                JSONObject mJsonObj = new JSONObject(data);
                String key = mJsonObj.getString("key");
                PreferenceUtil.putString(APPAplication.getInstance(), key, data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void getStore(String data) {
            try {
                JSONObject mJsonObj = new JSONObject(data);
                String key = mJsonObj.getString("key");
                String msg = PreferenceUtil.getString(APPAplication.getInstance(), key, "");
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:getStoreCallback('" + msg + "')");
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set by shareWithApp and read later by the share board listener, shareWebLink, shareQRCode
     * and shareBase64Image.
     */
    private ShareModel shareModel;
    /**
     * Whichever platform the user taps on the board, the share goes out as a web link.
     */
    private ShareBoardlistener shareBoardListener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            shareWebLink(share_media);
        }
    };

    /**
     * Success reports 1 to shareWithAppCallback; error and cancel both report 0, and onStart sends
     * nothing.
     */
    UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            notifyShareResult(1);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            notifyShareResult(0);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            notifyShareResult(0);
        }
    };

    /**
     * Completion sends the platform's data map as JSON; error and cancel both send an empty string
     * to wxLoginCallback.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> data) {
            notifyWxLogin(JsonUtil.toJson(data));
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
            notifyWxLogin("");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int action) {
            notifyWxLogin("");
        }
    };

    /**
     * Both chooser entry points store the page's callback and open the single-image picker, whose
     * result arrives in onActivityResult under PictureConfig.CHOOSE_REQUEST. Returning true tells
     * the WebView the callback will be answered later.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        // 网页选择文件时打开相册
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadCallbackArray = filePathCallback;
            openImagePicker();
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            uploadCallback = uploadFile;
            openImagePicker();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        parseIntentData();
        if (isFinishing()) {
            return;
        }
        View contentView = createContentView();//创建一个view
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        setContentView(contentView);
    }

    /**
     * Missing boolean extras read as false; an empty or absent url finishes the activity instead.
     */
    private void parseIntentData() {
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
     * Static helper for any activity on API 21 and above: clears translucent status, draws the bar
     * in STATUS_BAR_COLOR, and sets fitsSystemWindows false on the content's first child so it no
     * longer pads itself for system bars. Below API 21 nothing changes.
     */
    public static void setTransparentStatusBar(Activity activity){
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(STATUS_BAR_COLOR);
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            ViewGroup mContentView = window.findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                ViewCompat.setFitsSystemWindows(mChildView, false);
                ViewCompat.requestApplyInsets(mChildView);
            }
        }
    }
    /**
     * Builds a root RelativeLayout holding a vertical LinearLayout with, in order, an optional
     * header, the WebView, and, when showOrderBar is set, the notice bar and the order-number
     * input row. A floating back image may be added on top of it in the root. Sizes go through
     * ScreenAdapter.scale.
     */
    private View createContentView() {

        rootLayout = new RelativeLayout(context);
        rootLayout.setBackgroundColor(Color.WHITE);

        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        getResources().getDimensionPixelSize(resourceId);

        final LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(Color.RED);

        rootLayout.addView(mainLayout, LayoutParamsHelper.relativeParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // showNav takes precedence over openThirdPage: showNav gives a titled header whose back
        // button finishes the activity, while openThirdPage gives an untitled one whose back
        // button walks history first.
        if (showNav) {
            headerView = new HeaderView(context, "办卡送魔力", 0, 1, "icon_back.png", "");
            mainLayout.addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenAdapter.scale(132)));
            headerView.setOnBackClickListener(new HeaderView.OnBackClickListener() {
                @Override
                public void onBackClick() {
                    finish();
                }
            });
        } else if (openThirdPage) {
            headerView = new HeaderView(context, "", 0, 1, "icon_back.png", "");
            mainLayout.addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenAdapter.scale(132)));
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
        // 创建WebView
        webView = new WebView(context);
        webView.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams webViewParams = LayoutParamsHelper.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Weight 1 lets the WebView take all height left after the header and order rows.
        webViewParams.weight = 1.0F;
        mainLayout.addView(webView, webViewParams);


        // 配置WebView
        initWebSettings();

        // The back image floats in the root RelativeLayout over the page and is pushed down by a
        // top margin, which is smaller when the order rows take space at the bottom.
        if (!showNav) {
            if (showBack) {
                ImageView ivBack = new ImageView(context);
                ivBack.setImageResource(R.drawable.img_back);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenAdapter.scale(190),
                        ScreenAdapter.scale(120));
                if (showOrderBar) {
                    params.setMargins(0, ScreenAdapter.scale(1200), 0, 0);
                } else {
                    params.setMargins(0, ScreenAdapter.scale(1400), 0, 0);
                }

                rootLayout.addView(ivBack, params);
                ivBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            finish();
                        }

                    }
                });
            }

        }


        // The notice bar and the input row below are always built but attached only when
        // showOrderBar is set; the close icon hides the bar with GONE for this page only.
        final LinearLayout lBar = new LinearLayout(context);
        lBar.setBackgroundColor(Color.BLACK);
        lBar.setOrientation(LinearLayout.HORIZONTAL);
        lBar.setPadding(ScreenAdapter.scale(20), ScreenAdapter.scale(10), ScreenAdapter.scale(20), ScreenAdapter.scale(10));
        if (showOrderBar) {
            mainLayout.addView(lBar, LayoutParamsHelper.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        ImageView iAlert = new ImageView(context);
        iAlert.setImageResource(R.drawable.img_notification);
        LinearLayout.LayoutParams iconParams = LayoutParamsHelper.linearParams(ScreenAdapter.scale(48), ScreenAdapter.scale(48));
        // The same params object is reused for the close icon further down, so both icons share
        // one size.
        lBar.addView(iAlert, iconParams);

        TextView tComment = new TextView(context);
        tComment.setText("  另一种填写方法：我的订单-待填订单号");
        tComment.setTextColor(Color.WHITE);
        tComment.setTextSize(ScreenAdapter.textSize(34));
        lBar.addView(tComment, LayoutParamsHelper.linearParams(ScreenAdapter.scale(944), ViewGroup.LayoutParams.WRAP_CONTENT));


        ImageView ivClose = new ImageView(context);
        ivClose.setImageResource(R.drawable.img_close);
        lBar.addView(ivClose, iconParams);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lBar.setVisibility(View.GONE);
            }
        });


        final LinearLayout top = new LinearLayout(context);
        top.setBackgroundColor(0xFFFF892F);

        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setPadding(ScreenAdapter.scale(20), ScreenAdapter.scale(20), ScreenAdapter.scale(20),
                ScreenAdapter.scale(20));


        EditText editText = new EditText(context);

        editText.setBackgroundResource(R.drawable.bt_shap2);
        editText.setPadding(ScreenAdapter.scale(40), ScreenAdapter.scale(20), ScreenAdapter.scale(40),
                ScreenAdapter.scale(20));
        editText.setHint("请输已付款订单号");
        editText.setHintTextColor(0xFFDEDEDE);
        editText.setTextSize(ScreenAdapter.textSize(47));
        editText.setSingleLine(true);
        top.addView(editText, LayoutParamsHelper.linearParams(ScreenAdapter.scale(860), ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView txtConfirm = new TextView(context);
        txtConfirm.setText("确认");
        txtConfirm.setTextColor(Color.WHITE);
        txtConfirm.setTextSize(ScreenAdapter.textSize(45));
        txtConfirm.setBackgroundResource(R.drawable.bt_shap);
        txtConfirm.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams confirmParams = LayoutParamsHelper.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        confirmParams.leftMargin = ScreenAdapter.scale(20);
        top.addView(txtConfirm, confirmParams);
        if (showOrderBar) {
            mainLayout.addView(top, LayoutParamsHelper.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Submits whatever was typed, including an empty string, to getTmpOrderIdCallback with an
        // empty tmpId; no validation happens here.
        txtConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyOrderIdSubmitted(editText.getText().toString());
            }
        });
        return rootLayout;

    }

    /**
     * Settings and the bridge are in place before loadUrl, so the first page can already call
     * window.android. The WebViewClient and download listener are set right after loadUrl is
     * issued, on the same thread.
     */
    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        // 启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        // Fixed at 100 so the system font size does not rescale page text.
        webSettings.setTextZoom(100);
        webSettings.setDatabaseEnabled(true);
        // Private app directory named "database", used below as the geolocation database path.
        String dir = this.getApplicationContext().getDir("database",
                Context.MODE_PRIVATE).getPath();
        // 启用地理定位
        webSettings.setGeolocationEnabled(true);
        // 设置定位的数据库路径
        webSettings.setGeolocationDatabasePath(dir);


        // 启用DOM存储API
        webSettings.setDomStorageEnabled(true);
        // Every load goes to the network instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 允许访问文件
        webSettings.setAllowFileAccess(true);
        // 开启 AppCache 功能
        webSettings.setAppCacheEnabled(true);

        // 启用数据库存储API
        webSettings.setDatabaseEnabled(true);

        //通过 webview 中 cookies 与 自己客户端的 cookie 同步。
        CookieSyncManager.createInstance(this);
        // Cookies are accepted, and on API 21 and above third-party cookies too, for this WebView.
        CookieManager cookieManager = CookieManager.getInstance();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        cookieManager.setAcceptCookie(true);
        CookieSyncManager.getInstance().sync();

        webView.setSaveEnabled(false);

        // Permission requesters are created before the bridge is exposed, so calls that use them
        // find them non-null.
        JsBridge jsBridge = new JsBridge();
        jsBridge.initPermissions(this);
        webView.addJavascriptInterface(jsBridge, "android");

        webView.setWebChromeClient(webChromeClient);
        LogUtil.debug("loadUrl",url);
        // Pages on AppConfig.REFERER_DOMAIN get a Referer header of AppConfig.REFERER_VALUE; the
        // extra header belongs to this one loadUrl call.
        if (url.contains(AppConfig.REFERER_DOMAIN)) {
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", AppConfig.REFERER_VALUE);
            LogUtil.debug("shouldOverrideUrlLoading","1111111111");
            webView.loadUrl(url, extraHeaders);
        } else {
            webView.loadUrl(url);
        }

        // 设置WebViewClient以处理第三方应用跳转
        webView.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url.contains("alipays://") || url.contains("mqqapi://")) {
                    returningFromAlipay=false;
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                    return true;
                }
                return false;
            }

        });
        // Download links are handed to the system through ACTION_VIEW instead of being downloaded
        // inside the WebView.
        webView.setDownloadListener(new com.tencent.smtt.sdk.DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    /**
     * Opens the gallery for a single image, with a camera option, no cropping and no GIFs; the
     * result returns under PictureConfig.CHOOSE_REQUEST.
     */
    final void openImagePicker() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .enableCrop(false)// 是否裁剪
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
        LogUtil.debug("webactivity-onresume", "webactivity-onresume");
        notifyAppForeground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        notifyAppBackground();
    }

    @Override
    protected void dispatchChange(String type, Object data) {
        if (type.equals("Alive_Video_End")) {
            notifyAliveVideoEnd();
        }
    }

    @Override
    protected String[] getEventNames() {
        return new String[]{"Alive_Video_End"};
    }

    /**
     * Builds the client and options only when none exists; since onLocationChanged destroys the
     * client, each request builds anew and isHighAccuracy takes effect. Options ask for a single
     * fix with address and no cached location. stopLocation before startLocation restarts any
     * request still running.
     */
    private void startLocation(boolean isHighAccuracy) {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            //初始化定位参数
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            //设置返回地址信息
            mLocationOption.setNeedAddress(true);
            locationClient.setLocationListener(this);
            // true selects Hight_Accuracy, false Battery_Saving; getUserLocation2's path always
            // passes true.
            AMapLocationClientOption.AMapLocationMode mode = isHighAccuracy ? AMapLocationClientOption.AMapLocationMode.Hight_Accuracy : AMapLocationClientOption.AMapLocationMode.Battery_Saving;
            mLocationOption.setLocationMode(mode);
            //设置只定位一次
            mLocationOption.setOnceLocation(true);
            mLocationOption.setOnceLocationLatest(true);
            mLocationOption.setLocationCacheEnable(false);
            //给定位客户端对象设置定位参数
            locationClient.setLocationOption(mLocationOption);
        }
        locationClient.stopLocation();
        //启动定位
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        locationClient.onDestroy();
        locationClient = null;
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                LogUtil.debug("onLocationChanged", amapLocation.toString());
                Map<String, Object> map = new HashMap<>();
                map.put("lng", amapLocation.getLongitude());
                map.put("lat", amapLocation.getLatitude());
                map.put("province", amapLocation.getProvince());
                map.put("city", amapLocation.getCity());
                map.put("district", amapLocation.getDistrict());
                map.put("address", amapLocation.getAddress());
                // desc repeats the address value.
                map.put("desc", amapLocation.getAddress());
                map.put("error", "");
                String json = JsonUtil.toJson(map);
                sendLocationToJs(json);
            } else {
                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息
                LogUtil.debug("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
                Map<String, Object> map = new HashMap<>();
                map.put("error", amapLocation.getErrorInfo());
                String json = JsonUtil.toJson(map);
                sendLocationToJs(json);
            }
        }
    }

    /**
     * Public so it can be called from any thread; the JavaScript call is posted to the WebView.
     */
    public void sendLocationToJs(String result) {
        LogUtil.debug("getUserLocationCallback2-webactivity", result);

        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:getUserLocationCallback2('" + result + "')");
            }
        });
    }

    /**
     * 微信支付
     */
    @SuppressLint({"HandlerLeak", "SimpleDateFormat"})
    private void startWxPay(NowPayModel nowPayModel) {
        // Passed to WxPay under "mHandler"; messages sent to it must carry a BaseResp in obj.
        // errCode 0 reports paid (1) to orderPayWithAppCallback and any other code reports 0.
        Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                BaseResp resp = (BaseResp) msg.obj; //得到微信返回的响应信息
                if (resp.errCode == 0) {
                    notifyOrderPaid(1);
                } else {
                    notifyOrderPaid(0);
                }
            }
        };

        // The cast needs Base's context field to be this activity.
        IPay mWxPay = new WxPay((WebActivity) context);
        Map<String, Object> map = new HashMap<>();
        map.put("mHandler", mHandler);
        map.put("data", nowPayModel.getPayInfo());
        mWxPay.setParams(map);
        mWxPay.pay();


    }

    /**
     * Answers payment type 13 by handing the order's object id to payCallback.
     */
    private void notifyPayResult(NowPayModel nowPayModel) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:payCallback('" + nowPayModel.getObject_id() + "')");
            }
        });
    }


    /**
     * 二次支付
     */
    private void startSecondaryPay(NowPayModel nowPayModel) {
        // Unlike startWxPay, no Handler is put in the params, so this method itself reports
        // nothing to the page.
        SecondaryPay mPay = new SecondaryPay(this);
        Map<String, Object> map = new HashMap<>();
        map.put("data", nowPayModel.getPayInfo());
        mPay.setParams(map);
        mPay.pay();
    }

    //------------------------------H5通知程序事件

    public void notifyOrderPaid(int type) {
        // Posts so callers on any thread can use it; type 1 means paid and 0 not paid, as sent by
        // startWxPay's handler and the payment branch of onActivityResult.
        webView.post(() -> this.callOrderPayJs(type));
    }


    private void callOrderPayJs(int type) {
        LogUtil.debug("sendInfoToJs", "sendInfoToJs-orderPayWithAppCallback-name=" + type);

        webView.loadUrl("javascript:orderPayWithAppCallback('" + type + "')");
    }

    /**
     * Posts so share SDK listeners on any thread can call it; 1 is success, 0 is error or cancel.
     */
    public void notifyShareResult(int type) {
        webView.post(() -> this.callShareJs(type));
    }

    private void callShareJs(int type) {
        webView.loadUrl("javascript:shareWithAppCallback('" + type + "')");
    }

    /**
     * Called when Base dispatches "Alive_Video_End"; the page receives the constant '1'.
     */
    public void notifyAliveVideoEnd() {
        LogUtil.debug("Live", "aliveVideoEnd");
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:aliveVideoCallback('" + 1 + "')");
            }
        });
    }

    /**
     * info is either JSON text of the platform data or an empty string on error or cancel.
     */
    public void notifyWxLogin(String info) {
        LogUtil.debug("weixin", "wxLoginCallback:" + info);
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:wxLoginCallback('" + info + "')");
            }
        });
    }

    /**
     * Wraps the stored qrType, the decoded text and the scan type, e.g. qrType "pay" and code "X1"
     * give {"type":"pay","code":"X1","scanType":...} in getQRCodeCallback.
     */
    public void notifyQRCodeResult(String result, String scanType) {
        Map<String, String> map = new HashMap<>();
        map.put("type", qrType);
        map.put("code", result);
        map.put("scanType", scanType);
        String json = JsonUtil.toJson(map);
        LogUtil.debug("getQRCodeCallback", json);
        webView.post(new Runnable() {
            @Override
            public void run() {

                webView.loadUrl("javascript:getQRCodeCallback('" + json + "')");
            }
        });
    }

    /**
     * With imageCallbackType 0 the page gets saveImageCallback('1'); with, say, type 2 it gets
     * JSON holding "result":"1" and "type":2.
     */
    public void notifySaveImageResult(String result) {
        LogUtil.debug("saveImageCallback", result);
        if (imageCallbackType == 0) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:saveImageCallback('" + result + "')");
                }
            });
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            map.put("type", imageCallbackType);
            String json = JsonUtil.toJson(map);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:saveImageCallback('" + json + "')");
                }
            });
        }

    }

    /**
     * tmpId is sent empty; orderId is the raw text from the input row.
     */
    public void notifyOrderIdSubmitted(String orderId) {
        Map<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("tmpId", "");
        String json = JsonUtil.toJson(map);
        LogUtil.debug("submitOrderId", json);
        webView.post(new Runnable() {
            @Override
            public void run() {

                webView.loadUrl("javascript:getTmpOrderIdCallback('" + json + "')");
            }
        });
    }

    /**
     * type is "1" for a launched app and "0" for any failure.
     */
    public void notifyJumpResult(String type) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:jumpThirdAppDataCallback('" + type + "')");
            }
        });
    }

    /**
     * Called from onResume; posted because the WebView must be driven on the UI thread.
     */
    public void notifyAppForeground() {
        LogUtil.debug("appGoForeground", "appGoForegroundCallback");
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:appGoForegroundCallback();");
            }
        });
    }

    /**
     * Called from onPause; the page hook is appBecomeInitiativeCallback.
     */
    public void notifyAppBackground() {
        LogUtil.debug("appGoBackground", "appGoBackgroundCallback");
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:appBecomeInitiativeCallback();");
            }
        });
    }

    /**
     * Called from onActivityResult when VideoActivity returns RESULT_LUCKY_PLAYED.
     */
    public void notifyLuckyVideoEnd() {
        LogUtil.debug("playLanckyVideoCallback", "播放完成");
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:playLanckyVideoCallback();");
            }
        });
    }

    /**
     * Called from onActivityResult when VideoActivity returns RESULT_LEFT.
     */
    public void notifyVideoPlayEnd() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:watchVideoCallback();");
            }
        });
    }

    /**
     * Sends failures to the page rather than crashing: source is fixed to "2", actionName names
     * the failing step, and the message, which can be null, goes under the key "reson" as spelled.
     */
    public void reportException(String place, String message) {
        Map<String, String> map = new HashMap<>();
        map.put("source", "2");
        map.put("actionName", place);
        map.put("reson", message);
        String json = JsonUtil.toJson(map);
        LogUtil.debug("saveExceptionCallback", json);
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:saveExceptionCallback('" + json + "')");
            }
        });
    }


    /**
     * Friends shares carry title, description and thumbnail; moments shares carry title and
     * thumbnail only. Any other platform is ignored and no callback is sent.
     */
    private void shareWebLink(SHARE_MEDIA platform) {

        if (platform == SHARE_MEDIA.WEIXIN) {
            UMImage image = new UMImage(this, shareModel.getImgUrl());
            UMWeb web = new UMWeb(shareModel.getLink());
            web.setThumb(image);
            web.setDescription(shareModel.getDesc());//描述
            web.setTitle(shareModel.getGroupTitle());//标题
            //访问网页
            new ShareAction(this)
                    .withMedia(web)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(shareListener)
                    .share();
        } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            UMImage image = new UMImage(this, shareModel.getImgUrl());
            UMWeb web = new UMWeb(shareModel.getLink());
            web.setThumb(image);
            web.setTitle(shareModel.getGroupTitle());
            //访问网页
            new ShareAction(this)
                    .withMedia(web)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(shareListener)
                    .share();
        }
    }

    /**
     * QRView is given the share image URL and link and reports a file path when done. On success
     * the decoded file is shared as both image and thumbnail, with empty text added for WEIXIN;
     * when result is false nothing is shared and the page gets no callback.
     */
    private void shareQRCode(SHARE_MEDIA platform) {
        new QRView(context, shareModel.getImgUrl(), shareModel.getLink()).setOnCompleteListener(new QRView.OnCompleteListener() {
            @Override
            public void onComplete(boolean result, String path, byte[] bytes) {
                if (result) {
                    Bitmap image = BitmapFactory.decodeFile(path);
                    UMImage umImage = new UMImage(context, image);
                    umImage.setThumb(new UMImage(context, image));
                    // Needs Base's context field to be an Activity for the cast.
                    ShareAction shareAction= new ShareAction((Activity) context)
                            .setPlatform(platform)
                            .setCallback(shareListener);
                    if(platform==SHARE_MEDIA.WEIXIN){
                        shareAction.withText("")
                                .withMedia(umImage).share();
                    }else {
                        shareAction.withMedia(umImage).share();
                    }


                }
            }
        });
    }


    /**
     * Expects a data URI like "data:image/png;base64,<data>": element 1 of the comma split is
     * decoded. The identity Matrix makes a full-size copy, and a second copy serves as thumbnail.
     * A string without a comma throws ArrayIndexOutOfBounds, which is caught and reported.
     */
    private void shareBase64Image(SHARE_MEDIA platform) {
        try {
            String base[] = shareModel.getImgUrl().split(",");
            byte[] bytes = Base64.decode(base[1], Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            Matrix matrix = new Matrix();
            Bitmap shareBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            UMImage umImage = new UMImage(context, shareBitmap);
            Bitmap thumbBitmap = Bitmap.createBitmap(shareBitmap, 0, 0, shareBitmap.getWidth(), shareBitmap.getHeight(), matrix, true);

            umImage.setThumb(new UMImage(context,thumbBitmap));
            new ShareAction((Activity) context)
                    .withText("hello")//分享内容
                    .setPlatform(platform)
                    .withMedia(umImage)
                    .setCallback(shareListener)//回调监听器
                    .share();

            LogUtil.debug("ShareBase64", "success");

        } catch (Exception e) {
            LogUtil.debug("ShareBase64", "error");
            e.printStackTrace();
            reportException("ShareBase64", e.getMessage());
        }
    }

    /**
     * Launches the live camera with fixed settings; bitrate bounds 500 and 800 bracket the
     * preferred 600, at 30 frames per second, pushing to liveStreamUrl. Its end comes back as the
     * "Alive_Video_End" event.
     */
    private void openLiveCamera() {
        LiveCameraActivity.Builder builder = new LiveCameraActivity.Builder()
                .bestBitrate(600)
                .cameraFacing(1)
                .offsetX(14)
                .offsetY(14)
                .resolution(1)
                .pushUrl(liveStreamUrl)//推流地址
                .qualityMode(1)
                .reconnect(false)
                .reconnectUrl("")
                .minBitrate(500)
                .maxBitrate(800)
                .frameRate(30)
                .orientation(1);
        LiveCameraActivity.start(context, builder);
    }

    /**
     * Runs on the ImageDownloadTask background thread and blocks on the network, with a 6000 ms
     * connect timeout. The decoded bitmap goes straight to saveBitmap; if the data cannot be
     * decoded the bitmap is null, compress throws there, and saveBitmap reports '0'.
     */
    public Bitmap downloadImage(String imageUrl) {

        Bitmap bitmap = null;

        // -----创建URL对象用于进行网络连接
        URL url;
        try {
            url = new URL(imageUrl);
            // 打开网络连接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(6000); // 设置超时
            conn.setDoInput(true); // 打开读取流
            conn.setUseCaches(false); // 不缓存
            try (InputStream is = conn.getInputStream()) { // 得到网络返回的输入流
                bitmap = BitmapFactory.decodeStream(is); // 依据网络输入流创建位图
            } finally {
                conn.disconnect();
            }

            // The notify calls reached from here are safe off the UI thread because they post to
            // the WebView.
            saveBitmap(bitmap, getSaveDirectory(getResources().getString(R.string.app_name)));
        } catch (Exception e) {
            e.printStackTrace();
            notifySaveImageResult("0");
            reportException("GetImageInputStream", e.getMessage());
        }

        return bitmap;
    }
    /**
     * Writes a JPEG at quality 100 named by the current millisecond time, inserts it into
     * MediaStore, then broadcasts a media scan so galleries list it, and reports '1'. Any failure
     * reports '0' plus the exception. mkdir creates only the last path segment, so the parent must
     * already exist.
     */
    public void saveBitmap( Bitmap bitmap, String fileNamePath) {
        //首先保存图片
        File appDir = new File(fileNamePath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            try (FileOutputStream fos = new FileOutputStream(file)) {
                //两个参数：第一个是文件格式、第二个是图片质量。
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
            //保存图片后发送广播通知更新数据库
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file)));
            notifySaveImageResult("1");
        } catch (Exception e) {
            e.printStackTrace();
            notifySaveImageResult("0");
            reportException("SavaImage", e.getMessage());
        }
    }
    /**
     * Returns "<external files dir>/Download/<appName>", or an empty string when external storage
     * is not mounted.
     */
    private static String getSaveDirectory(String appName) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return "";
        }
        return APPAplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + appName;
    }

    /**
     * Takes one URL; only params[0] is used, and results reach the page through downloadImage's
     * callbacks rather than onPostExecute.
     */
    class ImageDownloadTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            return fetchImage(params);
        }

        protected Void fetchImage(String... imageUrls) {
            downloadImage(imageUrls[0]);
            return null;
        }
    }

    /**
     * Starts the scanner when CameraUtils reports the camera usable; the decoded text returns in
     * onActivityResult under QR_SCAN_RESULT_CODE. Otherwise only a toast is shown and the page
     * gets no callback.
     */
    final void openScanner() {
        if (CameraUtils.isCameraUsable()) {
            startActivityForResult(new Intent(this, CaptureActivity.class),
                    SCAN_REQUEST_CODE);
        } else {
            Toast.makeText(context, "请打开此应用的摄像头权限！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets or clears the single FLAG_FULLSCREEN bit with OR / AND-NOT and leaves other window
     * flags as they are.
     */
    private void setFullscreen(boolean enabled) {
        if (enabled) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
        }
    }

    /**
     * Any exception from the bar setup is only logged, so a malformed colour string leaves the bar
     * unchanged and the page uninformed.
     */
    private void setStatusBar(String statusBarColor, boolean statusDark) {
        try {
            if(statusBarColor.length()>0){
                Log.e("getIntentData", "getIntentData-showNav=" + showNav);
                Log.e("getIntentData", "getIntentData-openThirdPage=" + openThirdPage);
                Log.e("getIntentData", "getIntentData-showBack=" + showBack);
                ImmersionBar.with(this).a(statusBarColor).e(true).d(statusDark, 0.2f).i(false).j(false).k(false).f();
            }
            else{
                ImmersionBar.with(this).e(true).d(statusDark, 0.2f).i(false).j(false).k(false).f();
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug("setBarColor", e.getMessage());
        }
    }

    /**
     * Same data URI format as shareBase64Image; decoding and saving run on the thread that
     * delivers the permission grant. Decoding failures report '0' and the exception.
     */
    final void saveBase64Image(String base64) {
        LogUtil.debug("saveImageBase64", base64);
        try {
            String base[] = base64.split(",");
            byte[] bytes = Base64.decode(base[1], Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            saveBitmap(bitmap, getSaveDirectory(getResources().getString(R.string.app_name)));
        } catch (Exception e) {
            e.printStackTrace();
            notifySaveImageResult("0");
            reportException("saveImageBase64", e.getMessage());
        }

    }

    /**
     * A non-empty "pid" opens the item detail page; otherwise a "url" key opens that URL;
     * otherwise a toast reports bad parameters. JSON errors also show the toast and are reported.
     */
    private void openTaobaoFromJson(String data) {
        try {
           JSONObject taobaoObject = new JSONObject(data);
            if (taobaoObject.has("pid") && taobaoObject.getString("pid").length() > 0) {
                openAlibcPid(taobaoObject.getString("pid"));
            } else if (taobaoObject.has("url")) {
                openAlibcUrl(taobaoObject.getString("url"));
            } else {
                runOnUiThread(() -> showTaobaoParamErrorOnUi());
            }
        } catch (Exception e) {
            runOnUiThread(() -> showTaobaoParamError());
            e.printStackTrace();
            reportException("openAlibc2", e.getMessage());
        }
    }

    private void showTaobaoParamErrorOnUi() {
        ToastUtil.show(context, "打开淘宝参数异常！", 2000);
    }

    private void showTaobaoParamError() {
        ToastUtil.show(context, "打开淘宝参数异常！", 2000);
    }

    private void openAlibcUrl(String url) {
        openTaobaoByUrl(url);
    }

    private void openAlibcPid(String pid) {
        openTaobaoDetail(pid);
    }

    /**
     * Asks the trade SDK to open the URL in the native client, falling back to H5 when native
     * opening fails, with empty taoke params and an isv_code tracking parameter. Both trade
     * callbacks are empty, so the page learns nothing of the outcome; only a thrown exception
     * shows a toast and is reported.
     */
    private void openTaobaoByUrl(String url) {
        Log.e("openAlibc2", "openAlibc2-url=" + url);
        String isvCode = "appisvcode";
        AlibcShowParams showParams = new AlibcShowParams();
        showParams.setOpenType(OpenType.Native);
        showParams.setClientType("taobao");
        showParams.setBackUrl("appscheme://host.example:8888/launcher");
        showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
        AlibcTaokeParams taokeParams = new AlibcTaokeParams("", "", "");
        //跟踪参数
        Map<String, String> trackParams = new HashMap<>();
        trackParams.put("isv_code", isvCode);

        try {
            AlibcTrade.openByUrl(this, "", url, null, new WebViewClient(),
                    new android.webkit.WebChromeClient(), showParams, taokeParams, trackParams, new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult tradeResult) {
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                        }
                    });
        } catch (Exception e) {
            runOnUiThread(() -> showTaobaoUrlError());
            e.printStackTrace();
            reportException("openAlibc2", e.getMessage());
        }
    }

    private void showTaobaoUrlError() {
        ToastUtil.show(context, "打开淘宝异常,请重新启动示例应用！", 2000);
    }

    /**
     * Same display settings as openTaobaoByUrl, but the pid is set on the taoke params and the SDK
     * opens its "detail" page by business code. The trade callbacks are empty here too.
     */
    private void openTaobaoDetail(String pid) {
        String isvCode = "appisvcode";
        AlibcShowParams showParams = new AlibcShowParams();
        showParams.setOpenType(OpenType.Native);
        showParams.setClientType("taobao");
        showParams.setBackUrl("appscheme://host.example:8888/launcher");
        showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
        AlibcTaokeParams taokeParams = new AlibcTaokeParams("", "", "");
        // 第三方商户自己申请的淘客 pid
        taokeParams.setPid(pid);
        //跟踪参数
        Map<String, String> trackParams = new HashMap<>();
        trackParams.put("isv_code", isvCode);

        try {
            AlibcTrade.openByBizCode(this, new AlibcDetailPage("Detail"), null, new WebViewClient(),
                    new android.webkit.WebChromeClient(), "detail", showParams, taokeParams, trackParams, new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult tradeResult) {
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                        }
                    });
        } catch (Exception e) {
            runOnUiThread(() -> showTaobaoDetailError());
            e.printStackTrace();
            reportException("openAlibc2", e.getMessage());
        }
    }

    private void showTaobaoDetailError() {
        ToastUtil.show(context, "打开淘宝异常,请重新启动示例应用！", 2000);
    }

    //------------------------ 淘宝授权登录-------------------------
    private void startAliLogin() {
        LogUtil.debug("aliLogin", "aliLogin1-start");
        LoginService loginService = MemberSDK.getService(LoginService.class);
        if (loginService != null) {
            loginService.auth(this, new LoginCallback() {
                @Override
                public void onSuccess(Session session) {
                    handleTbLoginSession(true, loginService, session);
                }

                @Override
                public void onFailure(int code, String msg) {
                    handleTbLoginSession(false, loginService, null);
                }
            });
        }

    }

    /**
     * Only a non-null session that the service still reports valid is sent, after a 1000 ms delay;
     * otherwise only a log line is written. onFailure passes a null session, so the result-false
     * branches of the ternaries are not reached from startAliLogin. The two top fields are sent
     * empty.
     */
    public void handleTbLoginSession(boolean result, LoginService loginService, Session session) {
        if (session != null && loginService.checkSessionValid()) {
            LogUtil.debug("getTBLoginInfoCallback", "授权成功");

            Map<String, String> map = new HashMap<>();
            map.put("nick", result ? session.nick : "");
            map.put("avatarUrl", result ? session.avatarUrl : "");
            map.put("openId", result ? session.openId : "");
            map.put("openSid", result ? session.openSid : "");
            map.put("topAccessToken", "");
            map.put("topAuthCode", "");
            String json = JsonUtil.toJson(map);
            webView.postDelayed(new Runnable() {
                public void run() {
                    webView.loadUrl("javascript:getTBLoginInfoCallback('" + json + "')");
                }
            }, 1000);
        } else {
            LogUtil.debug("getTBLoginInfoCallback", "Session无效或为null");
        }
    }

    private void openMiniProgram(String userName, String path, int type) {
        try {
            MiniProgramUtil.open(context, userName, path, type);
        } catch (Exception e) {
            e.printStackTrace();
            reportException("openMiniPro", e.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {    //监听返回键
            if (!webView.canGoBack()) {
                finish();
            }

            LogUtil.debug("backcurrentUrl=======", webView.getUrl() + " ");
            if (webView.getUrl() != null && (webView.getUrl().contains("https://openapi.alipay.com/") || webView.getUrl().contains("https://mclient.alipay.com/"))) {
                // 支付宝支付页面
                returningFromAlipay = false;
                webView.goBackOrForward(-2);
            }else if(webView.getUrl() != null && webView.getUrl().contains("www.shandw.com/m/indexTemp")){
                LogUtil.debug("backcurrentUrl！！！！"," backcurrentUrl！！！！");
                finish();
            }
            else {
                webView.goBack();
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 淘宝授权登录
        CallbackContext.onActivityResult(requestCode, resultCode, intent);
        LogUtil.debug("onActivityResult", requestCode + " " + resultCode);
        // 微信登陆
        if (umShareApi != null) {
            umShareApi.onActivityResult(requestCode, resultCode, intent);
        }

        // webView文件上传
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            // On success the returned Uri is parsed by FileUploadHelper and its UPLOAD_FILE_URL
            // entry answers the pending chooser on the UI thread.
            if (resultCode == Activity.RESULT_OK && intent != null) {
                Uri uri = intent.getData();
                Map<String, Object> map = FileUploadHelper.getInstance().parse(this, uri);
                if (webView != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadCallback((Uri) map.get(FileUploadHelper.UPLOAD_FILE_URL));
                        }
                    });

                }

            }
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // Each picked path becomes a file Uri; an array chooser receives all of them, a
            // single-Uri chooser only the first.
            if (resultCode == RESULT_OK) {
                List<LocalMedia> images = PictureSelector.obtainMultipleResult(intent);
                Uri[] temp = new Uri[images.size()];
                for (int i = 0; i < images.size(); i++) {
                    temp[i] = Uri.fromFile(new File(images.get(i).getPath()));
                }
                if (uploadCallbackArray != null) {
                    uploadCallbackArray.onReceiveValue(temp);
                    uploadCallbackArray = null;
                } else if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(temp[0]);
                    uploadCallback = null;
                }
            } else if (resultCode == RESULT_CANCELED) {
                // On cancel the array chooser gets an empty array and the single chooser null,
                // which releases the page's file input.
                if (uploadCallbackArray != null) {
                    // We must send a null to the callback, otherwise the WebView stalls.
                    // Not doing this may also crash on some old devices.
                    uploadCallbackArray.onReceiveValue(new Uri[0]);
                    uploadCallbackArray = null;
                } else if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(null);
                    uploadCallback = null;
                }
            }
        }


        // 扫描二维码结果回调
        if (resultCode == QR_SCAN_RESULT_CODE) {
            // 获取解析结果
            Bundle bundle = intent.getExtras();
            // QR results are matched on resultCode alone; the extras carry the decoded text under
            // "qr_scan_result" and the scan kind under "type_scan_result".
            String result = bundle.getString("qr_scan_result");
            String type = bundle.getString("type_scan_result");
            notifyQRCodeResult(result, type);
        } else if (resultCode == VideoActivity.RESULT_LUCKY_PLAYED) {
            notifyLuckyVideoEnd();

        } else if (resultCode == VideoActivity.RESULT_LEFT) {
            notifyVideoPlayEnd();
        }
        // Cancelling the capture request answers any pending chooser with null and clears it.
        if (requestCode == CAPTURE_REQUEST_CODE && resultCode == Activity.RESULT_CANCELED) {
            if (uploadCallbackArray != null) {
                // We must send a null to the callback, otherwise the WebView stalls.
                // Not doing this may also crash on some old devices.
                uploadCallbackArray.onReceiveValue(null);
                uploadCallbackArray = null;
            } else if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }
        }

        // Ping++ 支付回调
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // Only RESULT_OK is handled: pay_result "success" reports 1 to the page, any other
            // value reports 0; error_msg and extra_msg are only logged.
            if (resultCode == Activity.RESULT_OK) {
                String result = intent.getExtras().getString("pay_result");
                Log.e("onActivityResult", "onActivityResult-result=" + result);
                String errorMsg = intent.getExtras().getString("error_msg");
                String extraMsg = intent.getExtras().getString("extra_msg");
                Log.e("onActivityResult", "onActivityResult-errorMsg=" + errorMsg);
                Log.e("onActivityResult", "onActivityResult-extraMsg=" + extraMsg);
                if (result.equals("success")) {
                    notifyOrderPaid(1);
                } else {
                    notifyOrderPaid(0);
                }
            }
        }
    }

    /**
     * Answers whichever chooser callback is pending, the array form first, and clears it so a
     * later result cannot answer it again.
     */
    private void uploadCallback(Uri uri) {
        if (uploadCallbackArray != null) {
            uploadCallbackArray.onReceiveValue(new Uri[]{uri});
            uploadCallbackArray = null;
        } else if (uploadCallback != null) {
            uploadCallback.onReceiveValue(uri);
            uploadCallback = null;
        }
    }
    /**
     * Stores the code, then starts high-accuracy location when every permission is already held
     * and the request is the two-permission, code 1 pair from getUserLocation2. Otherwise
     * EasyPermissions shows its rationale and asks with request code 1, whatever code was passed
     * in, and the answer arrives in onPermissionsGranted or onPermissionsDenied.
     */
    public void requestLocationPermission(String perms[],int requestCode){
        permissionRequestCode=requestCode;
        if (EasyPermissions.hasPermissions(this, perms)) {
            //已有定位权限
            Log.e("RequestPermission","RequestLocationAndCallPermission-has");
            for(String p:perms){
                Log.e("RequestPermission","RequestLocationAndCallPermission-has-single-name="+p);
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(p)&&perms.length==2&&requestCode==1) {
                    // 定位权限
                    startLocation(true);
                }
            }

        } else {
            Log.e("RequestPermission","RequestLocationAndCallPermission-none");
            EasyPermissions.requestPermissions(
                    this,
                    "需要获取您设备位置信息的使用权限",
                    1,
                    perms);
        }
    }
    /**
     * Hands the system's answer to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("RequestPermission","RequestLocationAndCallPermission-has-all");
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.e("RequestPermission","RequestLocationAndCallPermission-has-singleg");
        for(String p:perms){
            Log.e("RequestPermission","RequestLocationAndCallPermission-has-singleg-name="+p);
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(p)&&perms.size()==2&&permissionRequestCode==1) {
                // 定位权限
                startLocation(true);
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.e("RequestPermission","RequestLocationAndCallPermission-has-denied");
        EasyPermissions.somePermissionPermanentlyDenied(this, perms);
    }
}
