/*
 * Read-only. When unfilled, type reads 0, which is none of the listed pay types, and payInfo and
 * object_id read null.
 */
package com.minovo.ljs.model;

/**
 * orderPayWithApp 的参数：type（1 / 2 微信，13 Ping++），payInfo（支付参数 json 字符串），object_id。
 */
public class NowPayModel {

    private int type;
    private String payInfo;
    private String object_id;

    public int getType() {
        return type;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public String getObject_id() {
        return object_id;
    }
}
