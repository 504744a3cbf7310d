package com.minovo.ljs.util;

/** Same as {@link NetUtil}. */
public class NetworkUtil extends NetUtil {
}
