// Stand-in for the Umeng push SDK (com.umeng.umsdk:push; a push service, can't run under Robolectric):
// handles a tapped notification by its after_open: go_app -> launchApp, go_url -> openUrl,
// go_activity -> openActivity, go_custom -> dealWithCustomAction.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler implements UHandler {

    @Override
    public void handleMessage(Context context, UMessage message) {
        if (UMessage.NOTIFICATION_GO_URL.equals(message.after_open)) {
            openUrl(context, message);
        } else if (UMessage.NOTIFICATION_GO_ACTIVITY.equals(message.after_open)) {
            openActivity(context, message);
        } else if (UMessage.NOTIFICATION_GO_CUSTOM.equals(message.after_open)) {
            dealWithCustomAction(context, message);
        } else {
            launchApp(context, message);
        }
    }

    /** Starts the app's launcher activity. */
    public void launchApp(Context context, UMessage message) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** Views message.url. */
    public void openUrl(Context context, UMessage message) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message.url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Starts the activity class message.activity names, with the message's extra as its extras. */
    public void openActivity(Context context, UMessage message) {
        Intent intent = new Intent().setClassName(context, message.activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (java.util.Map.Entry<String, String> e : message.extra.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        context.startActivity(intent);
    }

    /** A custom action: nothing by default; the app overrides it. */
    public void dealWithCustomAction(Context context, UMessage message) {
    }
}
