/*
 * Wraps the one city string a user or artist comes from, read by Gson from "city" and passed
 * through a Parcel as a single string.
 */
package com.calmerix.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Where a user or artist is from; the city may be null.
 */
public class Location implements Parcelable {

    @SerializedName("city")
    private String city;

    public Location() {
    }

    /**
     * Private; CREATOR is its only caller.
     */
    private Location(Parcel in) {
        city = in.readString();
    }

    public String getCity() {
        return city;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString and readString keep null, so a missing city is still null after
        // unparcelling.
        dest.writeString(city);
    }

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
