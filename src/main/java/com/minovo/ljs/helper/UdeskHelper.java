package com.minovo.ljs.helper;

import com.minovo.ljs.model.OpenudeskModel;
import com.minovo.ljs.udesk.UdeskManager;

/**
 * WebGpslActivity's name for UdeskManager: opens the customer-service chat.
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
