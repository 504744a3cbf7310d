// Stand-in for Umeng's share/sign-in API (com.umeng.socialize, WeChat sign-in through Umeng; not served; WeChat
// and its sign-in are a host and a service that aren't here). getPlatformInfo() answers, on the main thread,
// with the profile of the stand-in WeChat user that a run sets with signedInUser(map) (onComplete with a copy
// of it), and cancels (onCancel) when none is set. The stand-in starts no activity, so onActivityResult has
// nothing to hand on.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    /** The action getPlatformInfo reports to its listener. */
    public static final int ACTION_GET_PROFILE = 2;

    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static volatile Map<String, String> signedInUser;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Signs the stand-in WeChat user in (its profile fields), or out with null. */
    public static void signedInUser(Map<String, String> profile) {
        signedInUser = profile == null ? null : new HashMap<>(profile);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        activity.runOnUiThread(() -> {
            listener.onStart(platform);
            Map<String, String> profile = signedInUser;
            if (profile != null) {
                listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<>(profile));
            } else {
                listener.onCancel(platform, ACTION_GET_PROFILE);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
