/*
 * Wraps the list of Playlists found under the JSON key "data" and parcels it as a typed list,
 * which Playlists.CREATOR rebuilds.
 */
package com.calmerix.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PlaylistData implements Parcelable {

    @SerializedName("data")
    private List<Playlists> data;


    public PlaylistData() {
    }

    private PlaylistData(Parcel in) {
        // readTypedList fills the new list created here, so the list read back is a different
        // object from the one written.
        data = new ArrayList<>();
        in.readTypedList(data, Playlists.CREATOR);
    }

    public List<Playlists> getData() {
        return data;
    }

    public void setData(List<Playlists> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(data);
    }

    public static final Parcelable.Creator<PlaylistData> CREATOR = new Parcelable.Creator<PlaylistData>() {

        @Override
        public PlaylistData createFromParcel(Parcel source) {
            return new PlaylistData(source);
        }

        @Override
        public PlaylistData[] newArray(int size) {
            return new PlaylistData[size];
        }
    };
}
