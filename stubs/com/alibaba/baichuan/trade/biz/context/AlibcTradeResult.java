// Stand-in for Alibc trade's result (com.alibaba.baichuan, Taobao trade; not served):
// what AlibcTradeCallback.onTradeSuccess gets: the page that was opened.
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
    public final String url;

    public AlibcTradeResult(String url) {
        this.url = url;
    }
}
