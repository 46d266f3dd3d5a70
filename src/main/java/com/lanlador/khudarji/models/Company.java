/*
 * Gson model for a company's delivery terms and contact data, filled from the JSON keys in the
 * annotations. It is Serializable, so it can travel through Java serialization. All fields are
 * boxed, so any key missing from the JSON stays null and must be checked before unboxing or
 * arithmetic.
 */
package com.lanlador.khudarji.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Company implements Serializable {

    /**
     * Null when the key is absent; arithmetic on it unboxes and throws NullPointerException in
     * that case.
     */
    @SerializedName("delivery_price")
    private Double mDeliveryPrice;
    /**
     * A Long, not a boolean; compare with equals, since == on boxed Longs only matches by value
     * inside the cached range of -128 to 127.
     */
    @SerializedName("has_free_delivery")
    private Long mHasFreeDelivery;
    @SerializedName("id")
    private Long mId;
    @SerializedName("image")
    private String mImage;
    @SerializedName("is_special")
    private Long mIsSpecial;
    @SerializedName("min_amount")
    private Double mMinAmount;
    @SerializedName("min_delivery_amount")
    private Double mMinDeliveryAmount;
    @SerializedName("name")
    private String mName;
    /**
     * Kept as text, so leading zeros and a plus sign survive.
     */
    @SerializedName("phone")
    private String mPhone;
    public Double getDeliveryPrice() {
        return mDeliveryPrice;
    }

    public void setDeliveryPrice(Double deliveryPrice) {
        mDeliveryPrice = deliveryPrice;
    }

    public Long getHasFreeDelivery() {
        return mHasFreeDelivery;
    }

    public void setHasFreeDelivery(Long hasFreeDelivery) {
        mHasFreeDelivery = hasFreeDelivery;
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

    public Long getIsSpecial() {
        return mIsSpecial;
    }

    public void setIsSpecial(Long isSpecial) {
        mIsSpecial = isSpecial;
    }

    public Double getMinAmount() {
        return mMinAmount;
    }

    public void setMinAmount(Double minAmount) {
        mMinAmount = minAmount;
    }

    public Double getMinDeliveryAmount() {
        return mMinDeliveryAmount;
    }

    public void setMinDeliveryAmount(Double minDeliveryAmount) {
        mMinDeliveryAmount = minDeliveryAmount;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }
}
