// Stand-in for the Umeng push SDK (com.umeng.umsdk:push 6.0.1; a push service). The real package can't
// run under Robolectric: its classes are Java 7 class files without stack map frames (VerifyError unless
// the JVM's verifier is switched off), it keeps the token behind its own ContentProvider that the app's
// manifest doesn't declare, and handling a message needs com.umeng.commonsdk (absent) and reports to
// Umeng's hosts. This one keeps the device token (the id the push server registered for this device)
// in a SharedPreferences file and hands messages to the handlers the app set.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class PushAgent {
    private static PushAgent instance;

    private final Context app;
    private final SharedPreferences prefs;
    private UHandler messageHandler = new UmengMessageHandler();
    private UHandler notificationClickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context app) {
        this.app = app;
        prefs = app.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // one per application (a new one only where the application itself was made anew, as in tests)
        if (instance == null || instance.app != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    /** The device token, "" until the push server registered this device. */
    public String getRegistrationId() {
        return prefs.getString("device_token", "");
    }

    /** Plays the push server's part: the device token it registered for this device. */
    public void setRegistrationId(String deviceToken) {
        prefs.edit().putString("device_token", deviceToken).apply();
    }

    public void setMessageHandler(UHandler handler) {
        messageHandler = handler;
    }

    /** The handler an arriving message is handed to. */
    public UHandler getMessageHandler() {
        return messageHandler;
    }

    public void setNotificationClickHandler(UHandler handler) {
        notificationClickHandler = handler;
    }

    /** The handler a tapped notification is handed to. */
    public UHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }
}
