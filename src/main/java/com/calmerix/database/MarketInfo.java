/*
 * Holds a song's market value and its movement, read by Gson and passed through a Parcel as a
 * float, a string and a double, in that order. The Parcel constructor must read the same types in
 * the same order, because reading a float where a double was written shifts every field after it.
 */
package com.calmerix.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A song's market figures: its value, and how it moved, as "up", "down" or "" and as a signed
 * number.
 */
public class MarketInfo implements Parcelable {

    @SerializedName("value")
    private float value;

    /**
     * Null when the JSON lacks the key, since the field has no default.
     */
    @SerializedName("progress")
    private String progress;

    @SerializedName("progress_value")
    private double progressValue;

    public MarketInfo() {
    }

    private MarketInfo(Parcel in) {
        value = in.readFloat();
        progress = in.readString();
        progressValue = in.readDouble();
    }

    public float getValue() {
        return value;
    }

    public String getProgress() {
        return progress;
    }

    public double getProgressValue() {
        return progressValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(value);
        dest.writeString(progress);
        dest.writeDouble(progressValue);
    }

    public static final Parcelable.Creator<MarketInfo> CREATOR = new Parcelable.Creator<MarketInfo>() {
        public MarketInfo createFromParcel(Parcel in) {
            return new MarketInfo(in);
        }

        public MarketInfo[] newArray(int size) {
            return new MarketInfo[size];
        }
    };
}
