/*
 * Gson model for one slider entry of the home payload, mapped from the annotated JSON keys; the
 * Long fields stay null when a key is missing.
 */
package com.lanlador.khudarji.models.home;

import com.google.gson.annotations.SerializedName;

public class Ads {

    /**
     * Declared as String, so Gson accepts string, number or boolean values here but throws on a
     * JSON object or array.
     */
    @SerializedName("action_type")
    private String mActionType;
    @SerializedName("id")
    private Long mId;
    @SerializedName("image")
    private String mImage;
    @SerializedName("is_active")
    private Long mIsActive;
    @SerializedName("type_id")
    private Long mTypeId;

    public String getActionType() {
        return mActionType;
    }

    public void setActionType(String actionType) {
        mActionType = actionType;
    }

    public Long getId() {
        return mId;
    }

    public void setId(Long id) {
        mId = id;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public Long getIsActive() {
        return mIsActive;
    }

    public void setIsActive(Long isActive) {
        mIsActive = isActive;
    }

    public Long getTypeId() {
        return mTypeId;
    }

    public void setTypeId(Long typeId) {
        mTypeId = typeId;
    }

}
