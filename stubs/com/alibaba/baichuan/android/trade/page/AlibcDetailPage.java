// Stand-in for Alibc trade's item detail page (com.alibaba.baichuan, Taobao trade; not served):
// the Taobao H5 detail page of the item id it is given.
package com.alibaba.baichuan.android.trade.page;

import android.net.Uri;

public class AlibcDetailPage {
    private final String itemId;

    public AlibcDetailPage(String itemId) {
        this.itemId = itemId;
    }

    public Uri.Builder url() {
        return Uri.parse("https://item.taobao.com/item.htm").buildUpon().appendQueryParameter("id", itemId);
    }
}
