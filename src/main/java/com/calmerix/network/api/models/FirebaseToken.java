package com.calmerix.network.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of firebase/auth: a token for signing in to the realtime database.
 */
public class FirebaseToken {

    @SerializedName("token")
    String token;

    public String getToken() {
        return token;
    }
}
