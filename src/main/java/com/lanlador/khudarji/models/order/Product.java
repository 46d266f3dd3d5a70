package com.lanlador.khudarji.models.order;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One product line of an Order. Not the catalogue models.product.Product. Serializable because
 * Order holds a list of them.
 */
public class Product implements Serializable {

    @SerializedName("name")
    private String mName;
    @SerializedName("quantity")
    private int mQuantity;
    @SerializedName("price")
    private double mPrice;
    @SerializedName("image")
    private String mImage;

    public String getName() {
        return mName;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public double getPrice() {
        return mPrice;
    }

    public String getImage() {
        return mImage;
    }

}
