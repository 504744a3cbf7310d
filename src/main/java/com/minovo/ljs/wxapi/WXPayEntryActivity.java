/*
 * Receives what the WeChat SDK sends back by Intent: IWXAPI.handleIntent dispatches an incoming
 * intent to onReq or onResp. The activity finishes after a request, after a response, or when
 * handleIntent rejects the intent. Responses are passed to HandlerPay.deliver before finishing.
 */
package com.minovo.ljs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.minovo.ljs.Ipay.handler.HandlerPay;
import com.minovo.ljs.config.Config;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付完成后微信打开的页面（类名由微信 SDK 规定）：把结果交给等待的支付（HandlerPay.deliver）后关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api must exist before handle runs, because handle passes the launching intent to it.
        api = WXAPIFactory.createWXAPI(this, Config.WX_APP_ID);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest intent when an existing instance is
        // reused.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // An intent the SDK does not recognise closes the screen at once.
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        HandlerPay.deliver(resp);
        finish();
    }
}
