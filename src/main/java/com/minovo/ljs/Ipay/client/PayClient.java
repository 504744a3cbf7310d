package com.minovo.ljs.Ipay.client;

import android.app.Activity;

import com.minovo.ljs.Ipay.handler.HandlerPay;

/**
 * 微信支付 type 1（WebGpslActivity 用的名字），即 {@link HandlerPay}。
 */
public class PayClient extends HandlerPay {

    public PayClient(Activity activity) {
        super(activity);
    }
}
