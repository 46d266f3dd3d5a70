/*
 * Gson model for the home payload, grouping slider ads, categories and one offer object, each read
 * from its JSON key.
 */
package com.lanlador.khudarji.models.home;

import com.google.gson.annotations.SerializedName;
import com.lanlador.khudarji.models.home.offer.Offer;

import java.util.List;

public class HomeData {

    /**
     * The key is sliders but the field is ads; Gson goes by the annotation, so only the annotation
     * string ties this field to the JSON.
     */
    @SerializedName("sliders")
    private List<Ads> ads;
    @SerializedName("categories")
    private List<Category> categories;
    @SerializedName("offers")
    private Offer offers;

    public void setOffers(Offer offers) {
        this.offers = offers;
    }

    public Offer getOffers() {
        return offers;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setSliders(List<Ads> ads) {
        this.ads = ads;
    }

    public List<Ads> getSliders() {
        return ads;
    }

}
