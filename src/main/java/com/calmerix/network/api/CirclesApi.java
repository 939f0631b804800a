/*
 * Retrofit endpoints for the user's artist feed and for recommended circles, each returning a
 * DataListEntity page built from caller options.
 */
package com.calmerix.network.api;

import com.calmerix.database.Artist;
import com.calmerix.database.circles.TRDWrapperFeed;
import com.calmerix.network.api.models.DataListEntity;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface CirclesApi {
    /**
     * Same path and type as HomeApi.getFeed.
     */
    @GET("me/feed/artists")
    Call<DataListEntity<TRDWrapperFeed>> getFeed(@QueryMap Map<String, String> options);

    @GET("me/recommended/circles")
    Call<DataListEntity<Artist>> getRecommendedCircles(@QueryMap Map<String, String> options);

}
