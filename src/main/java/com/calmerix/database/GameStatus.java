/*
 * Holds a user's game level, title, points and progress as Gson reads them from the keys below,
 * and carries them through a Parcel in the fixed order level, title, points, progress, status. The
 * constructor that takes a Parcel must read exactly that order. status is the one field Gson
 * skips, yet it still travels in the Parcel, so a record marked as changed stays marked when it is
 * handed from one screen to another.
 */
package com.calmerix.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A user's game standing: level, the title that level carries (may be empty), points, and the
 * progress towards the next level.
 */
public class GameStatus implements Parcelable {

    @SerializedName("level")
    private int level;

    @SerializedName("title")
    private String title;

    @SerializedName("points")
    private int points;

    @SerializedName("progress")
    private int progress;

    // Stored-record state for the local database (2: changed, to be saved); never sent.
    private transient int status;

    public GameStatus() {
    }

    /**
     * Private, so instances come from a Parcel only through CREATOR.
     */
    private GameStatus(Parcel in) {
        level = in.readInt();
        title = in.readString();
        points = in.readInt();
        progress = in.readInt();
        status = in.readInt();
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTitle() {
        return title;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
        // writeString keeps a null title apart from an empty one, so readString gives back either.
        dest.writeString(title);
        dest.writeInt(points);
        dest.writeInt(progress);
        dest.writeInt(status);
    }

    public static final Parcelable.Creator<GameStatus> CREATOR = new Parcelable.Creator<GameStatus>() {
        public GameStatus createFromParcel(Parcel in) {
            return new GameStatus(in);
        }

        public GameStatus[] newArray(int size) {
            return new GameStatus[size];
        }
    };
}
