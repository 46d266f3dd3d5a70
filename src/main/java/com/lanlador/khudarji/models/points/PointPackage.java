/*
 * Gson model of an exchangeable points package with an id, a name and a cost in points. It is
 * read-only, with fields set only by Gson parsing.
 */
package com.lanlador.khudarji.models.points;

import com.google.gson.annotations.SerializedName;

/**
 * A package the user can exchange points for.
 */
public class PointPackage {

    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;
    /**
     * Whole points, held as an int; a missing key leaves it 0.
     */
    @SerializedName("points_amount")
    private int mPointsAmount;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getPointsAmount() {
        return mPointsAmount;
    }

}
