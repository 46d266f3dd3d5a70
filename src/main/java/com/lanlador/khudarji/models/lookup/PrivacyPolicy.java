package com.lanlador.khudarji.models.lookup;

import com.google.gson.annotations.SerializedName;

/**
 * The privacy-policy page text of the lookup data.
 */
public class PrivacyPolicy {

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
