package com.lanlador.khudarji.models.order;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The driver of an Order, null until one is assigned. Serializable because Order is.
 */
public class Driver implements Serializable {

    @SerializedName("phone")
    private String mPhone;

    public String getPhone() {
        return mPhone;
    }

}
