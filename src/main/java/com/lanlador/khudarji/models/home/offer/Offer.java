package com.lanlador.khudarji.models.home.offer;

import com.google.gson.annotations.SerializedName;
import com.lanlador.khudarji.models.product.Product;

import java.util.List;

/**
 * Serves two roles. As the home "offers" object it carries data, logo and categories. As an element
 * of offer.Category.getOffers() it carries product, price and end_time. Fields of the other role
 * stay null (or 0) in each case.
 */
public class Offer {

    @SerializedName("data")
    private Data mData;
    @SerializedName("logo")
    private String mLogo;
    @SerializedName("categories")
    private List<Category> mCategories;

    @SerializedName("product")
    private Product mProduct;
    /**
     * The offer price; the product's own price stays in the Product.
     */
    @SerializedName("price")
    private double mPrice;
    /**
     * "yyyy-MM-dd HH:mm:ss", local time, kept as the raw string.
     */
    @SerializedName("end_time")
    private String mEndTime;

    public Data getData() {
        return mData;
    }

    public String getLogo() {
        return mLogo;
    }

    public List<Category> getCategories() {
        return mCategories;
    }

    public Product getProduct() {
        return mProduct;
    }

    public double getPrice() {
        return mPrice;
    }

    public String getEndTime() {
        return mEndTime;
    }

}
