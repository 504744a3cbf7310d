package com.minovo.ljs.model;

/**
 * 事件 WX_PAY_SUCESS 的内容：微信支付结果码（0 成功，-1 错误，-2 用户取消）。
 */
public class WxPayCallBackMessage {

    private int code;

    public WxPayCallBackMessage(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
