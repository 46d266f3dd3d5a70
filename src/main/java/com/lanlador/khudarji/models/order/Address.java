package com.lanlador.khudarji.models.order;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The delivery address of an Order. Serializable because Order is. Latitude and longitude are
 * strings, parsed by the callers.
 */
public class Address implements Serializable {

    @SerializedName("name")
    private String mName;
    @SerializedName("latitude")
    private String mLatitude;
    @SerializedName("longitude")
    private String mLongitude;

    public String getName() {
        return mName;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

}
