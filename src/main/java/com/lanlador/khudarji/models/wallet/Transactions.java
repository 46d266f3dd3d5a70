/*
 * Gson fills the private fields from the JSON keys named in the annotations, and the getters only
 * read them; created_at stays as unparsed text.
 */
package com.lanlador.khudarji.models.wallet;

import com.google.gson.annotations.SerializedName;

/**
 * One wallet transaction.
 */
public class Transactions {

    @SerializedName("reason")
    private String mReason;
    @SerializedName("amount")
    private double mAmount;
    @SerializedName("created_at")
    private String mCreatedAt;

    public String getReason() {
        return mReason;
    }

    public double getAmount() {
        return mAmount;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

}
