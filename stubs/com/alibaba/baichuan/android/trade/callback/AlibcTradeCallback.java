// Stand-in for Alibc trade's callback (com.alibaba.baichuan, Taobao trade; not served):
// the result of AlibcTrade.openByUrl / openByBizCode.
package com.alibaba.baichuan.android.trade.callback;

import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

public interface AlibcTradeCallback {
    void onTradeSuccess(AlibcTradeResult result);

    void onFailure(int code, String msg);
}
