package com.lanlador.khudarji.models.product;

import com.google.gson.annotations.SerializedName;

/**
 * One delivery time slot of a Day. The id is what the order request sends as delivery_time; the
 * time is only the label, for example "10:00 - 12:00".
 */
public class Time {

    @SerializedName("id")
    private int mId;
    @SerializedName("time")
    private String mTime;

    public int getId() {
        return mId;
    }

    public String getTime() {
        return mTime;
    }

}
