// Stand-in for the HyperPay (oppwa) mobile checkout SDK: a checkout screen without UI that answers
// at once and finishes. It ALWAYS answers unpaid (RESULT_CANCELED) unless a test sets
// approvePayments = true; it reaches no payment server. Not the real library.
package com.oppwa.mobile.connect.checkout.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.oppwa.mobile.connect.exception.PaymentError;
import com.oppwa.mobile.connect.provider.Transaction;

public class CheckoutActivity extends Activity {

    public static final int REQUEST_CODE_CHECKOUT = 242;
    public static final int RESULT_ERROR = 2;

    public static final String CHECKOUT_RESULT_TRANSACTION =
            "com.oppwa.mobile.connect.checkout.dialog.CHECKOUT_RESULT_TRANSACTION";
    public static final String CHECKOUT_RESULT_RESOURCE_PATH =
            "com.oppwa.mobile.connect.checkout.dialog.CHECKOUT_RESULT_RESOURCE_PATH";
    public static final String CHECKOUT_RESULT_ERROR =
            "com.oppwa.mobile.connect.checkout.dialog.CHECKOUT_RESULT_ERROR";

    /** Intent extras written by CheckoutSettings.createCheckoutActivityIntent. */
    public static final String EXTRA_CHECKOUT_ID = "com.oppwa.mobile.connect.checkout.dialog.CHECKOUT_ID";
    public static final String EXTRA_PAYMENT_BRANDS = "com.oppwa.mobile.connect.checkout.dialog.PAYMENT_BRANDS";
    public static final String EXTRA_PROVIDER_MODE = "com.oppwa.mobile.connect.checkout.dialog.PROVIDER_MODE";
    public static final String EXTRA_SHOPPER_RESULT_URL = "com.oppwa.mobile.connect.checkout.dialog.SHOPPER_RESULT_URL";
    public static final String EXTRA_RECEIVER = "com.oppwa.mobile.connect.checkout.dialog.RECEIVER";

    /**
     * When false (the default) every checkout ends unpaid. Only test code sets it to true, to get a
     * paid answer (RESULT_OK with a Transaction and the resource path).
     */
    public static boolean approvePayments = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String checkoutId = request == null ? null : request.getStringExtra(EXTRA_CHECKOUT_ID);
        Intent result = new Intent();
        if (checkoutId == null || checkoutId.trim().isEmpty()) {
            result.putExtra(CHECKOUT_RESULT_ERROR,
                    new PaymentError("Checkout id is missing", "No checkout id was given to the checkout."));
            setResult(RESULT_ERROR, result);
        } else if (approvePayments) {
            result.putExtra(CHECKOUT_RESULT_TRANSACTION, new Transaction(checkoutId));
            result.putExtra(CHECKOUT_RESULT_RESOURCE_PATH, "/v1/checkouts/" + checkoutId + "/payment");
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
