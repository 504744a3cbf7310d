/*
 * Sends a WeChat payment request built from the page's payInfo and routes WeChat's answer back.
 * Callers must call setParams before pay(). pay() stores the params' "mHandler" in a static slot
 * shared by every instance and subclass, then sendPayReq turns "data" into a PayReq. deliver later
 * takes that Handler once and clears it, so a single answer reaches the waiter. With no waiter,
 * the answer is posted as the event WX_PAY_SUCESS.
 */
package com.minovo.ljs.Ipay.handler;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.minovo.ljs.Ipay.wxpay.IPay;
import com.minovo.ljs.Ipay.wxpay.PayRequest;
import com.minovo.ljs.base.Base;
import com.minovo.ljs.config.Config;
import com.minovo.ljs.model.WxPayCallBackMessage;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.util.Map;

/**
 * 微信支付 type 1：把 payInfo 做成 PayReq 交给微信；微信的结果（WXPayEntryActivity 收到）
 * 以 Message（obj = BaseResp）交给参数里的 "mHandler"。
 */
public class HandlerPay implements IPay, PayRequest {

    /** 等待微信支付结果的 Handler；null 时结果以事件 WX_PAY_SUCESS 发出（type 2）。 */
    private static Handler waitingHandler;

    protected final Activity activity;
    protected Map<String, Object> params;

    public HandlerPay(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public void pay() {
        // A missing "mHandler" puts null in the slot, so the answer goes to the event instead. If
        // setParams was never called, params is null and this line throws.
        waitingHandler = (Handler) params.get("mHandler");
        sendPayReq();
    }

    /** 忘掉等待结果的 Handler，之后的结果走事件 WX_PAY_SUCESS。 */
    public static void clearCallback() {
        waitingHandler = null;
    }

    /** 微信支付结果：交给等待的 Handler（type 1），否则发事件 WX_PAY_SUCESS（type 2）。 */
    public static void deliver(BaseResp resp) {
        // The Handler is read and cleared before dispatch. A second answer after one delivery
        // therefore goes to the event, not to the same Handler again.
        Handler handler = waitingHandler;
        waitingHandler = null;
        if (handler != null) {
            // The Message carries what 0 and the BaseResp as obj.
            handler.sendMessage(handler.obtainMessage(0, resp));
        } else {
            Base.post("WX_PAY_SUCESS", new WxPayCallBackMessage(resp.errCode));
        }
    }

    /** payInfo（appid, partnerid, prepayid, package, noncestr, timestamp, sign）→ PayReq → 微信。 */
    protected boolean sendPayReq() {
        boolean sent = false;
        try {
            // With no "data" key, String.valueOf gives the text "null", which JSONObject cannot
            // parse. The exception is caught below and the toast shows.
            JSONObject json = new JSONObject(String.valueOf(params.get("data")));
            PayReq req = new PayReq();
            // Missing fields fall back to defaults: appid to Config.WX_APP_ID, package to
            // "Sign=WXPay", and every other field to an empty string.
            req.appId = json.optString("appid", Config.WX_APP_ID);
            req.partnerId = json.optString("partnerid");
            req.prepayId = json.optString("prepayid");
            req.packageValue = json.optString("package", "Sign=WXPay");
            req.nonceStr = json.optString("noncestr");
            req.timeStamp = json.optString("timestamp");
            req.sign = json.optString("sign");
            IWXAPI api = WXAPIFactory.createWXAPI(activity, Config.WX_APP_ID);
            sent = api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A parse error, an exception from the API, or sendReq returning false all leave sent
        // false. The user then sees the toast and the caller gets false.
        if (!sent) {
            Toast.makeText(activity, "无法调起微信支付，请确认已安装微信", Toast.LENGTH_SHORT).show();
        }
        return sent;
    }
}
