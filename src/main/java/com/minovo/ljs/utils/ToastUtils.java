package com.minovo.ljs.utils;

import com.minovo.ljs.util.ToastUtil;

/**
 * The name WebGpslActivity uses; the same as {@link ToastUtil}.
 */
public class ToastUtils extends ToastUtil {
}
