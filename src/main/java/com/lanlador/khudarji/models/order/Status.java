/*
 * Serializable model for one entry in an order's status history: the order id it belongs to, a
 * status string and an is_active flag, each read from its JSON key.
 */
package com.lanlador.khudarji.models.order;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Status implements Serializable {

    @SerializedName("id")
    private Long mId;
    /**
     * Boxed Long flag, null when absent; compare with equals rather than ==.
     */
    @SerializedName("is_active")
    private Long mIsActive;
    @SerializedName("order_id")
    private Long mOrderId;
    @SerializedName("status")
    private String mStatus;

    public Long getId() {
        return mId;
    }

    public void setId(Long id) {
        mId = id;
    }

    public Long getIsActive() {
        return mIsActive;
    }

    public void setIsActive(Long isActive) {
        mIsActive = isActive;
    }

    public Long getOrderId() {
        return mOrderId;
    }

    public void setOrderId(Long orderId) {
        mOrderId = orderId;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

}
