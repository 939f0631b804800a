/*
 * Fetches the grouped notification settings as a plain list, with no caller options.
 */
package com.calmerix.network.api;

import com.calmerix.database.notifications.GroupNotification;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface SettingsApi {
    @GET("me/settings/notifications")
    Call<List<GroupNotification>> getSettingsNotifications();
}
