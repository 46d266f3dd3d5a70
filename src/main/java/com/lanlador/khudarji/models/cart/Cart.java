package com.lanlador.khudarji.models.cart;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one cart line. The id is the PRODUCT id, not a cart-row id: every caller matches it
 * against Product.getPId() or uses it as the product_id of a cart request.
 */
public class Cart {

    @SerializedName("id")
    private Long mId;

    @SerializedName("quantity")
    private int mQuantity;

    @SerializedName("price")
    private double mPrice;

    /**
     * Nullable; callers check for null and "" before showing it.
     */
    @SerializedName("reward")
    private String mReward;

    @SerializedName("product_name")
    private String mProductName;

    @SerializedName("product_image")
    private String mProductImage;

    public Long getId() {
        return mId;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public void setQuantity(int quantity) {
        mQuantity = quantity;
    }

    public double getPrice() {
        return mPrice;
    }

    public String getReward() {
        return mReward;
    }

    public void setReward(String reward) {
        mReward = reward;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getProductImage() {
        return mProductImage;
    }

}
