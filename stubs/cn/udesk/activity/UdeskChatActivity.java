// Stand-in for the Udesk chat screen (cn.udesk; a chat service that isn't here): shows whom the chat is for —
// the sdk token and customer fields UdeskSDKManager.entryChat() hands it. No agent is there to answer.
package cn.udesk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.udesk.UdeskSDKManager;

import java.util.Map;

public class UdeskChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("在线客服");
        StringBuilder text = new StringBuilder("在线客服\n\nsdkToken: ")
                .append(getIntent().getStringExtra(UdeskSDKManager.EXTRA_SDK_TOKEN));
        Object customer = getIntent().getSerializableExtra(UdeskSDKManager.EXTRA_CUSTOMER);
        if (customer instanceof Map) {
            for (Map.Entry<?, ?> field : ((Map<?, ?>) customer).entrySet()) {
                text.append('\n').append(field.getKey()).append(": ").append(field.getValue());
            }
        }
        TextView view = new TextView(this);
        view.setPadding(32, 32, 32, 32);
        view.setText(text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view);
        setContentView(scroll);
    }
}
