/*
 * Gson model for a product record, built from the annotated JSON keys. Unlike Company it is not
 * Serializable, so writing it with Java serialization throws NotSerializableException. Prices
 * arrive as strings and must be parsed before any arithmetic, and boxed Long fields stay null when
 * their key is missing.
 */
package com.lanlador.khudarji.models;

import com.google.gson.annotations.SerializedName;

public class HomeProduct {

    /**
     * Boxed Long straight from the JSON; an absent key gives null rather than 0.
     */
    @SerializedName("available")
    private Long mAvailable;
    @SerializedName("category_id")
    private Long mCategoryId;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("id")
    private Long mId;
    @SerializedName("image")
    private String mImage;
    @SerializedName("name")
    private String mName;
    /**
     * Text rather than a number; Double.parseDouble on it throws NumberFormatException for
     * non-numeric text and NullPointerException when the key was absent.
     */
    @SerializedName("new_price")
    private String mNewPrice;
    /**
     * Stored independently of new_price; neither value is validated or compared when set.
     */
    @SerializedName("price")
    private String mPrice;
    /**
     * Whole-number Long, so a fractional rate in the JSON makes Gson throw a JsonSyntaxException.
     */
    @SerializedName("rate")
    private Long mRate;
    @SerializedName("size")
    private String mSize;
    @SerializedName("slug")
    private String mSlug;
    @SerializedName("unit")
    private String mUnit;
    @SerializedName("website_appearance")
    private Long mWebsiteAppearance;

    public Long getAvailable() {
        return mAvailable;
    }

    public void setAvailable(Long available) {
        mAvailable = available;
    }

    public Long getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(Long categoryId) {
        mCategoryId = categoryId;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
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

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getNewPrice() {
        return mNewPrice;
    }

    public void setNewPrice(String newPrice) {
        mNewPrice = newPrice;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public Long getRate() {
        return mRate;
    }

    public void setRate(Long rate) {
        mRate = rate;
    }

    public String getSize() {
        return mSize;
    }

    public void setSize(String size) {
        mSize = size;
    }

    public String getSlug() {
        return mSlug;
    }

    public void setSlug(String slug) {
        mSlug = slug;
    }

    public String getUnit() {
        return mUnit;
    }

    public void setUnit(String unit) {
        mUnit = unit;
    }

    public Long getWebsiteAppearance() {
        return mWebsiteAppearance;
    }

    public void setWebsiteAppearance(Long websiteAppearance) {
        mWebsiteAppearance = websiteAppearance;
    }

}
