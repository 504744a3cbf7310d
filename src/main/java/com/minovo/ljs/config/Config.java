package com.minovo.ljs.config;

/**
 * App settings. BASE_URL, HOME_URL and LANQUAN_ENABLED are set at launch from the env config
 * that MainActivity fetches from ENV_CONFIG_URL (env "yc" uses YC_BASE_URL without a fetch).
 */
public class Config {

    /** Environment asked of the env config server; "yc" skips the fetch. */
    public static String ENV = "prod";
    /** Env config server (a setting: runs and tests point it at a local server). */
    public static String ENV_CONFIG_URL = "https://config.ljs.example/app/env";
    public static String YC_BASE_URL = "https://yc.ljs.example/";
    public static String BASE_URL = "https://h5.ljs.example/";
    public static String HOME_URL = BASE_URL;
    /** Whether the bottom-bar forum may be shown. */
    public static boolean LANQUAN_ENABLED = false;
    /** A url holding this is complete; others are completed with BASE_URL. */
    public static String MAIN_HOST = "http";
    public static String TOKEN = "";
    public static String BLACK_BOX = "";
    /** How long the home page may load before a reload, in ms. */
    public static long LOAD_TIMEOUT = 15000L;
    /** The app id this app registers with WeChat. */
    public static String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    public static String PAGE_ROOT = BASE_URL + "#/";
    public static String PAGE_LOGIN = BASE_URL + "#/login";
    public static String PAGE_APP_LOGIN = BASE_URL + "#/app-login";
    public static String PAGE_HOME = BASE_URL + "#/home";
    public static String PAGE_NEW_HOME = BASE_URL + "#/new-home";
    public static String PAGE_WANT = BASE_URL + "#/want";
    public static String PAGE_MESSAGE = BASE_URL + "#/message";
    public static String PAGE_MY = BASE_URL + "#/my";

    /** Whether url is one of the home pages, where the back key asks to exit. */
    public static boolean isHomePage(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        String page = url.split("\\?")[0];
        return page.equals(HOME_URL) || page.equals(BASE_URL) || page.equals(PAGE_ROOT)
                || page.equals(PAGE_LOGIN) || page.equals(PAGE_APP_LOGIN) || page.equals(PAGE_HOME)
                || page.equals(PAGE_NEW_HOME) || page.equals(PAGE_WANT) || page.equals(PAGE_MESSAGE)
                || page.equals(PAGE_MY);
    }
}
