package com.minovo.ljs.utils;

import android.content.Context;

import com.minovo.ljs.util.WxMiniProgramUtil;

/**
 * 打开微信小程序（WebGpslActivity 用的名字），即 {@link WxMiniProgramUtil}。
 */
public class MiniProgramUtils {

    public static boolean open(Context context, String userName, String path, int type) {
        return WxMiniProgramUtil.launch(context, userName, path, type);
    }
}
