package com.lanlador.khudarji.models;

import com.google.gson.annotations.SerializedName;

/**
 * A saved user address. Not the same class as models.order.Address, which Order uses.
 * Latitude and longitude arrive as strings and are parsed by the callers.
 */
public class Address {

    @SerializedName("id")
    private Long mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("description")
    private String mDescription;
    /**
     * 1 marks the default address; any other value means not default.
     */
    @SerializedName("is_default")
    private int mIsDefault;
    @SerializedName("latitude")
    private String mLatitude;
    @SerializedName("longitude")
    private String mLongitude;

    public Long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getIsDefault() {
        return mIsDefault;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

}
