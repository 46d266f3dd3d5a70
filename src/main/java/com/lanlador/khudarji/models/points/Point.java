package com.lanlador.khudarji.models.points;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the points history.
 */
public class Point {

    @SerializedName("reason")
    private String mReason;
    /**
     * A String, for example "+50" or "-100", because the adapter passes it straight to setText.
     */
    @SerializedName("amount")
    private String mAmount;
    @SerializedName("created_at")
    private String mCreatedAt;

    public String getReason() {
        return mReason;
    }

    public String getAmount() {
        return mAmount;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

}
