/*
 * Reports the device's IPv4 address and a short network-type label. Any failure gives a fixed
 * fallback instead of an exception: "" for the address and "none" for the type. getIpAddress and
 * getNetworkType are the same two calls under other names.
 */
package com.minovo.ljs.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络信息: 本机 IP 与网络类型 (ConnectivityManager, 网络接口).
 * util.NetworkUtil 和 utils.NetUtils 是同一个类的另外两个名字.
 */
public class NetUtil {

    /** 当前网络的 IPv4 地址; 取不到时用第一个活动的非回环网络接口的; 都没有时 "". */
    public static String getIp(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The active-network lookup needs API 23; older devices go straight to the interface
            // scan below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = cm.getActiveNetwork();
                LinkProperties lp = network == null ? null : cm.getLinkProperties(network);
                if (lp != null) {
                    for (LinkAddress la : lp.getLinkAddresses()) {
                        // Only a non-loopback IPv4 address is taken; IPv6 link addresses are
                        // skipped.
                        if (la.getAddress() instanceof Inet4Address && !la.getAddress().isLoopbackAddress()) {
                            return la.getAddress().getHostAddress();
                        }
                    }
                }
            }
            // The fallback is used when there is no active network, no link properties, or no IPv4
            // address on it. It takes the first IPv4 address of the first interface that is up and
            // not loopback, in the order the system lists the interfaces.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no network facts readable
        }
        return "";
    }

    /** "wifi", "2g", "3g", "4g", "5g", "mobile", "ethernet", "other", 无网络 "none". */
    @SuppressWarnings("deprecation")
    public static String getNetType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Having a network that is not yet connected counts as "none", the same as having no
            // network.
            if (info == null || !info.isConnected()) {
                return "none";
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_ETHERNET:
                    return "ethernet";
                case ConnectivityManager.TYPE_MOBILE:
                    // On mobile data the subtype decides the generation; for example,
                    // NETWORK_TYPE_LTE gives "4g".
                    return mobileType(info.getSubtype());
                default:
                    return "other";
            }
        } catch (Exception e) {
            return "none";
        }
    }

    private static String mobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            // Any subtype not listed, including unknown ones, is reported as the plain "mobile".
            default:
                return "mobile";
        }
    }

    public static String getIpAddress(Context context) {
        return getIp(context);
    }

    public static String getNetworkType(Context context) {
        return getNetType(context);
    }
}
