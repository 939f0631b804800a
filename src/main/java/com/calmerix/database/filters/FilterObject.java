/*
 * Holds one filter choice, its id and title, read from JSON by their serialized names, and lets it
 * travel in a Parcel so a chosen value can be passed between screens. The Parcel constructor is
 * private, so outside code rebuilds an instance only through CREATOR, which reads the two strings
 * in the order writeToParcel writes them.
 */
package com.calmerix.database.filters;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One selectable value of a filter: the id sent under the filter's search key, and its title.
 */
public class FilterObject implements Parcelable {

    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;

    /**
     * Gives JSON parsing a plain constructor. The annotated fields are then filled by name.
     */
    public FilterObject(){}

    private FilterObject(Parcel in) {
        id = in.readString();
        title = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
    }

    public static final Parcelable.Creator<FilterObject> CREATOR = new Parcelable.Creator<FilterObject>() {
        @Override
        public FilterObject createFromParcel(final Parcel source) {
            return new FilterObject(source);
        }

        @Override
        public FilterObject[] newArray(final int size) {
            return new FilterObject[size];
        }
    };
}
