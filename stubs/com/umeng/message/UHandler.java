// Stand-in for the Umeng push SDK (com.umeng.umsdk:push; a push service): the handler PushAgent hands
// an arriving or clicked message to.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public interface UHandler {
    void handleMessage(Context context, UMessage message);
}
