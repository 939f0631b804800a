package com.calmerix.network.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * An API answer of the form {"data": T}.
 */
public class DataEntity<T> {

    @SerializedName("data")
    T data;

    public T getData() {
        return data;
    }
}
