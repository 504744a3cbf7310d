package com.minovo.ljs.config;

/**
 * The names WebActivity and WebGpslActivity read the settings by; BASE_URL and the others are
 * Config's own fields, so a value MainActivity sets is the value read here.
 */
public class AppConfig extends Config {

    public static final String HTTP_PREFIX = MAIN_HOST;
    public static final String HOST = MAIN_HOST;
    /** Pages of this domain are loaded with the Referer header below. */
    public static final String REFERER_DOMAIN = "wx.tenpay.com";
    public static final String REFERER_MATCH = REFERER_DOMAIN;
    public static final String REFERER_VALUE = "https://h5.ljs.example";
    public static final String REFERER = REFERER_VALUE;
}
