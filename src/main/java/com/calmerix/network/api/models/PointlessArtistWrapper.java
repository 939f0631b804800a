package com.calmerix.network.api.models;

import com.calmerix.database.Artist;
import com.calmerix.database.Song;
import com.google.gson.annotations.SerializedName;

/**
 * The artist page answer: the artist and, wrapped once more, the artist's songs.
 */
public class PointlessArtistWrapper {

    @SerializedName("artist")
    Artist artist;

    @SerializedName("songs")
    Song songs;

    public Artist getArtist() {
        return artist;
    }

    public Song getSongs() {
        return songs;
    }
}
