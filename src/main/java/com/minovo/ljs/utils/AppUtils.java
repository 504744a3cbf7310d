package com.minovo.ljs.utils;

import com.minovo.ljs.util.AppUtil;

/** Same as {@link AppUtil}. */
public class AppUtils extends AppUtil {
}
