package com.minovo.ljs.Ipay.wxpay;

import android.app.Activity;

/**
 * 微信支付 type 2（WebGpslActivity 用的名字），即 {@link WxPay}。
 */
public class WxPayClient extends WxPay {

    public WxPayClient(Activity activity) {
        super(activity);
    }
}
