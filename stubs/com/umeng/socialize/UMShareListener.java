// Stand-in for Umeng's share listener (com.umeng.socialize, share through Umeng; not served):
// the result of ShareAction.share() (see ShareAction for when each is called).
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onStart(SHARE_MEDIA media);

    void onResult(SHARE_MEDIA media);

    void onError(SHARE_MEDIA media, Throwable throwable);

    void onCancel(SHARE_MEDIA media);
}
