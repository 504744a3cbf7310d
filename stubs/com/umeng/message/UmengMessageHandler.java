// Stand-in for the Umeng push SDK (com.umeng.umsdk:push; a push service, can't run under Robolectric):
// handles an arriving message: a custom message goes to dealWithCustomMessage, a notification to
// dealWithNotificationMessage. The stand-in draws no notification bar: a run plays a tap on a
// notification by handing the message to PushAgent.getInstance(ctx).getNotificationClickHandler().
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler implements UHandler {

    @Override
    public void handleMessage(Context context, UMessage message) {
        if (UMessage.DISPLAY_TYPE_CUSTOM.equals(message.display_type)) {
            dealWithCustomMessage(context, message);
        } else {
            dealWithNotificationMessage(context, message);
        }
    }

    /** A custom (silent) message: nothing by default; the app overrides it. */
    public void dealWithCustomMessage(Context context, UMessage message) {
    }

    /** A notification message: nothing by default (no notification bar in the stand-in). */
    public void dealWithNotificationMessage(Context context, UMessage message) {
    }
}
