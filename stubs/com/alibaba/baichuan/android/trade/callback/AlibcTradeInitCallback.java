// Stand-in for Alibc trade's init callback (com.alibaba.baichuan, Taobao trade; not served):
// the result of AlibcTradeSDK.asyncInit().
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcTradeInitCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
