/*
 * Retrofit endpoints about the current user: sending email invites, listing friends already on
 * Calmerix, fetching the profile, and fetching the user's unique link.
 */
package com.calmerix.network.api;

import com.calmerix.database.User;
import com.calmerix.database.UserUniqueLink;
import com.calmerix.network.api.models.DataEntity;
import com.calmerix.network.api.models.DataListEntity;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface BaseApi {
    /**
     * Call<Void> discards any response body, so the outcome is read only from the status code.
     */
    @POST("invite/mails")
    Call<Void> inviteEmails(@QueryMap Map<String, String> options);

    @GET("me/friends/on/calmerix")
    Call<DataListEntity<User>> getFacebookFriendsOnCalmerix(@QueryMap Map<String, String> options);

    @GET("me")
    Call<DataEntity<User>> getMe(@QueryMap Map<String, String> options);

    /**
     * Parsed directly into UserUniqueLink without the DataEntity wrapper that getMe uses.
     */
    @GET("me/uniquelink")
    Call<UserUniqueLink> getMeUniqueLink(@QueryMap Map<String, String> options);
}
