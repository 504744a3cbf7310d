// Stand-in for Alibc trade's open type (com.alibaba.baichuan, Taobao trade; not served):
// Native = open the page in the Taobao app when it is there (see AlibcTrade).
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Native
}
