/*
 * Holds the filter setup for the three discover tabs (songs, artists, playlists), each a
 * PageFilters that Gson fills from JSON. Callers pick a tab's filters by index through getFilter.
 * The object also travels as a Parcel, with the three filters written and read in one fixed order.
 */
package com.calmerix.database.filters;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DiscoverFilters implements Parcelable {

    @SerializedName("songs")
    PageFilters songFilter;
    @SerializedName("artists")
    PageFilters artistFilter;
    @SerializedName("playlists")
    PageFilters playlistFilter;


    public static final Parcelable.Creator<DiscoverFilters> CREATOR = new Parcelable.Creator<DiscoverFilters>() {
        @Override
        public DiscoverFilters createFromParcel(final Parcel source) {
            return new DiscoverFilters(source);
        }

        @Override
        public DiscoverFilters[] newArray(final int size) {
            return new DiscoverFilters[size];
        }
    };

    /**
     * Order must match writeToParcel: song, then artist, then playlist.
     */
    public DiscoverFilters(final Parcel in) {
        songFilter = in.readParcelable(PageFilters.class.getClassLoader());
        artistFilter = in.readParcelable(PageFilters.class.getClassLoader());
        playlistFilter = in.readParcelable(PageFilters.class.getClassLoader());
    }

    /**
     * Gson uses this, and the class has no setters, so fields otherwise come from JSON or a
     * Parcel.
     */
    public DiscoverFilters (){}

    /**
     * Maps a tab index to its filters: 0 gives songs, 1 artists, 2 playlists. Any other value,
     * such as 3 or -1, matches no case and returns null, so callers must handle null.
     */
    public PageFilters getFilter(int which){
        PageFilters filter = null;
        switch(which){
            case 0:filter = getSongFilters();
                break;
            case 1:filter = getArtistFilters();
                break;
            case 2:filter = getPlaylistFilters();
                break;
        }
        return filter;
    }

    public PageFilters getArtistFilters() {
        return artistFilter;
    }

    public PageFilters getSongFilters() {
        return songFilter;
    }

    public PageFilters getPlaylistFilters() {
        return playlistFilter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(songFilter, i);
        parcel.writeParcelable(artistFilter, i);
        parcel.writeParcelable(playlistFilter, i);
    }


}
