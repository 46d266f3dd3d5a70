/*
 * Serializable key/value text pair used for an order's price breakdown.
 */
package com.lanlador.khudarji.models.order;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Total implements Serializable {
    /**
     * The JSON key named key maps to mText, read back through getText.
     */
    @SerializedName("key")
    private String mText;
    @SerializedName("value")
    private String mValue;

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }
}
