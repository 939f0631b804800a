/*
 * Marks a popup as read through a POST whose options become query parameters.
 */
package com.calmerix.network.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface NotificationApi {

    @POST("popup/read")
    Call<Void> markRead(@QueryMap Map<String, String> options);

}
