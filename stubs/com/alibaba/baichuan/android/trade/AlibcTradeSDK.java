// Stand-in for the Alibc trade SDK entry (com.alibaba.baichuan, Taobao trade; not served): asyncInit() makes
// AlibcTrade ready and reports success; destory() ends that (AlibcTrade fails again until the next init).
package com.alibaba.baichuan.android.trade;

import android.app.Application;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {
    private static volatile boolean ready;

    public static void asyncInit(Application application, AlibcTradeInitCallback callback) {
        ready = true;
        callback.onSuccess();
    }

    public static void destory() {
        ready = false;
    }

    static boolean isReady() {
        return ready;
    }
}
