/*
 * Models a product as it appears in a featured listing, filled by Gson from the JSON key in each
 * SerializedName annotation. It has the same keys as Product except slug and featured_products. It
 * has no local quantity field and does not implement Serializable, so unlike Product it cannot be
 * written with Java serialization.
 */
package com.lanlador.khudarji.models.product;

import com.google.gson.annotations.SerializedName;
import com.lanlador.khudarji.models.Company;

import java.util.List;

public class FeaturedProduct {

    /**
     * available is held as a Long exactly as the JSON sends it, and nothing here interprets its
     * value.
     */
    @SerializedName("available")
    private Long mAvailable;

    @SerializedName("characteristics")
    private List<Characteristic> mCharacteristics;

    /**
     * Gson parses "company" as a nested object into Company, while company_id arrives as a
     * separate key. The two are not cross-checked here, so either one may be null on its own.
     */
    @SerializedName("company")
    private Company mCompany;

    @SerializedName("company_id")
    private Long mCompanyId;

    /**
     * Prices and rate are boxed Double, so a missing key leaves them null, and unboxing a null to
     * double throws NullPointerException. A caller comparing new_price with price must check both.
     */
    @SerializedName("delivery_price")
    private Double mDeliveryPrice;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("id")
    private Long mId;

    /**
     * image is stored as the raw string from the response, and nothing here resolves it further.
     */
    @SerializedName("image")
    private String mImage;

    @SerializedName("name")
    private String mName;

    @SerializedName("new_price")
    private Double mNewPrice;

    @SerializedName("price")
    private Double mPrice;

    @SerializedName("rate")
    private Double mRate;

    @SerializedName("size")
    private String mSize;

    @SerializedName("unit")
    private String mUnit;

    public Long getAvailable() {
        return mAvailable;
    }

    public void setAvailable(Long value) {
        this.mAvailable = value;
    }

    public List<Characteristic> getCharacteristics() {
        return mCharacteristics;
    }

    public void setCharacteristics(List<Characteristic> value) {
        this.mCharacteristics = value;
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

    public Long getId() {
        return mId;
    }

    public void setId(Long value) {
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

    public Double getNewPrice() {
        return mNewPrice;
    }

    public void setNewPrice(Double value) {
        this.mNewPrice = value;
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
}
