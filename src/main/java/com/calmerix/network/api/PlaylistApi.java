/*
 * Retrofit endpoints to list a user's playlists, create a playlist, and add songs to one. All
 * details beyond the ids in the path travel in the options map.
 */
package com.calmerix.network.api;

import com.calmerix.database.Playlist;
import com.calmerix.database.PlaylistData;
import com.calmerix.network.api.models.DataEntity;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface PlaylistApi {
    @GET("user/{user_id}/playlists")
    Call<PlaylistData> getPlaylists(@Path("user_id") String user_id, @QueryMap Map<String, String> options);

    /**
     * The new playlist's fields go in the query map, and the created Playlist comes back inside a
     * DataEntity.
     */
    @POST("playlist/create")
    Call<DataEntity<Playlist>> createPlaylist(@QueryMap Map<String, String> options);

    /**
     * The songs to add travel in the options map; Void means only the status code shows the
     * outcome.
     */
    @POST("playlist/{playlist_id}/add/songs")
    Call<Void> addSongToPlaylist(@Path("playlist_id") String playlist_id,
                                    @QueryMap Map<String, String> options);
}
