/*
 * Retrofit endpoints for discovery: available filters and lists of songs, playlists, artists and
 * circles. Each list call takes caller options as query parameters, and each response type mirrors
 * the JSON shape of its endpoint.
 */
package com.calmerix.network.api;

import com.calmerix.database.Artist;
import com.calmerix.database.PlaylistData;
import com.calmerix.database.circles.ArtistCircle;
import com.calmerix.database.Song;
import com.calmerix.database.filters.DiscoverFilters;
import com.calmerix.network.api.models.DataEntity;
import com.calmerix.network.api.models.DataListEntity;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface DiscoverApi {

    /**
     * Takes no options, so only parameters added by the client are sent.
     */
    @GET("discover/filters")
    Call<DataEntity<DiscoverFilters>> getFilters();

    /**
     * Parsed into a single Song object rather than a list wrapper.
     */
    @GET("discover/songs")
    Call<Song> getSongs(@QueryMap Map<String, String> options);


    @GET("discover/playlists")
    Call<PlaylistData> getPlaylists(@QueryMap Map<String, String> options);

    @GET("discover/artists")
    Call<DataListEntity<Artist>> getArtists(@QueryMap Map<String, String> options);

    /**
     * The JSON array is parsed into a plain List of the app's circle model.
     */
    @GET("discover/circles")
    Call<List<ArtistCircle>> getCircles(@QueryMap Map<String, String> options );

}
