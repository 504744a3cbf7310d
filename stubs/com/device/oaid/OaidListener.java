// Stand-in for the phone maker's advertising-id (OAID / MSA) service's callback (a device service):
// OaidHelper.requestIds hands the listener the id it found.
package com.device.oaid;

public interface OaidListener {
    /** @param oaid the device's advertising id, "" when the device has none */
    void onOaid(String oaid);
}
