package com.minovo.ljs.utils;

import com.minovo.ljs.util.DeviceUtil;

/** Same as {@link DeviceUtil}. */
public class DeviceUtils extends DeviceUtil {
}
