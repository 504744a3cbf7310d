// Stand-in for the Taobao login SDK entry (com.ali.auth.third, Taobao login; a service that isn't here):
// init() makes the LoginService and reports success; getService(LoginService.class) gives it, null before init.
package com.ali.auth.third.core;

import android.content.Context;

import com.ali.auth.third.core.callback.InitCallback;
import com.ali.auth.third.login.LoginService;

public class MemberSDK {
    private static volatile LoginService loginService;

    public static void init(Context context, InitCallback callback) {
        if (loginService == null) {
            loginService = new LoginService();
        }
        callback.onSuccess();
    }

    public static <T> T getService(Class<T> type) {
        return type == LoginService.class ? type.cast(loginService) : null;
    }
}
