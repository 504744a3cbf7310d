/*
 * Passes WebActivity's call to open a mini-program on to WxMiniProgramUtil.launch, with the
 * arguments and the result unchanged.
 */
package com.minovo.ljs.util;

import android.content.Context;

/**
 * 打开微信小程序（WebActivity 用的名字），即 {@link WxMiniProgramUtil}。
 */
public class MiniProgramUtil {

    public static boolean open(Context context, String userName, String path, int type) {
        return WxMiniProgramUtil.launch(context, userName, path, type);
    }
}
