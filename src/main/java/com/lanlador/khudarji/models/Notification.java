/*
 * Gson model of one notification, read from the keys id, title, body and created_at. It has no
 * setters, so its fields are set only when Gson parses it.
 */
package com.lanlador.khudarji.models;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the user's notification list.
 */
public class Notification {

    @SerializedName("id")
    private Long mId;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("body")
    private String mBody;
    /**
     * Kept as the raw server string; NotificationRecycleAdapter shows it unchanged.
     */
    @SerializedName("created_at")
    private String mCreatedAt;

    public Long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getBody() {
        return mBody;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

}
