package com.lanlador.khudarji.models.order;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the user's orders. next_page_url is an absolute URL, or null on the last page.
 */
public class OrdersResponse {

    @SerializedName("current_page")
    private int mCurrentPage;
    @SerializedName("data")
    private List<Order> mData;
    /**
     * 1-based index of the first order on this page.
     */
    @SerializedName("from")
    private int mFrom;
    @SerializedName("last_page")
    private int mLastPage;
    @SerializedName("next_page_url")
    private String mNextPageUrl;

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public List<Order> getData() {
        return mData;
    }

    public int getFrom() {
        return mFrom;
    }

    public int getLastPage() {
        return mLastPage;
    }

    public String getNextPageUrl() {
        return mNextPageUrl;
    }

}
