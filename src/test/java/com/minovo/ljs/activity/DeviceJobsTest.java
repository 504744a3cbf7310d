/*
 * Robolectric tests for the JavaScript bridges of MainActivity, WebActivity and WebGpslActivity.
 * Each test fetches the bridge registered under the name android and checks the result through the
 * last url the WebView loaded, because bridges answer by loading javascript:callback('...') urls.
 * Device services come from the GeocoderPlays shadow, which returns one address for any point,
 * from the ContactsPlays provider, which answers any contacts query with one row, and from
 * Robolectric shadows for telephony, location, connectivity and the package manager. Answers
 * produced off the main thread are awaited by polling. Config.ENV is "yc" in every test.
 */
package com.minovo.ljs.activity;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.minovo.ljs.config.Config;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs 5-11, 19, 22, 25 and getOrderBarInfo/setSelImgCount, through each screen's own bridge. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = DeviceJobsTest.GeocoderPlays.class)
public class DeviceJobsTest {

    /** Plays the device's geocoding service: one address for any point. */
    @Implements(Geocoder.class)
    public static class GeocoderPlays {
        /**
         * Reporting the service as present lets code that checks Geocoder.isPresent go on to
         * geocode.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.CHINA);
            a.setAdminArea("浙江省");
            a.setLocality("杭州市");
            a.setSubLocality("西湖区");
            a.setAddressLine(0, "浙江省杭州市西湖区文三路1号");
            return Collections.singletonList(a);
        }
    }

    /** Plays the device's contacts: one contact 张三 with one number, whatever is asked. */
    public static class ContactsPlays extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            // Columns follow the caller's projection, so any query shape gets one row:
            // display_name gets the name, data1 gets the number, and every other column gets "7",
            // the same id the picked contact uri uses in contactsInTheirThreeForms.
            MatrixCursor c = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = projection[i].equals("display_name") ? "张三" : projection[i].equals("data1") ? "13800000000" : "7";
            }
            c.addRow(row);
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With ENV "yc", screens load Config.YC_BASE_URL directly;
        // ycEnvLoadsItsBaseUrlWithoutAFetch in LaunchTest checks that no config fetch happens.
        Config.ENV = "yc";
    }

    private static MainActivity main() {
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static WebActivity web() {
        // The secondary screens read the page to open from the url extra.
        return Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", Config.YC_BASE_URL + "#/p")).setup().get();
    }

    private static WebGpslActivity gpsl() {
        return Robolectric.buildActivity(WebGpslActivity.class, new Intent().putExtra("url", Config.YC_BASE_URL + "#/p")).setup().get();
    }

    private static android.webkit.WebView sys(com.tencent.smtt.sdk.WebView x5) {
        // The cast relies on getView returning the system WebView under Robolectric; shadowOf
        // needs that view to reach the registered interfaces and loaded urls.
        return (android.webkit.WebView) x5.getView();
    }

    private static MainActivity.JsBridge bridge(MainActivity a) {
        // Each screen registers its own JsBridge class under the name android; this cast fails if
        // a different object is registered there.
        return (MainActivity.JsBridge) shadowOf(sys(a.x5WebView)).getJavascriptInterface("android");
    }

    private static WebActivity.JsBridge bridge(WebActivity a) {
        return (WebActivity.JsBridge) shadowOf(sys(a.webView)).getJavascriptInterface("android");
    }

    private static WebGpslActivity.JsBridge bridge(WebGpslActivity a) {
        return (WebGpslActivity.JsBridge) shadowOf(sys(a.webView)).getJavascriptInterface("android");
    }

    private static String last(com.tencent.smtt.sdk.WebView x5) {
        // Runs tasks posted to the main looper first, so answers a bridge posts there are included
        // in the result.
        ShadowLooper.idleMainLooper();
        return shadowOf(sys(x5)).getLastLoadedUrl();
    }

    /** The json a `javascript:name('json')` callback carries, once it came (location runs off the main thread). */
    private static JSONObject awaitJson(com.tencent.smtt.sdk.WebView x5, String name) throws Exception {
        String prefix = "javascript:" + name + "('";
        // Polls up to 200 times with 20 ms sleeps, about 4 s in total. String.valueOf keeps a null
        // last url from throwing.
        for (int i = 0; i < 200 && !String.valueOf(last(x5)).startsWith(prefix); i++) {
            Thread.sleep(20);
        }
        String url = last(x5);
        assertTrue(url, url.startsWith(prefix));
        // Removes the prefix and the trailing two characters, the closing quote and parenthesis:
        // javascript:cb('{"a":1}') gives {"a":1}.
        return new JSONObject(url.substring(prefix.length(), url.length() - 2));
    }

    @Test
    public void clipboardSavesAndReadsBack() throws Exception {
        WebActivity w = web();
        bridge(w).savePasteboard("券码 A1");
        // Saving answers at once with '1'.
        assertEquals("javascript:savePasteboardCallback('1')", last(w.webView));
        bridge(w).getPasteboard("");
        assertEquals("券码 A1", awaitJson(w.webView, "getPasteboardCallback").getString("value"));
    }

    @Test
    public void storeIsOneForTheThreeScreensAndAnUnsavedKeyAnswersEmpty() {
        MainActivity m = main();
        WebActivity w = web();
        WebGpslActivity g = gpsl();
        // Each json is stored whole under its own key field. Saving through one screen and reading
        // through another shows that the three screens share one store.
        String cart = "{\"key\":\"cart\",\"n\":2}";
        String user = "{\"key\":\"user\",\"id\":9}";
        bridge(w).saveStore(cart);
        bridge(m).saveStore(user);
        bridge(m).getStore("{\"key\":\"cart\"}");
        assertEquals("javascript:getStoreCallback('" + cart + "')", last(m.x5WebView));
        bridge(w).getStore("{\"key\":\"user\"}");
        assertEquals("javascript:getStoreCallback('" + user + "')", last(w.webView));
        bridge(g).getStore("{\"key\":\"cart\"}");
        assertEquals("javascript:getStoreCallback('" + cart + "')", last(g.webView));
        // A key that was never saved answers an empty string, not null or an error.
        bridge(g).getStore("{\"key\":\"never\"}");
        assertEquals("javascript:getStoreCallback('')", last(g.webView));
    }

    @Test
    public void appInfoCarriesTheDeviceFactsAndNoPhonePermissionGivesEmptyIds() throws Exception {
        // The oaid expected later equals this ANDROID_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setImei("861234567890123");
        shadowOf(tm).setLine1Number("13800000000");
        // First call without phone-state access: imei comes back empty, while deviceModel is still
        // filled in.
        shadowOf(tm).setReadPhoneStatePermission(false);
        WebGpslActivity g = gpsl();
        bridge(g).getAppInfo();
        JSONObject refused = awaitJson(g.webView, "getAppInfoCallback");
        assertEquals("", refused.getString("imei"));
        assertEquals(Build.MODEL, refused.getString("deviceModel"));

        // Both the telephony shadow's flag and the app permission are granted, so the second call
        // may read the ids.
        shadowOf(tm).setReadPhoneStatePermission(true);
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        // Switches the active network to connected wifi for the second call only.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity m = main();
        bridge(m).getAppInfo();
        JSONObject info = awaitJson(m.x5WebView, "getAppInfoCallback");
        assertEquals("1.1.23", info.getString("version"));
        assertEquals(1123, info.getInt("versionCode"));
        assertEquals("861234567890123", info.getString("imei"));
        assertEquals("13800000000", info.getString("phone"));
        assertEquals("a1b2c3d4", info.getString("oaid"));
        // ip, utdid and blackBox are checked only for presence; ip is also checked for a
        // dotted-quad form.
        assertTrue(info.toString(), info.has("ip") && info.has("utdid") && info.has("blackBox"));
        assertTrue(info.getString("ip").matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
        // refused was read before wifi was set, so its netType comes from the default network.
        assertEquals("2g", refused.getString("netType")); // Robolectric's default network: mobile, EDGE
        assertEquals("wifi", info.getString("netType"));
    }

    @Test
    public void pushTokenThenCustomMessageThenNotificationClick() throws Exception {
        MainActivity m = main();
        WebActivity w = web();
        PushAgent agent = PushAgent.getInstance(app);
        bridge(m).getDeviceToken();
        // Before a registration id exists, no deviceTokenCallback is loaded.
        assertFalse(last(m.x5WebView).contains("deviceTokenCallback"));

        agent.setRegistrationId("AtK9-token");
        bridge(m).getDeviceToken();
        assertEquals("javascript:deviceTokenCallback('AtK9-token')", last(m.x5WebView));
        // WebActivity sends the same token under a different callback name,
        // registerDeviceTokenCallback.
        bridge(w).getDeviceToken();
        assertEquals("javascript:registerDeviceTokenCallback('AtK9-token')", last(w.webView));

        // After a custom-type message is handled, receivedMsg hands the page that message's
        // body.custom value.
        agent.getMessageHandler().handleMessage(app,
                new UMessage(new JSONObject("{\"display_type\":\"custom\",\"body\":{\"custom\":\"coupon-7\"}}")));
        bridge(w).receivedMsg();
        assertEquals("javascript:getRemoteNotificationCallback('coupon-7')", last(w.webView));

        // A go_url click loads the url in MainActivity against Config.BASE_URL with the leading
        // slash dropped: /#/msg/3 becomes BASE_URL + #/msg/3.
        agent.getNotificationClickHandler().handleMessage(app,
                new UMessage(new JSONObject("{\"body\":{\"after_open\":\"go_url\",\"url\":\"/#/msg/3\"}}")));
        assertEquals(Config.BASE_URL + "#/msg/3", last(m.x5WebView));
    }

    @Test
    public void locationGivesOneFixWithItsAddressInEachScreen() throws Exception {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        fix.setTime(System.currentTimeMillis());
        // The fix is given as the network provider's last known location; the expected lat and lng
        // in every answer come from it.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        MainActivity m = main();
        WebActivity w = web();
        WebGpslActivity g = gpsl();
        bridge(m).getUserLocation2();
        bridge(w).getUserLocation2();
        bridge(g).getUserLocation2();
        // WebActivity answers getUserLocation2 under getUserLocationCallback2; the other two
        // screens answer under getUserLocationCallback.
        for (JSONObject loc : new JSONObject[]{awaitJson(m.x5WebView, "getUserLocationCallback"),
                awaitJson(w.webView, "getUserLocationCallback2"), awaitJson(g.webView, "getUserLocationCallback")}) {
            assertEquals(30.27, loc.getDouble("lat"), 1e-9);
            assertEquals(120.15, loc.getDouble("lng"), 1e-9);
            assertEquals("浙江省", loc.getString("province"));
            assertEquals("杭州市", loc.getString("city"));
            assertEquals("西湖区", loc.getString("district"));
            assertEquals("浙江省杭州市西湖区文三路1号", loc.getString("address"));
            // desc repeats the address line, and error is an empty string on success.
            assertEquals(loc.getString("address"), loc.getString("desc"));
            assertEquals("", loc.getString("error"));
        }
    }

    @Test
    public void locationRefusedStartsNothingAndNoFixAnswersItsError() throws Exception {
        MainActivity m = main();
        // Without location permission, the call requests ACCESS_FINE_LOCATION and loads nothing;
        // the 200 ms sleep gives any background work time to show up.
        String before = last(m.x5WebView);
        bridge(m).getUserLocation2();
        Thread.sleep(200);
        assertEquals(before, last(m.x5WebView));
        assertTrue(shadowOf(m).getLastRequestedPermission().requestedPermissions[0].equals(ACCESS_FINE_LOCATION));

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // With permission granted but no last known location set, the answer holds only its error
        // field.
        bridge(m).getUserLocation2();
        JSONObject err = awaitJson(m.x5WebView, "getUserLocationCallback");
        assertEquals(1, err.length());
        assertTrue(err.getString("error").length() > 0);
    }

    @Test
    public void contactsInTheirThreeForms() throws Exception {
        // Registered under the contacts authority, so every contacts query in this test reaches
        // ContactsPlays.
        Robolectric.setupContentProvider(ContactsPlays.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(READ_CONTACTS);
        MainActivity m = main();
        bridge(m).getContract();
        WebActivity w = web();
        bridge(w).getContract();
        WebGpslActivity g = gpsl();
        bridge(g).getContract();
        // WebGpslActivity answers through the system contact picker: the test checks the
        // ACTION_PICK intent, then returns a contact uri with id 7 as the result.
        Intent pick = shadowOf(g).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        shadowOf(g).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        for (com.tencent.smtt.sdk.WebView x5 : new com.tencent.smtt.sdk.WebView[]{m.x5WebView, w.webView, g.webView}) {
            JSONObject contact = awaitJson(x5, "getContractCallback");
            assertEquals("张三", contact.getString("realname"));
            assertEquals("13800000000", contact.getString("phone"));
        }
        // Checks the exact callback text: only realname and phone, in that order.
        assertEquals("javascript:getContractCallback('{\"realname\":\"张三\",\"phone\":\"13800000000\"}')", last(g.webView));
    }

    @Test
    public void callPhoneDials() {
        WebGpslActivity g = gpsl();
        // Clears start requests left from screen setup, so the next started activity is the one
        // callPhone made.
        shadowOf(app).clearNextStartedActivities();
        bridge(g).callPhone("{\"phone\":\"10086\"}");
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Opens the dialer with a tel: uri rather than calling directly.
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void jumpThirdAppByPackageInstalledOrNotAndByScheme() {
        ComponentName other = new ComponentName("com.other.shop", "com.other.shop.Home");
        // Adds an installed app with a launcher activity, the component that jumpThirdAppData is
        // expected to start.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, launcher);

        WebActivity w = web();
        shadowOf(app).clearNextStartedActivities();
        bridge(w).jumpThirdAppData("{\"packageId\":\"com.other.shop\"}");
        assertEquals(other, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals("javascript:jumpThirdAppDataCallback('1')", last(w.webView));
        // For a package that is not installed, the answer is '0' and no activity starts.
        bridge(w).jumpThirdAppData("{\"packageId\":\"com.not.installed\"}");
        assertEquals("javascript:jumpThirdAppDataCallback('0')", last(w.webView));
        assertNull(shadowOf(app).getNextStartedActivity());

        MainActivity m = main();
        ShadowLooper.idleMainLooper();
        // MainActivity answers the same miss under savePasteboardCallback('0'); runOneTask runs
        // only the first posted task.
        bridge(m).jumpThirdAppData("{\"packageId\":\"com.not.installed\"}");
        shadowOf(android.os.Looper.getMainLooper()).runOneTask(); // its answer, before the exception report
        assertEquals("javascript:savePasteboardCallback('0')", shadowOf(sys(m.x5WebView)).getLastLoadedUrl());

        WebGpslActivity g = gpsl();
        // A scheme instead of a packageId opens that uri with ACTION_VIEW.
        bridge(g).jumpThirdAppData("{\"scheme\":\"shop://item?id=5\"}");
        Intent view = shadowOf(g).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("shop://item?id=5", view.getDataString());
    }

    @Test
    public void statusBarColourAndIconsReallyChange() {
        WebGpslActivity g = gpsl();
        // WebGpslActivity takes a bare colour string, and with this colour it also sets the
        // light-status-bar flag.
        bridge(g).setStarusBarColor("#ff3366");
        ShadowLooper.idleMainLooper();
        assertEquals(Color.parseColor("#ff3366"), g.getWindow().getStatusBarColor());
        assertTrue((g.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);

        MainActivity m = main();
        m.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // showStatusBar clears FLAG_FULLSCREEN, sets 0xffcccccc and leaves the light-status-bar
        // flag cleared.
        bridge(m).showStatusBar();
        ShadowLooper.idleMainLooper();
        assertEquals(0, m.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(0xffcccccc, m.getWindow().getStatusBarColor());
        assertEquals(0, m.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void openJDPageHandsTheDataBack() {
        MainActivity m = main();
        // openJDPage loads its argument back unchanged in openJDPageCallback.
        bridge(m).openJDPage("{\"skuId\":\"100012\"}");
        assertEquals("javascript:openJDPageCallback('{\"skuId\":\"100012\"}')", last(m.x5WebView));
    }
}
