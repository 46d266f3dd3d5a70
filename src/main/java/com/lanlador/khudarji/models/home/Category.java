package com.lanlador.khudarji.models.home;

import com.google.gson.annotations.SerializedName;

/**
 * A home-screen category. Server categories come from JSON; the two local entries ("All" with id 0
 * and the offers entry with id -1) are built with the constructors below.
 */
public class Category {

    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("image")
    private String mImage;
    @SerializedName("slug")
    private String mSlug;
    @SerializedName("banner_image")
    private String mBannerImage;
    /**
     * Local drawable resource, never read from JSON (transient, so Gson skips it). 0 when unset.
     */
    private transient int mIcon;

    /**
     * Local entry shown with a bundled drawable.
     */
    public Category(int id, String name, int icon) {
        mId = id;
        mName = name;
        mIcon = icon;
    }

    /**
     * Local entry shown with an image URL.
     */
    public Category(int id, String name, String image) {
        mId = id;
        mName = name;
        mImage = image;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getIcon() {
        return mIcon;
    }

    public String getImage() {
        return mImage;
    }

    public String getSlug() {
        return mSlug;
    }

    public String getBannerImage() {
        return mBannerImage;
    }

}
