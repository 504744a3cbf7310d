package com.minovo.ljs.utils;

import com.minovo.ljs.util.PreferenceUtil;

/**
 * The name WebGpslActivity uses for the store of {@link com.minovo.ljs.util.SpUtil}.
 */
public class SpUtils extends PreferenceUtil {
}
