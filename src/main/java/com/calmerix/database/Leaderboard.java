package com.calmerix.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A user's place in a leaderboard: position, the text shown after it (e.g. "st" or "º") and the
 * score.
 */
public class Leaderboard implements Parcelable {

    @SerializedName("position")
    private int position;

    @SerializedName("suffix")
    private String suffix;

    @SerializedName("score")
    private int score;

    public Leaderboard() {
    }

    private Leaderboard(Parcel in) {
        position = in.readInt();
        suffix = in.readString();
        score = in.readInt();
    }

    public int getPosition() {
        return position;
    }

    /**
     * The suffix that follows the position; null gives "".
     */
    public String getString() {
        return suffix == null ? "" : suffix;
    }

    /**
     * Position followed by its suffix, e.g. 3 and "º" give "3º".
     */
    public String getFormattedPosition() {
        return position + getString();
    }

    public int getScore() {
        return score;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeString(suffix);
        dest.writeInt(score);
    }

    public static final Parcelable.Creator<Leaderboard> CREATOR = new Parcelable.Creator<Leaderboard>() {
        public Leaderboard createFromParcel(Parcel in) {
            return new Leaderboard(in);
        }

        public Leaderboard[] newArray(int size) {
            return new Leaderboard[size];
        }
    };
}
