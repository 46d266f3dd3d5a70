package com.lanlador.khudarji.models;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user as stored under the Hawk key "user_data".
 */
public class User {

    @SerializedName("name")
    private String mName;
    @SerializedName("phone")
    private String mPhone;

    public String getName() {
        return mName;
    }

    public String getPhone() {
        return mPhone;
    }

}
