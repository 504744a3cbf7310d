// Stand-in for the Taobao login SDK's init callback (com.ali.auth.third, Taobao login; a service that isn't
// here): the result of MemberSDK.init().
package com.ali.auth.third.core.callback;

public interface InitCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
