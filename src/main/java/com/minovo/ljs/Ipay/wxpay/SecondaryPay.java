package com.minovo.ljs.Ipay.wxpay;

import android.app.Activity;

/**
 * 微信支付 type 2（WebActivity 用的名字），即 {@link WxPay}。
 */
public class SecondaryPay extends WxPay {

    public SecondaryPay(Activity activity) {
        super(activity);
    }
}
