package com.minovo.ljs.data;

/**
 * App data held by MainActivity (declared only).
 */
public class AppData {
}
