package com.calmerix.database.circles;

import com.calmerix.database.Artist;

/**
 * One of a user's circle pledges; artist_info is the artist whose circle it supports.
 */
public class Pledge {

    private Artist artist_info;

    public Artist getArtist_info() {
        return artist_info;
    }
}
