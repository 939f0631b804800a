/*
 * Retrofit endpoints for user profiles: favourite artists, user lookup by id or slug, pledges, and
 * all playlists. Each takes a path key plus caller options and returns a DataEntity,
 * DataListEntity or PlaylistsWrapper.
 */
package com.calmerix.network.api;

import com.calmerix.database.Artist;
import com.calmerix.database.User;
import com.calmerix.database.circles.Pledge;
import com.calmerix.network.api.models.DataEntity;
import com.calmerix.network.api.models.DataListEntity;
import com.calmerix.network.api.models.PlaylistsWrapper;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface ProfileApi {

    @GET("user/{id}/favourite/artists")
    Call<DataListEntity<Artist>> getMyArtists(
            @Path("id") String id,
            @QueryMap Map<String, String> options);

    /**
     * The argument named artistId fills the {userId} segment.
     */
    @GET("user/{userId}")
    Call<DataEntity<User>> getUserWithId(
            @Path("userId") String artistId,
            @QueryMap Map<String, String> options);

    @GET("user/slug/{slug}")
    Call<DataEntity<User>> getUserWithSlug(
            @Path("slug") String slug,
            @QueryMap Map<String, String> options);

    /**
     * Despite its name, this reads the user's pledges by slug and returns Pledge items.
     */
    @GET("user/slug/{slug}/pledges")
    Call<DataListEntity<Pledge>> getMyCircles(@Path("slug") String slug,
                                              @QueryMap Map<String, String> options);

    /**
     * Parsed into PlaylistsWrapper rather than a DataListEntity.
     */
    @GET("user/{id}/playlists/all")
    Call<PlaylistsWrapper> getPlaylists(
            @Path("id") String id,
            @QueryMap Map<String, String> options);


}
