package com.minovo.ljs.utils;

import com.minovo.ljs.util.JsonUtil;

/**
 * The name WebGpslActivity uses; the same as {@link JsonUtil}.
 */
public class JsonUtils extends JsonUtil {
}
