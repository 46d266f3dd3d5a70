/*
 * Represents one day entry parsed by Gson: its date and day strings, an id and the nested list of
 * Time entries.
 */
package com.lanlador.khudarji.models.product;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Day {

    @SerializedName("date")
    private String mDate;

    @SerializedName("day")
    private String mDay;

    @SerializedName("id")
    private Long mId;

    /**
     * Gson builds this list from the "times" array and leaves it null when the key is absent;
     * getTimes returns this same list, not a copy.
     */
    @SerializedName("times")
    private List<Time> mTimes;

    public String getDate() {
        return mDate;
    }

    public void setDate(String value) {
        this.mDate = value;
    }

    public String getDay() {
        return mDay;
    }

    public void setDay(String value) {
        this.mDay = value;
    }

    public Long getId() {
        return mId;
    }

    public void setId(Long value) {
        this.mId = value;
    }

    public List<Time> getTimes() {
        return mTimes;
    }

    public void setTimes(List<Time> value) {
        this.mTimes = value;
    }
}
