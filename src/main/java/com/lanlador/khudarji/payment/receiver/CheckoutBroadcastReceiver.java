package com.lanlador.khudarji.payment.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlador.khudarji.tools.utils.MyLog;

/**
 * The component the checkout reports its events to (HyperPayMethod.openCheckoutUI). The result
 * itself reaches CheckoutUIActivity, so the events are only logged.
 */
public class CheckoutBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MyLog.debug("CheckoutBroadcastReceiver", String.valueOf(intent.getAction()));
    }
}
