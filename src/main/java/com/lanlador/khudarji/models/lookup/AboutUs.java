package com.lanlador.khudarji.models.lookup;

import com.google.gson.annotations.SerializedName;

/**
 * The "about us" page text of the lookup data.
 */
public class AboutUs {

    @SerializedName("title")
    private String mTitle;
    @SerializedName("content")
    private String mContent;

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

}
