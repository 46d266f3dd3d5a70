/*
 * Gson model for a banner, filled from the JSON keys named in each @SerializedName; Java field
 * names can change freely, but the annotation strings cannot. Absent numeric keys leave null
 * Longs.
 */
package com.lanlador.khudarji.models;

import com.google.gson.annotations.SerializedName;

public class Banner {

    /**
     * Typed as Object, so Gson stores a String, Double, map or list depending on the JSON; check
     * the runtime type before casting.
     */
    @SerializedName("action_type")
    private Object mActionType;
    @SerializedName("id")
    private Long mId;
    @SerializedName("image")
    private String mImage;
    @SerializedName("is_active")
    private Long mIsActive;
    @SerializedName("type_id")
    private Long mTypeId;

    public Object getActionType() {
        return mActionType;
    }

    public void setActionType(Object actionType) {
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
