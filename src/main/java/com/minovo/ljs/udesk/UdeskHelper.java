package com.minovo.ljs.udesk;

import com.minovo.ljs.model.OpenudeskModel;

/**
 * WebActivity's name for UdeskManager: opens the customer-service chat.
 */
public class UdeskHelper {

    private static final UdeskHelper INSTANCE = new UdeskHelper();

    public static UdeskHelper getInstance() {
        return INSTANCE;
    }

    public void open(OpenudeskModel model) {
        UdeskManager.getInstance().open(model);
    }
}
