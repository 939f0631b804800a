package com.calmerix.database;

import com.google.gson.annotations.SerializedName;

/**
 * A store section; sort is the value its items are requested with.
 */
public class StoreCategory {

    @SerializedName("title")
    private String title;

    @SerializedName("sort")
    private String sort;

    public String getTitle() {
        return title;
    }

    public String getSort() {
        return sort;
    }
}
