/*
 * Retrofit declarations for artist endpoints: profiles by slug or id, following, circles,
 * exclusive songs, circle posts, and comment create, like, edit and delete. Each method returns an
 * unexecuted Call whose path segments come from @Path arguments and whose extra parameters come
 * from the map. Gson maps the responses onto wrapper types such as DataEntity and DataListEntity.
 * When built through ApiManager's Retrofit, credentials and language are added to these calls.
 */
package com.calmerix.network.api;

import com.calmerix.database.Artist;
import com.calmerix.database.Song;
import com.calmerix.database.circles.ArtistCircle;
import com.calmerix.database.circles.CirclePost;
import com.calmerix.database.circles.PostComment;
import com.calmerix.network.api.models.DataEntity;
import com.calmerix.network.api.models.DataListEntity;
import com.calmerix.network.api.models.PointlessArtistWrapper;

import java.util.Map;

import retrofit.client.Response;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface ArtistApi {

    @GET("artist/slug/{artistSlug}")
    Call<DataEntity<PointlessArtistWrapper>> getArtist(@Path("artistSlug") String slug, @QueryMap Map<String, String> options);


    /**
     * The argument named slug fills the {artistId} segment, so an id string belongs here.
     */
    @GET("artist/{artistId}")
    Call<DataEntity<PointlessArtistWrapper>> getArtistWidhId(@Path("artistId") String slug, @QueryMap Map<String, String> options);

    /**
     * This POST declares no body; everything in the map is sent as query parameters.
     */
    @POST("artist/{slug}/follow")
    Call<DataEntity<Artist>> followArtist(@Path("slug") String slug, @QueryMap Map<String, String> options);

    @GET("artist/slug/{artistSlug}/circle")
    Call<DataEntity<ArtistCircle>> getArtistCircle(@Path("artistSlug") String slug, @QueryMap Map<String, String> options);

    /**
     * Same path as getArtistCircle, but it sends no caller options.
     */
    @GET("artist/slug/{slug}/circle")
    Call<DataEntity<ArtistCircle>> getCircle(@Path("slug") String slug);

    /**
     * Parsed directly into a Song, not into a DataEntity or DataListEntity wrapper.
     */
    @GET("artist/slug/{artistSlug}/songs/exclusive")
    Call<Song> getExclusiveTracks(@Path("artistSlug") String artistSlug, @QueryMap Map<String, String> options);


    @GET("artist/slug/{artistSlug}/post/{postSlug}")
    Call<DataEntity<CirclePost>> getPost(@Path("artistSlug") String artistSlug, @Path("postSlug") String postSlug, @QueryMap Map<String, String> options);

    /**
     * urlHelper fills an entire path segment after "posts/".
     */
    @GET("artist/slug/{artistSlug}/posts/{urlHelper}")
    Call<DataListEntity<CirclePost>> getPosts(@Path("artistSlug") String artistSlug, @Path("urlHelper") String urlHelper, @QueryMap Map<String, String> options);

    @GET("artist/slug/{artistSlug}/post/{postSlug}/comments")
    Call<DataListEntity<PostComment>> getComments(@Path("artistSlug") String artistSlug, @Path("postSlug") String postSlug, @QueryMap Map<String, String> options);

    /**
     * The comment content goes through the options map as query parameters.
     */
    @POST("user/post/{postId}/comment")
    Call<DataEntity<PostComment>> sendComment(@Path("postId") String postId, @QueryMap Map<String, String> options);

    @POST("user/post/{postId}/like")
    Call<Response> likePost(@Path("postId") String postId, @QueryMap Map<String, String> options);

    @POST("user/post/{postId}/comment/{commentId}/like")
    Call<Response> likeComment(@Path("postId") String postId, @Path("commentId") String commentId, @QueryMap Map<String, String> options);

    @POST("user/post/{postId}/comment/{commentId}/update")
    Call<Response> editComment(@Path("postId") String postId, @Path("commentId") String commentId, @QueryMap Map<String, String> options);

    /**
     * There is no options map, so only parameters added by the client reach the server.
     */
    @POST("user/post/{postId}/comment/{commentId}/delete")
    Call<Response> deleteComment(@Path("postId") String postId, @Path("commentId") String commentId);
}
