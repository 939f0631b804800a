/*
 * Adds a song list to PlaylistGeneric. Gson fills it from "songs", and the Parcel form is the base
 * fields followed by the typed songs; the two sides match because writeToParcel calls super first.
 */
package com.calmerix.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.calmerix.SongData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A playlist with all of its songs.
 */
public class Playlist extends PlaylistGeneric {

    /**
     * Starts empty, so getSongs is non-null for a Playlist built with the no-arg constructor. The
     * initializer also runs after super(in), so readTypedList has a list to fill.
     */
    @SerializedName("songs")
    private List<SongData> songs = new ArrayList<SongData>();

    public Playlist() {
    }

    private Playlist(Parcel in) {
        super(in);
        // Read only after super(in) has consumed all base-class fields.
        in.readTypedList(songs, SongData.CREATOR);
    }

    public List<SongData> getSongs() {
        return songs;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(songs);
    }

    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel source) {
            return new Playlist(source);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };
}
