// Stand-in for Alibc trade's native-open fail mode (com.alibaba.baichuan, Taobao trade; not served):
// JumpH5 = when the Taobao app cannot open the page, open its H5 page instead (see AlibcTrade).
package com.alibaba.baichuan.trade.biz.applink.adapter;

public enum AlibcFailModeType {
    AlibcNativeFailModeJumpH5
}
