// Stand-in for the Taobao login SDK's activity-result relay (com.ali.auth.third, Taobao login; a service that
// isn't here). The stand-in LoginService answers at once and starts no activity, so no result is ever pending
// here and there is nothing to hand on.
package com.ali.auth.third.ui.context;

import android.content.Intent;

public class CallbackContext {
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
