/*
 * Gson model for an order's cancellation reason, Serializable so it can be written along with a
 * serialized Order.
 */
package com.lanlador.khudarji.models.order;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CancelReason implements Serializable {

    /**
     * Primitive int, so a missing id key leaves 0, indistinguishable from a real id of 0.
     */
    @SerializedName("id")
    private int mId;
    @SerializedName("reason")
    private String mReason;
    @SerializedName("type")
    private String mType;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getReason() {
        return mReason;
    }

    public void setReason(String reason) {
        mReason = reason;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

}
