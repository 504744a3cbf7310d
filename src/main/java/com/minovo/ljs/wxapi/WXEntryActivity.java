package com.minovo.ljs.wxapi;

import com.minovo.ljs.base.Base;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

/**
 * 微信回到 App 时打开的页面（类名由微信 SDK 规定）：与 WXPayEntryActivity 一样接收微信的回应，
 * 小程序返回的 extMsg 以事件 MINIPROGRAM 发出后关闭。
 */
public class WXEntryActivity extends WXPayEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof WXLaunchMiniProgram.Resp) {
            String extMsg = ((WXLaunchMiniProgram.Resp) resp).extMsg;
            Base.post("MINIPROGRAM", extMsg == null ? "" : extMsg);
        }
        finish();
    }
}
