package com.lanlador.khudarji.models.wallet;

// The "result" object of a WalletCheckout; no member is read.
public class Result {
}
