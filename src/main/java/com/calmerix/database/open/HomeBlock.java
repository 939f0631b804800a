package com.calmerix.database.open;

import com.calmerix.database.SongGenre;
import com.calmerix.database.TopCountry;
import com.google.gson.annotations.SerializedName;

/**
 * One row of the featured home screen. model names what homeblocks/{id} lists: "song", "artist"
 * or "playlist". A block may be narrowed to a country or a genre.
 */
public class HomeBlock {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("model")
    private String model;

    @SerializedName("country")
    private TopCountry country;

    @SerializedName("genre")
    private SongGenre genre;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getModel() {
        return model;
    }

    public boolean hasCountry() {
        return country != null;
    }

    public TopCountry getCountry() {
        return country;
    }

    public boolean hasGenre() {
        return genre != null;
    }

    public SongGenre getGenre() {
        return genre;
    }
}
