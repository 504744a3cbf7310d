// Stand-in for the crash-report / update service SDK's call that MainActivity makes in onDestroy
// (a service that can't be had here): a plain stand-in that does nothing else.
package com.pgyersdk.d;

public class a_2 {

    /** Called as the main screen is destroyed. */
    public static void b() {
    }
}
