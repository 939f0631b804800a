package com.calmerix.database;

import com.google.gson.annotations.SerializedName;

/**
 * Paging facts of a list answer; total counts every item, not only this page's.
 */
public class Pagination {

    @SerializedName("total")
    private int total;

    public int getTotal() {
        return total;
    }
}
