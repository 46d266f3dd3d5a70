package com.lanlador.khudarji.models.wallet;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The wallet balance and its recent transactions. transactions may be null.
 */
public class MyWallet {

    @SerializedName("total")
    private double mTotal;
    @SerializedName("transactions")
    private List<Transactions> mTransactions;

    public double getTotal() {
        return mTotal;
    }

    public List<Transactions> getTransactions() {
        return mTransactions;
    }

}
