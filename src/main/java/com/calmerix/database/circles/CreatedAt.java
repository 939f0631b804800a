/*
 * Wraps a single server date string and passes it through a Parcel unchanged. Nothing here parses
 * it, so callers of getDate interpret the text themselves.
 */
package com.calmerix.database.circles;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A server timestamp: date is UTC text "YYYY-MM-dd HH:mm:ss", optionally followed by ".micros".
 */
public class CreatedAt implements Parcelable {

    private String date;

    public CreatedAt() {

    }

    public CreatedAt(Parcel in) {
        date = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The one value written here is the one the Parcel constructor reads back, and a null date
        // stays null.
        dest.writeString(date);
    }

    public static final Creator<CreatedAt> CREATOR = new Creator<CreatedAt>() {
        public CreatedAt createFromParcel(Parcel source) {
            return new CreatedAt(source);
        }

        public CreatedAt[] newArray(int size) {
            return new CreatedAt[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDate() {
        return date;
    }
}
