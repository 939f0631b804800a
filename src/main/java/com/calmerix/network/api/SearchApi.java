/*
 * Retrofit search endpoints for songs, artists, playlists and users, each returning a
 * DataListEntity page built from the query options.
 */
package com.calmerix.network.api;

import com.calmerix.SongData;
import com.calmerix.database.Artist;
import com.calmerix.database.Playlists;
import com.calmerix.database.User;
import com.calmerix.network.api.models.DataListEntity;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface SearchApi {

    @GET("songs/search")
    Call<DataListEntity<SongData>> searchSongs(@QueryMap Map<String, String> options);

    @GET("artists/search")
    Call<DataListEntity<Artist>> searchArtists(@QueryMap Map<String, String> options);

    @GET("playlists/search")
    Call<DataListEntity<Playlists>> searchPlaylists(@QueryMap Map<String, String> options);

    /**
     * Unlike the other searches, this one uses POST. Through ApiManager's client its credentials
     * go into a form body, while the search options stay in the query string.
     */
    @POST("users/search")
    Call<DataListEntity<User>> searchUsers(@QueryMap Map<String, String> options);



}
