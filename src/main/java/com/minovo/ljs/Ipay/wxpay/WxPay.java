/*
 * Type 2 payment: pay() first clears any Handler left by a type 1 call, so deliver posts
 * WX_PAY_SUCESS.
 */
package com.minovo.ljs.Ipay.wxpay;

import android.app.Activity;

import com.minovo.ljs.Ipay.handler.HandlerPay;

/**
 * 微信支付 type 2：同样的 PayReq，结果以事件 WX_PAY_SUCESS（WxPayCallBackMessage）发出。
 */
public class WxPay extends HandlerPay {

    public WxPay(Activity activity) {
        super(activity);
    }

    @Override
    public void pay() {
        clearCallback();
        sendPayReq();
    }
}
