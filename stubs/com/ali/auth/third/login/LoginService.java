// Stand-in for the Taobao login service (com.ali.auth.third, Taobao login; a service that isn't here):
// auth() signs in, on the main thread, the stand-in user a run sets with signedInUser(session) -> onSuccess,
// and checkSessionValid() is true after that; with no user set it fails (onFailure) and the session is cleared.
package com.ali.auth.third.login;

import android.app.Activity;

import com.ali.auth.third.core.callback.LoginCallback;
import com.ali.auth.third.core.model.Session;

public class LoginService {
    /** onFailure code when no Taobao user is there to sign in. */
    public static final int CODE_NO_USER = 10003;

    private static volatile Session signedInUser;
    private volatile Session session;

    /** Sets the stand-in Taobao user the next auth() signs in, or none with null. */
    public static void signedInUser(Session user) {
        signedInUser = user;
    }

    public void auth(Activity activity, LoginCallback callback) {
        activity.runOnUiThread(() -> {
            session = signedInUser;
            if (session != null) {
                callback.onSuccess(session);
            } else {
                callback.onFailure(CODE_NO_USER, "no Taobao user to sign in");
            }
        });
    }

    public boolean checkSessionValid() {
        return session != null;
    }
}
