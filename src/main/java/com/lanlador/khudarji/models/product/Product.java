/*
 * Models a product parsed by Gson from JSON and also carries a local quantity in amount, which has
 * no declared JSON key. Because it implements Serializable, it can be written with Java
 * serialization, but that succeeds only if the Company and Characteristic objects it holds are
 * serializable too. featured_products nests more Product objects, so one response can hold a tree
 * of products.
 */
package com.lanlador.khudarji.models.product;

import com.google.gson.annotations.SerializedName;
import com.lanlador.khudarji.models.Company;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Product implements Serializable {

    @SerializedName("available")
    private Long mAvailable;

    @SerializedName("characteristics")
    private List<Characteristic> mCharacteristics;

    @SerializedName("company")
    private Company mCompany;

    @SerializedName("company_id")
    private Long mCompanyId;

    @SerializedName("delivery_price")
    private Double mDeliveryPrice;

    @SerializedName("description")
    private String mDescription;

    /**
     * This field is declared as ArrayList rather than List, so Gson creates an ArrayList here and
     * setFeaturedProducts accepts only that concrete type.
     */
    @SerializedName("featured_products")
    private ArrayList<Product> mFeaturedProducts;

    @SerializedName("id")
    private Long mId;

    @SerializedName("image")
    private String mImage;

    @SerializedName("name")
    private String mName;

    @SerializedName("rate")
    private Double mRate;

    @SerializedName("size")
    private String mSize;

    @SerializedName("slug")
    private String mSlug;

    @SerializedName("unit")
    private String mUnit;

    @SerializedName("new_price")
    private Double mNewPrice;

    @SerializedName("price")
    private Double mPrice;

    /**
     * amount is a primitive int with no SerializedName, so it starts at 0 instead of null and
     * changes only through setAmount.
     */
    private int amount;

    /**
     * Gson uses this no-argument constructor when it creates instances from JSON.
     */
    public Product() {
    }

    /**
     * Sets only the two prices: every other reference field stays null and amount stays 0. For
     * example, new Product(20.0, 15.0) has price 20.0, new price 15.0 and no id.
     */
    public Product(Double price, Double newPrice) {
        this.mNewPrice = newPrice;
        this.mPrice = price;
    }

    public Long getAvailable() {
        return mAvailable;
    }

    public void setAvailable(Long value) {
        this.mAvailable = value;
    }

    public Company getCompany() {
        return mCompany;
    }

    public void setCompany(Company value) {
        this.mCompany = value;
    }

    public Long getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(Long value) {
        this.mCompanyId = value;
    }

    public Double getDeliveryPrice() {
        return mDeliveryPrice;
    }

    public void setDeliveryPrice(Double value) {
        this.mDeliveryPrice = value;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String value) {
        this.mDescription = value;
    }

    /**
     * The "id" value is read and written through getPId and setPId; this class has no getId.
     */
    public Long getPId() {
        return mId;
    }

    public void setPId(Long value) {
        this.mId = value;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String value) {
        this.mImage = value;
    }

    public String getName() {
        return mName;
    }

    public void setName(String value) {
        this.mName = value;
    }

    public Double getPrice() {
        return mPrice;
    }

    public void setPrice(Double value) {
        this.mPrice = value;
    }

    public Double getRate() {
        return mRate;
    }

    public void setRate(Double value) {
        this.mRate = value;
    }

    public String getSize() {
        return mSize;
    }

    public void setSize(String value) {
        this.mSize = value;
    }

    public String getUnit() {
        return mUnit;
    }

    public void setUnit(String value) {
        this.mUnit = value;
    }

    public Double getNewPrice() {
        return mNewPrice;
    }

    public void setNewPrice(Double value) {
        this.mNewPrice = value;
    }


    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getSlug() {
        return mSlug;
    }

    public void setSlug(String value) {
        this.mSlug = value;
    }
    public List<Characteristic> getCharacteristics() {
        return mCharacteristics;
    }

    public void setCharacteristics(List<Characteristic> value) {
        this.mCharacteristics = value;
    }

    public ArrayList<Product> getFeaturedProducts() {
        return mFeaturedProducts;
    }

    public void setFeaturedProducts(ArrayList<Product> value) {
        this.mFeaturedProducts = value;
    }
}
