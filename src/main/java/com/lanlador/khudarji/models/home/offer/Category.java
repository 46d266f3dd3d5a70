package com.lanlador.khudarji.models.home.offer;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An offer category and its offers. Not the same class as models.home.Category.
 */
public class Category {

    @SerializedName("name")
    private String mName;
    @SerializedName("offers")
    private List<Offer> mOffers;

    public String getName() {
        return mName;
    }

    /**
     * Returns the held list itself; OfferProductRecycleAdapter.removeAt removes from it.
     */
    public List<Offer> getOffers() {
        return mOffers;
    }

}
