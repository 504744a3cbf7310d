/*
 * Asks the installed WeChat app to open a mini-program, using the app id from Config.
 */
package com.minovo.ljs.util;

import android.content.Context;
import android.widget.Toast;

import com.minovo.ljs.config.Config;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 打开微信小程序；小程序返回 App 时结果到 wxapi.WXEntryActivity（事件 MINIPROGRAM）。
 */
public class WxMiniProgramUtil {

    /**
     * @param userName 小程序原始 id（gh_…）
     * @param path     页面路径，空为首页
     * @param type     0 正式版，1 开发版，2 体验版
     * @return 请求是否已交给微信
     */
    public static boolean launch(Context context, String userName, String path, int type) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = type;
        // A WeChat API object is created on every call, using Config.WX_APP_ID.
        IWXAPI api = WXAPIFactory.createWXAPI(context, Config.WX_APP_ID);
        // sendReq returns false when the request could not be passed to WeChat, for example when
        // WeChat is not installed. It does not tell whether the mini-program actually opened.
        boolean sent = api.sendReq(req);
        if (!sent) {
            // The user gets this toast on every failure, before the caller's own handling.
            Toast.makeText(context, "无法打开小程序，请确认已安装微信", Toast.LENGTH_SHORT).show();
        }
        return sent;
    }
}
