package com.minovo.ljs.udesk;

/**
 * WebActivity's name for UdeskManager: opens the customer-service chat.
 */
public class UdeskHelper extends UdeskManager {
}
