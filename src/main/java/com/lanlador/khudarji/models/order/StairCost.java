/*
 * Serializable model pairing a stair number with its cost as text.
 */
package com.lanlador.khudarji.models.order;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StairCost implements Serializable {

    @SerializedName("id")
    private int mId;
    @SerializedName("stair_no")
    private int mStairNo;
    @SerializedName("cost")
    private String mCost;


    /**
     * Gson does not call this constructor when deserializing, since the class has no no-argument
     * constructor; it fills the fields directly, so any checks added here would not apply to
     * parsed data.
     */
    public StairCost(int id, int stairNo, String cost) {
        mId = id;
        mStairNo = stairNo;
        mCost = cost;
    }

    public String getCost() {
        return mCost;
    }

    public void setCost(String cost) {
        mCost = cost;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getStairNo() {
        return mStairNo;
    }

    public void setStairNo(int stairNo) {
        mStairNo = stairNo;
    }
}
