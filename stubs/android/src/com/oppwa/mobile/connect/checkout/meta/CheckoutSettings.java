// Stand-in for the HyperPay (oppwa) mobile checkout SDK: checkout settings that build the Intent
// for the stand-in CheckoutActivity; a plain billing stand-in that reaches no payment server; not
// the real library.
package com.oppwa.mobile.connect.checkout.meta;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.oppwa.mobile.connect.checkout.dialog.CheckoutActivity;
import com.oppwa.mobile.connect.provider.Connect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class CheckoutSettings {

    private final String checkoutId;
    private final Set<String> paymentBrands;
    private final Connect.ProviderMode providerMode;
    private String shopperResultUrl;

    public CheckoutSettings(String checkoutId, Set<String> paymentBrands, Connect.ProviderMode providerMode) {
        this.checkoutId = checkoutId;
        this.paymentBrands = paymentBrands == null
                ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new LinkedHashSet<>(paymentBrands));
        this.providerMode = providerMode;
    }

    /** The URL the checkout returns the shopper to after a redirect step. */
    public CheckoutSettings setShopperResultUrl(String shopperResultUrl) {
        this.shopperResultUrl = shopperResultUrl;
        return this;
    }

    /**
     * An explicit Intent for {@link CheckoutActivity} in the caller's package, carrying these
     * settings; {@code receiver} names the component meant to get checkout events (kept in the
     * Intent; the stand-in sends it none).
     */
    public Intent createCheckoutActivityIntent(Context context, ComponentName receiver) {
        Intent intent = new Intent(context, CheckoutActivity.class);
        intent.putExtra(CheckoutActivity.EXTRA_CHECKOUT_ID, checkoutId);
        intent.putStringArrayListExtra(CheckoutActivity.EXTRA_PAYMENT_BRANDS, new ArrayList<>(paymentBrands));
        if (providerMode != null) {
            intent.putExtra(CheckoutActivity.EXTRA_PROVIDER_MODE, providerMode.name());
        }
        if (shopperResultUrl != null) {
            intent.putExtra(CheckoutActivity.EXTRA_SHOPPER_RESULT_URL, shopperResultUrl);
        }
        if (receiver != null) {
            intent.putExtra(CheckoutActivity.EXTRA_RECEIVER, receiver);
        }
        return intent;
    }
}
