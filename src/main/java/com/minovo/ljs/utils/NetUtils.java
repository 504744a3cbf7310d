package com.minovo.ljs.utils;

import com.minovo.ljs.util.NetUtil;

/** Same as {@link NetUtil}. */
public class NetUtils extends NetUtil {
}
