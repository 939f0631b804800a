/*
 * Holds five integer counts for a user, filled from JSON through the Gson key annotations and
 * passed between Android components as a Parcelable. The Parcel constructor reads the counts in
 * exactly the order writeToParcel writes them, so both lists must change together.
 */
package com.calmerix.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserStats implements Parcelable {

    /**
     * Gson reads each count from the JSON key named in its annotation, so the Java field name can
     * change without breaking parsing; a key absent from the JSON leaves the field at 0.
     */
    @SerializedName("followers")
    private int followers;

    @SerializedName("following")
    private int following;

    @SerializedName("playlists")
    private int playlists;

    @SerializedName("follow_artists")
    private int follow_artists;

    @SerializedName("supported")
    private int supported;


    public UserStats() {
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public int getFollowing() {
        return following;
    }

    public void setFollowing(int following) {
        this.following = following;
    }

    public int getPlaylists() {
        return playlists;
    }

    public void setPlaylists(int playlists) {
        this.playlists = playlists;
    }

    public int getFollow_artists() {
        return follow_artists;
    }

    public void setFollow_artists(int follow_artists) {
        this.follow_artists = follow_artists;
    }

    public int getSupported() {
        return supported;
    }

    public void setSupported(int supported) {
        this.supported = supported;
    }

    public static final Creator<UserStats> CREATOR = new Creator<UserStats>() {
        public UserStats createFromParcel(Parcel source) {
            return new UserStats(source);
        }

        public UserStats[] newArray(int size) {
            return new UserStats[size];
        }
    };

    /**
     * Reads the five ints by position; a new field needs its read inserted here at the same
     * position as its write in writeToParcel, or every later value shifts.
     */
    public UserStats(Parcel in) {
        followers = in.readInt();
        following = in.readInt();
        playlists = in.readInt();
        follow_artists = in.readInt();
        supported = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(followers);
        dest.writeInt(following);
        dest.writeInt(playlists);
        dest.writeInt(follow_artists);
        dest.writeInt(supported);
    }

}
