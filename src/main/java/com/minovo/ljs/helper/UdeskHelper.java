package com.minovo.ljs.helper;

import com.minovo.ljs.udesk.UdeskManager;

/**
 * WebGpslActivity's name for UdeskManager: opens the customer-service chat.
 */
public class UdeskHelper extends UdeskManager {
}
