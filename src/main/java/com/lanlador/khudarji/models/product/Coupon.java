/*
 * Holds one coupon record that Gson parses from JSON, filling each field from the key in its
 * SerializedName annotation; the class does no validation or date handling.
 */
package com.lanlador.khudarji.models.product;

import com.google.gson.annotations.SerializedName;

public class Coupon {

    @SerializedName("amount")
    private Long mAmount;

    /**
     * The key must stay spelled "copoun_code" exactly, because Gson matches JSON keys literally
     * and any other spelling leaves this field null.
     */
    @SerializedName("copoun_code")
    private String mCopounCode;

    /**
     * Boxed Long fields like this one stay null when their key is absent, so callers must check
     * before unboxing.
     */
    @SerializedName("expired")
    private Long mExpired;

    @SerializedName("expires_at")
    private String mExpiresAt;

    @SerializedName("id")
    private Long mId;

    @SerializedName("max_amount")
    private Long mMaxAmount;

    public Long getAmount() {
        return mAmount;
    }

    public void setAmount(Long value) {
        this.mAmount = value;
    }

    public String getCopounCode() {
        return mCopounCode;
    }

    public void setCopounCode(String value) {
        this.mCopounCode = value;
    }

    public Long getExpired() {
        return mExpired;
    }

    public void setExpired(Long value) {
        this.mExpired = value;
    }

    public String getExpiresAt() {
        return mExpiresAt;
    }

    public void setExpiresAt(String value) {
        this.mExpiresAt = value;
    }

    public Long getId() {
        return mId;
    }

    public void setId(Long value) {
        this.mId = value;
    }

    public Long getMaxAmount() {
        return mMaxAmount;
    }

    public void setMaxAmount(Long value) {
        this.mMaxAmount = value;
    }
}
