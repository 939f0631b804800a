/*
 * Wraps the songs of a JSON "data" array, parsed by Gson, and passes them through a Parcel as one
 * typed list of SongData.
 */
package com.calmerix.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.calmerix.SongData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a JSON "data" array of songs.
 */
public class Song implements Parcelable {

    @SerializedName("data")
    private List<SongData> data;

    public Song() {
    }

    private Song(Parcel in) {
        // readTypedList fills an existing list, so a fresh one is made first; getData then returns
        // a list after unparcelling.
        data = new ArrayList<SongData>();
        in.readTypedList(data, SongData.CREATOR);
    }

    public List<SongData> getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(data);
    }

    public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel source) {
            return new Song(source);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
}
