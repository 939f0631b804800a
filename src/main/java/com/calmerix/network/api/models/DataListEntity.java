package com.calmerix.network.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An API answer of the form {"data": [T, ...]}; one page of a list.
 */
public class DataListEntity<T> {

    @SerializedName("data")
    List<T> data;

    public List<T> getData() {
        return data;
    }
}
