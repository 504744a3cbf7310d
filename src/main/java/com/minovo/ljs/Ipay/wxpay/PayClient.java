package com.minovo.ljs.Ipay.wxpay;

import java.util.Map;

/**
 * 一次支付请求：先 setParams 再 pay()。
 * params: "data" = 页面给的 payInfo（json 字符串），"mHandler" = 等待结果的 Handler（type 1）。
 */
public interface PayClient {

    void setParams(Map<String, Object> params);

    void pay();
}
