// Stand-in for the Udesk customer-service chat SDK (cn.udesk; a chat service that isn't here):
// entryChat() opens the chat screen (UdeskChatActivity) for the customer it is given: the customer's
// sdk token (the customer's id with the service) and fields (name -> value).
package cn.udesk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.udesk.activity.UdeskChatActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public class UdeskSDKManager {
    public static final String EXTRA_SDK_TOKEN = "udesk_sdk_token";
    public static final String EXTRA_CUSTOMER = "udesk_customer";

    private static final UdeskSDKManager INSTANCE = new UdeskSDKManager();

    public static UdeskSDKManager getInstance() {
        return INSTANCE;
    }

    public void entryChat(Context context, String sdkToken, Map<String, String> customer) {
        Intent intent = new Intent(context, UdeskChatActivity.class)
                .putExtra(EXTRA_SDK_TOKEN, sdkToken)
                .putExtra(EXTRA_CUSTOMER, new LinkedHashMap<>(customer));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
