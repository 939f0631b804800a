package com.calmerix.database;

import com.google.gson.annotations.SerializedName;

/**
 * A badge a user earned; active is 1 when the user shows it on the profile, 0 when not.
 */
public class Badge {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("images")
    private Image images;

    @SerializedName("active")
    private int active;

    public String getName() {
        return name;
    }

    public Image getImages() {
        return images;
    }

    public int getActive() {
        return active;
    }
}
