/*
 * A playlist that also carries its songs from the JSON key "songs", written to the Parcel after
 * PlaylistGeneric's fields. getBandsText joins the artist names of those songs with commas.
 */
package com.calmerix.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.calmerix.SongData;

import java.util.ArrayList;
import java.util.List;

public class Playlists extends PlaylistGeneric {

//Playlists contain an array of songs

    @SerializedName("songs")
    private List<SongData> first_songs = new ArrayList<SongData>();

    /**
     * super(in) has to run first so the base fields are read before the song list; the list starts
     * empty from its initializer, and readList appends to it.
     */
    private Playlists(Parcel in) {
        super(in);
        in.readList(first_songs, SongData.class.getClassLoader());
    }

    /**
     * Throws IndexOutOfBoundsException when the playlist has no songs.
     */
    public SongData getFirstSong() {
        return first_songs.get(0);
    }

    public List<SongData> getFirstSongs() {
        return first_songs;
    }

    /**
     * Example: songs by A, B and A give "A, B, A"; names are not de-duplicated, and the trailing
     * ", " is cut only when at least one song added text.
     */
    public String getBandsText() {
        String temp = "";
        for(int i = 0; i < getFirstSongs().size(); i++){
            temp += getFirstSongs().get(i).getArtist().getName() + ", ";
        }
        if(!temp.equals(""))
            temp = temp.substring(0,temp.length()-2);
        return temp;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(first_songs);
    }

    public static final Parcelable.Creator<Playlists> CREATOR = new Parcelable.Creator<Playlists>() {
        @Override
        public Playlists createFromParcel(Parcel source) {
            return new Playlists(source);
        }

        @Override
        public Playlists[] newArray(int size) {
            return new Playlists[size];
        }
    };

}
