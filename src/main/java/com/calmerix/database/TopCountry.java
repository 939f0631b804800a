/*
 * A country entry with an id and a title, read by Gson and parcelled as two strings in
 * id-then-title order. hasLocation separates entries that carry a non-empty id from those without
 * one.
 */
package com.calmerix.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TopCountry implements Parcelable {

    @SerializedName("id")
    private String topCountryId;

    @SerializedName("title")
    private String title;

    public TopCountry() {
    }

    /**
     * The name argument is stored as the title.
     */
    public TopCountry(String id, String name) {
        this.topCountryId = id;
        this.title = name;
    }

    public String getTopCountryId() {
        return topCountryId;
    }

    public void setTopCountryId(String id) {
        this.topCountryId = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String name) {
        this.title = name;
    }

    /**
     * True when this names a real country (it has an id), not an unlocated one.
     */
    public boolean hasLocation() {
        return topCountryId != null && !topCountryId.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(topCountryId);
        dest.writeString(title);
    }

    /**
     * Reads in the same id-then-title order that writeToParcel writes.
     */
    private TopCountry(Parcel in) {
        topCountryId = in.readString();
        title = in.readString();
    }

    public static final Parcelable.Creator<TopCountry> CREATOR = new Parcelable.Creator<TopCountry>() {
        public TopCountry createFromParcel(Parcel in) {
            return new TopCountry(in);
        }

        public TopCountry[] newArray(int size) {
            return new TopCountry[size];
        }
    };
}
