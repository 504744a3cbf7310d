package com.minovo.ljs.utils;

import com.minovo.ljs.util.MiniProgramUtil;

/**
 * 打开微信小程序（WebGpslActivity 用的名字），即 {@link MiniProgramUtil}。
 */
public class MiniProgramUtils extends MiniProgramUtil {
}
