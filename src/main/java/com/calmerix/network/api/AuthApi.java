/*
 * Requests a Firebase token from the backend, passing any caller-supplied query options.
 */
package com.calmerix.network.api;

import com.calmerix.network.api.models.FirebaseToken;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface AuthApi {
    @GET("firebase/auth")
    Call<FirebaseToken> getFirebaseToken(@QueryMap Map<String, String> options);
}
