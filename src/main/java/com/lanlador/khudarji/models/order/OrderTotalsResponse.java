package com.lanlador.khudarji.models.order;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The whole response of the order-totals request, parsed from the top-level object rather than
 * from "data".
 */
public class OrderTotalsResponse {

    @SerializedName("total_prices")
    private List<Total> mTotalPrices;
    @SerializedName("wallet_balance")
    private double mWalletBalance;
    /**
     * 0 means no cashback; the cashback list is then hidden.
     */
    @SerializedName("casback_value")
    private double mCasbackValue;
    @SerializedName("casback_values")
    private List<Total> mCasbackValues;

    public List<Total> getTotalPrices() {
        return mTotalPrices;
    }

    public double getWalletBalance() {
        return mWalletBalance;
    }

    public double getCasbackValue() {
        return mCasbackValue;
    }

    public List<Total> getCasbackValues() {
        return mCasbackValues;
    }

}
