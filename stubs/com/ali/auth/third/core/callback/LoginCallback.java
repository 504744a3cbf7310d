// Stand-in for the Taobao login callback (com.ali.auth.third, Taobao login; a service that isn't here):
// the result of LoginService.auth().
package com.ali.auth.third.core.callback;

import com.ali.auth.third.core.model.Session;

public interface LoginCallback {
    void onSuccess(Session session);

    void onFailure(int code, String msg);
}
