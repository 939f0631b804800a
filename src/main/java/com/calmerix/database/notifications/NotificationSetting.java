package com.calmerix.database.notifications;

import com.google.gson.annotations.SerializedName;

/**
 * One notification preference: the key it is saved under, its label, and its value, 1 for on and
 * 0 for off.
 */
public class NotificationSetting {

    @SerializedName("key")
    private String key;

    @SerializedName("label")
    private String label;

    @SerializedName("value")
    private int value;

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isChecked() {
        return value == 1;
    }
}
