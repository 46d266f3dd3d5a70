package com.lanlador.khudarji.payment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanlador.khudarji.activities.BaseActivity;
import com.lanlador.khudarji.payment.HyperPayMethod;
import com.oppwa.mobile.connect.checkout.dialog.CheckoutActivity;

/**
 * Opens the payment checkout for the "checkoutId" extra and hands its result to
 * HyperPayMethod.getPaymentResult: 100 paid, 101 cancelled, 102 error. An order's payment passes
 * its "order_id"; a wallet charge has none.
 */
public class CheckoutUIActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent checkout = HyperPayMethod.openCheckoutUI(this, getIntent().getStringExtra("checkoutId"));
            startActivityForResult(checkout, CheckoutActivity.REQUEST_CODE_CHECKOUT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CheckoutActivity.REQUEST_CODE_CHECKOUT)
            return;
        int result = resultCode == Activity.RESULT_OK ? 100 : resultCode == Activity.RESULT_CANCELED ? 101 : 102;
        Long orderId = (Long) getIntent().getSerializableExtra("order_id");
        HyperPayMethod.getPaymentResult(this, orderId, result, data);
        if (result != 100)
            finish();
    }
}
