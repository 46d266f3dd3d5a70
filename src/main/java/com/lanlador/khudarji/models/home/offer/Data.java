package com.lanlador.khudarji.models.home.offer;

import com.google.gson.annotations.SerializedName;

/**
 * The "data" part of the home offers object.
 */
public class Data {

    @SerializedName("title")
    private String mTitle;

    public String getTitle() {
        return mTitle;
    }

}
