// Stand-in for the HyperPay (oppwa) mobile checkout SDK: holds the provider mode enum; a plain
// billing stand-in that talks to no payment server; not the real library.
package com.oppwa.mobile.connect.provider;

public final class Connect {

    private Connect() {
    }

    /** Which payment environment the checkout is meant for. */
    public enum ProviderMode {
        TEST,
        LIVE
    }
}
