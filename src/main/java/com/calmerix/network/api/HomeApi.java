/*
 * Retrofit endpoints for the home screen: discovery lists, the artist feed, monthly charts, post
 * likes, home blocks and song lookup. Several entries repeat paths from DiscoverApi and CirclesApi
 * with the same response types. Home block contents come from one path declared three times with
 * different element types.
 */
package com.calmerix.network.api;

import com.calmerix.SongData;
import com.calmerix.database.Artist;
import com.calmerix.database.PlaylistData;
import com.calmerix.database.Playlists;
import com.calmerix.database.Song;
import com.calmerix.database.circles.ArtistCircle;
import com.calmerix.database.circles.TRDWrapperFeed;
import com.calmerix.database.open.HomeBlock;
import com.calmerix.network.api.models.DataEntity;
import com.calmerix.network.api.models.DataListEntity;

import java.util.List;
import java.util.Map;

import retrofit.client.Response;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface HomeApi {

    /**
     * Same path and type as DiscoverApi.getArtists.
     */
    @GET("discover/artists")
    Call<DataListEntity<Artist>> getDiscoverArtists(@QueryMap Map<String, String> options);

    @GET("discover/circles")
    Call<List<ArtistCircle>> getDiscoverCircles(@QueryMap Map<String, String> options);

    @GET("discover/songs")
    Call<Song> getDiscoverSongs(@QueryMap Map<String, String> options);

    @GET("discover/playlists")
    Call<PlaylistData> getDiscoverPlaylists(@QueryMap Map<String, String> options);

    @GET("me/feed/artists")
    Call<DataListEntity<TRDWrapperFeed>> getFeed(@QueryMap Map<String, String> options);


    /**
     * Returns a DataListEntity of SongData for the monthly chart, with options as query
     * parameters.
     */
    @GET("charts/monthly")
    Call<DataListEntity<SongData>> getCharts(@QueryMap Map<String, String> options);


    /**
     * Same path as ArtistApi.likePost; the response type is the retrofit 1 Response class.
     */
    @POST("user/post/{postId}/like")
    Call<Response> likePost(@Path("postId") String postId, @QueryMap Map<String, String> options);


    @GET("homeblocks")
    Call<DataListEntity<HomeBlock>> getHomeBlocks(@QueryMap Map<String, String> options);

    /**
     * The three "homeblocks/{id}" methods differ only in element type. Gson maps the JSON onto
     * whichever type the chosen method declares, so the caller must pick the one matching that
     * block's contents. Fields that do not match keep their default values.
     */
    @GET("homeblocks/{id}")
    Call<DataListEntity<SongData>> getHomeBlockSong(@Path("id") String id, @QueryMap Map<String, String> options);

    @GET("homeblocks/{id}")
    Call<DataListEntity<Artist>> getHomeBlockArtist(@Path("id") String id, @QueryMap Map<String, String> options);

    @GET("homeblocks/{id}")
    Call<DataListEntity<Playlists>> getHomeBlockPlaylist(@Path("id") String id, @QueryMap Map<String, String> options);

    /**
     * Both path segments are taken from the strings as given, and the result is wrapped in a
     * DataEntity.
     */
    @GET("artist/{artist}/song/{song}")
    Call<DataEntity<SongData>> getSongBySlug(@Path("artist") String artist,@Path("song") String song,@QueryMap Map<String, String> options);
}
