// Stand-in for the HyperPay (oppwa) mobile checkout SDK: the result of a checkout, holding its
// checkout id; a plain billing stand-in; not the real library.
package com.oppwa.mobile.connect.provider;

import android.os.Parcel;
import android.os.Parcelable;

public class Transaction implements Parcelable {

    private final String checkoutId;

    public Transaction(String checkoutId) {
        this.checkoutId = checkoutId;
    }

    protected Transaction(Parcel in) {
        this.checkoutId = in.readString();
    }

    public String getCheckoutId() {
        return checkoutId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(checkoutId);
    }

    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel in) {
            return new Transaction(in);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };
}
