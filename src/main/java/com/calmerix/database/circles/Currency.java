/*
 * Wraps a currency symbol string so it can ride in a Parcel with a circle. The Parcel constructor
 * reads it back from the one slot that writeToParcel fills.
 */
package com.calmerix.database.circles;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Currency of a circle's pledges; symbol is shown before amounts, e.g. "€".
 */
public class Currency implements Parcelable {

    private String symbol;

    public Currency() {

    }

    public Currency(Parcel in) {
        symbol = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(symbol);
    }

    public static final Creator<Currency> CREATOR = new Creator<Currency>() {
        public Currency createFromParcel(Parcel source) {
            return new Currency(source);
        }

        public Currency[] newArray(int size) {
            return new Currency[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null when the object was built by the no-argument constructor and never filled.
     */
    public String getSymbol() {
        return symbol;
    }
}
