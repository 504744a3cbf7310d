// Stand-in for the Ping++ payment SDK (com.pingplusplus.android.Pingpp; a billing service that is not here).
// createPayment opens the stand-in payment screen, which answers UNPAID (pay_result "cancel")
// through the caller's onActivityResult with REQUEST_CODE_PAYMENT.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {

    public static final int REQUEST_CODE_PAYMENT = 241;

    /** Pays the charge (json from the app's server) in the payment screen. */
    public static void createPayment(Activity activity, String charge) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_CHARGE, charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
