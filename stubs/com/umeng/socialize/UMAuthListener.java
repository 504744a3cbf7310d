// Stand-in for Umeng's sign-in listener (com.umeng.socialize, WeChat sign-in through Umeng; not served):
// the result of UMShareAPI.getPlatformInfo(); action is UMShareAPI.ACTION_GET_PROFILE.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {
    void onStart(SHARE_MEDIA media);

    void onComplete(SHARE_MEDIA media, int action, Map<String, String> data);

    void onError(SHARE_MEDIA media, int action, Throwable throwable);

    void onCancel(SHARE_MEDIA media, int action);
}
