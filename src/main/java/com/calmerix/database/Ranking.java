/*
 * Holds where a song ranks as five ints, read by Gson from the keys below and passed through a
 * Parcel in the order global, genre, position, ranking_params, ranking_params_progress. The Parcel
 * constructor reads them in the same order. All five are ints, so swapping two lines would still
 * run but would put values in the wrong fields; both methods must change together.
 */
package com.calmerix.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Where a song ranks: overall, in its genre, in the chart asked for (position), and in the
 * ranking the request sorted by (ranking_params) with its change since last time, signed.
 */
public class Ranking implements Parcelable {

    /**
     * Each field stays 0 when its key is missing from the JSON, since Gson leaves ints at their
     * default.
     */
    @SerializedName("global")
    private int global;

    @SerializedName("genre")
    private int genre;

    @SerializedName("position")
    private int position;

    @SerializedName("ranking_params")
    private int rankingParams;

    @SerializedName("ranking_params_progress")
    private int rankingParamsProgress;

    public Ranking() {
    }

    /**
     * Private; only CREATOR calls it.
     */
    private Ranking(Parcel in) {
        global = in.readInt();
        genre = in.readInt();
        position = in.readInt();
        rankingParams = in.readInt();
        rankingParamsProgress = in.readInt();
    }

    public int getGlobal() {
        return global;
    }

    public int getGenre() {
        return genre;
    }

    public int getPosition() {
        return position;
    }

    public int getRankingParams() {
        return rankingParams;
    }

    public int getRankingParamsProgress() {
        return rankingParamsProgress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(global);
        dest.writeInt(genre);
        dest.writeInt(position);
        dest.writeInt(rankingParams);
        dest.writeInt(rankingParamsProgress);
    }

    public static final Parcelable.Creator<Ranking> CREATOR = new Parcelable.Creator<Ranking>() {
        public Ranking createFromParcel(Parcel in) {
            return new Ranking(in);
        }

        public Ranking[] newArray(int size) {
            return new Ranking[size];
        }
    };
}
