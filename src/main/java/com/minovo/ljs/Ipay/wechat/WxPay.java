package com.minovo.ljs.Ipay.wechat;

import android.app.Activity;

import com.minovo.ljs.Ipay.handler.HandlerPay;

/**
 * 微信支付 type 1（WebActivity 用的名字），即 {@link HandlerPay}。
 */
public class WxPay extends HandlerPay {

    public WxPay(Activity activity) {
        super(activity);
    }
}
