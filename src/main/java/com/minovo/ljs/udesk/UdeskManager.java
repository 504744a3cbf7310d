package com.minovo.ljs.udesk;

import com.minovo.ljs.APPAplication;
import com.minovo.ljs.model.OpenudeskModel;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.udesk.UdeskSDKManager;

/**
 * Opens the customer-service chat (Udesk) for the customer the page names in openHelper(json).
 * udesk.UdeskHelper and helper.UdeskHelper are the same thing under the names the other screens use.
 */
public class UdeskManager {

    private static final UdeskManager INSTANCE = new UdeskManager();

    public static UdeskManager getInstance() {
        return INSTANCE;
    }

    public void open(OpenudeskModel model) {
        if (model == null) {
            return;
        }
        Map<String, String> customer = new LinkedHashMap<>();
        put(customer, "nickName", model.getNickName());
        put(customer, "cellphone", model.getCellphone());
        put(customer, "email", model.getEmail());
        put(customer, "description", model.getDescription());
        UdeskSDKManager.getInstance().entryChat(APPAplication.getInstance(), model.getSdkToken(), customer);
    }

    private static void put(Map<String, String> customer, String key, String value) {
        if (value != null) {
            customer.put(key, value);
        }
    }
}
