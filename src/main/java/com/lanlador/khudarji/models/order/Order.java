/*
 * Gson model for one order: recipient and address, company and driver, money fields, products,
 * status history, ratings and feedback, each filled from the JSON key in its annotation. It
 * implements Serializable, so every non-null object it references (address, cancel reason,
 * company, driver, products, statuses, price lines) is written with it, and any of those types
 * that is not Serializable makes writing fail with NotSerializableException. Boxed Double and Long
 * fields stay null when their key is missing, so unbox them only after a null check. Getters
 * return the stored objects themselves, so changes made through a returned list show in the order.
 */
package com.lanlador.khudarji.models.order;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Order implements Serializable {

    /**
     * Address and Driver resolve to this package's classes, since neither is imported; each is
     * read as a nested JSON object and is null when absent.
     */
    @SerializedName("address")
    private Address mAddress;
    /**
     * Null unless the JSON carries a cancel_reason object.
     */
    @SerializedName("cancel_reason")
    private CancelReason mCancelReason;
    @SerializedName("checkout_id")
    private String mCheckoutId;
    @SerializedName("company")
    private Company mCompany;
    /**
     * Created, delivery date and delivery time are raw strings; no parsing or format check happens
     * when they are set, so callers must parse them against the server's format.
     */
    @SerializedName("created_at")
    private String mCreatedAt;
    @SerializedName("delivery_date")
    private String mDeliveryDate;
    /**
     * Delivery price, discount, price, total_price and vat are read as independent Doubles; this
     * class never computes one from the others, so total_price is exactly the value the server
     * sent, not a sum of the rest.
     */
    @SerializedName("delivery_price")
    private Double mDeliveryPrice;
    @SerializedName("delivery_time")
    private String mDeliveryTime;
    @SerializedName("discount")
    private Double mDiscount;
    /**
     * Null until a driver object appears in the JSON.
     */
    @SerializedName("driver")
    private Driver mDriver;
    @SerializedName("driver_feedback")
    private String mDriverFeedback;
    /**
     * Five driver rating fields arrive as separate Doubles; each is null when its key is absent,
     * so averaging them needs a null check per field.
     */
    @SerializedName("driver_rate")
    private Double mDriverRate;
    @SerializedName("driver_rate_accessibility")
    private Double mDriverRateAccessibility;
    @SerializedName("driver_rate_attitude")
    private Double mDriverRateAttitude;
    @SerializedName("driver_rate_payment")
    private Double mDriverRatePayment;
    @SerializedName("driver_rate_respond")
    private Double mDriverRateRespond;
    @SerializedName("id")
    private Long mId;
    @SerializedName("payment_method")
    private String mPaymentMethod;
    @SerializedName("price")
    private Double mPrice;
    /**
     * Declared as ArrayList, not List, so getPriceDetails hands out the concrete list Gson built;
     * each Total is one key/value text pair.
     */
    @SerializedName("price_details")
    private ArrayList<Total> mPriceDetails;
    /**
     * Product resolves to this package's class, since none is imported; a missing products key
     * leaves null rather than an empty list.
     */
    @SerializedName("products")
    private List<Product> mProducts;
    /**
     * Quantity is a whole-number Long and its unit a separate string; a fractional JSON quantity
     * makes Gson throw JsonSyntaxException.
     */
    @SerializedName("quantity")
    private Long mQuantity;
    @SerializedName("quantity_unit")
    private String mQuantityUnit;
    @SerializedName("recipient_name")
    private String mRecipientName;
    @SerializedName("recipient_phone")
    private String mRecipientPhone;
    @SerializedName("slug")
    private String mSlug;
    /**
     * Status holds one string while statuses holds the list of Status records; they are set
     * independently, so neither is derived from the other.
     */
    @SerializedName("status")
    private String mStatus;
    @SerializedName("statuses")
    private List<Status> mStatuses;
    @SerializedName("total_price")
    private Double mTotalPrice;
    @SerializedName("user_feedback")
    private String mUserFeedback;
    @SerializedName("user_notes")
    private String mUserNotes;
    /**
     * User ratings are Doubles and may be null; the feedback and notes beside them are free text.
     */
    @SerializedName("user_rate")
    private Double mUserRate;
    @SerializedName("user_rate_driver")
    private Double mUserRateDriver;
    @SerializedName("user_rate_service")
    private Double mUserRateService;
    @SerializedName("vat")
    private Double mVat;

    public String getSlug() {
        return mSlug;
    }

    public void setSlug(String slug) {
        mSlug = slug;
    }

    public Address getAddress() {
        return mAddress;
    }

    public void setAddress(Address address) {
        mAddress = address;
    }

    public CancelReason getCancelReason() {
        return mCancelReason;
    }

    public void setCancelReason(CancelReason cancelReason) {
        mCancelReason = cancelReason;
    }

    public Company getCompany() {
        return mCompany;
    }

    public void setCompany(Company company) {
        mCompany = company;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public String getDeliveryDate() {
        return mDeliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        mDeliveryDate = deliveryDate;
    }

    public Double getDeliveryPrice() {
        return mDeliveryPrice;
    }

    public void setDeliveryPrice(Double deliveryPrice) {
        mDeliveryPrice = deliveryPrice;
    }

    public String getDeliveryTime() {
        return mDeliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        mDeliveryTime = deliveryTime;
    }

    public Double getDiscount() {
        return mDiscount;
    }

    public void setDiscount(Double discount) {
        mDiscount = discount;
    }

    public Driver getDriver() {
        return mDriver;
    }

    public void setDriver(Driver driver) {
        mDriver = driver;
    }

    public String getDriverFeedback() {
        return mDriverFeedback;
    }

    public void setDriverFeedback(String driverFeedback) {
        mDriverFeedback = driverFeedback;
    }

    public Double getDriverRate() {
        return mDriverRate;
    }

    public void setDriverRate(Double driverRate) {
        mDriverRate = driverRate;
    }

    public Double getDriverRateAccessibility() {
        return mDriverRateAccessibility;
    }

    public void setDriverRateAccessibility(Double driverRateAccessibility) {
        mDriverRateAccessibility = driverRateAccessibility;
    }

    public Double getDriverRateAttitude() {
        return mDriverRateAttitude;
    }

    public void setDriverRateAttitude(Double driverRateAttitude) {
        mDriverRateAttitude = driverRateAttitude;
    }

    public Double getDriverRatePayment() {
        return mDriverRatePayment;
    }

    public void setDriverRatePayment(Double driverRatePayment) {
        mDriverRatePayment = driverRatePayment;
    }

    public Double getDriverRateRespond() {
        return mDriverRateRespond;
    }

    public void setDriverRateRespond(Double driverRateRespond) {
        mDriverRateRespond = driverRateRespond;
    }

    public Long getId() {
        return mId;
    }

    public void setId(Long id) {
        mId = id;
    }

    public String getPaymentMethod() {
        return mPaymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        mPaymentMethod = paymentMethod;
    }

    public Double getPrice() {
        return mPrice;
    }

    public void setPrice(Double price) {
        mPrice = price;
    }

    /**
     * Returns the stored list; it is null, not empty, when the JSON had no products key.
     */
    public List<Product> getProducts() {
        return mProducts;
    }

    public void setProducts(List<Product> products) {
        mProducts = products;
    }

    public Long getQuantity() {
        return mQuantity;
    }

    public void setQuantity(Long quantity) {
        mQuantity = quantity;
    }

    public String getQuantityUnit() {
        return mQuantityUnit;
    }

    public void setQuantityUnit(String quantityUnit) {
        mQuantityUnit = quantityUnit;
    }

    public String getRecipientName() {
        return mRecipientName;
    }

    public void setRecipientName(String recipientName) {
        mRecipientName = recipientName;
    }

    public String getRecipientPhone() {
        return mRecipientPhone;
    }

    public void setRecipientPhone(String recipientPhone) {
        mRecipientPhone = recipientPhone;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    /**
     * Returns the stored status list, null when the JSON had no statuses key.
     */
    public List<Status> getStatuses() {
        return mStatuses;
    }

    public void setStatuses(List<Status> statuses) {
        mStatuses = statuses;
    }

    public Double getTotalPrice() {
        return mTotalPrice;
    }

    public void setTotalPrice(Double totalPrice) {
        mTotalPrice = totalPrice;
    }

    public String getCheckoutId() {
        return mCheckoutId;
    }

    public void setCheckoutId(String checkoutId) {
        mCheckoutId = checkoutId;
    }

    public String getUserFeedback() {
        return mUserFeedback;
    }

    public void setUserFeedback(String userFeedback) {
        mUserFeedback = userFeedback;
    }

    public String getUserNotes() {
        return mUserNotes;
    }

    public void setUserNotes(String userNotes) {
        mUserNotes = userNotes;
    }

    public Double getUserRate() {
        return mUserRate;
    }

    public void setUserRate(Double userRate) {
        mUserRate = userRate;
    }

    public Double getUserRateDriver() {
        return mUserRateDriver;
    }

    public void setUserRateDriver(Double userRateDriver) {
        mUserRateDriver = userRateDriver;
    }

    public Double getUserRateService() {
        return mUserRateService;
    }

    public void setUserRateService(Double userRateService) {
        mUserRateService = userRateService;
    }

    public Double getVat() {
        return mVat;
    }

    public void setVat(Double vat) {
        mVat = vat;
    }

    /**
     * Returns the stored list itself, so adding or removing items changes this order's price
     * details.
     */
    public ArrayList<Total> getPriceDetails() {
        return mPriceDetails;
    }

    public void setPriceDetails(ArrayList<Total> priceDetails) {
        mPriceDetails = priceDetails;
    }

}
