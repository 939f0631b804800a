package com.calmerix.database.notifications;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A named group of notification preferences, as listed by the notification settings.
 */
public class GroupNotification {

    @SerializedName("name")
    private String name;

    @SerializedName("settings")
    private List<NotificationSetting> settings;

    public String getName() {
        return name;
    }

    public List<NotificationSetting> getSettings() {
        return settings;
    }
}
