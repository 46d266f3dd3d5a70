package com.lanlador.khudarji.models.points;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's points: the total, the exchangeable packages and the points history.
 */
public class PointResponse {

    @SerializedName("total")
    private int mTotal;
    @SerializedName("packages")
    private List<PointPackage> mPointPackages;
    @SerializedName("points")
    private List<Point> mPoints;

    public int getTotal() {
        return mTotal;
    }

    /**
     * Reads the "packages" key. The caller calls isEmpty() on it directly, so it must be present.
     */
    public List<PointPackage> getaPointPackages() {
        return mPointPackages;
    }

    public List<Point> getPoints() {
        return mPoints;
    }

}
