// Stand-in for the phone maker's advertising-id (OAID / MSA) service (a device service): hands the
// listener the device id (Settings.Secure.ANDROID_ID) as OAID; OaidHelper.oaid holds the last one.
package com.device.oaid;

import android.content.Context;
import android.provider.Settings;

public class OaidHelper {
    /** The last OAID read, "" until requestIds ran. */
    public static String oaid = "";

    private final OaidListener listener;

    public OaidHelper(OaidListener listener) {
        this.listener = listener;
    }

    public void requestIds(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        oaid = id == null ? "" : id;
        if (listener != null) {
            listener.onOaid(oaid);
        }
    }
}
