/*
 * Holds an artist's counters (listeners, investors, plays and the rest), filled by Gson from the
 * JSON keys named in @SerializedName and passed between components as a Parcelable. The Parcel
 * constructor reads the nine ints in exactly the order writeToParcel writes them, and CREATOR
 * connects that constructor to Android's unparceling.
 */
package com.calmerix.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ArtistStats implements Parcelable {

    @SerializedName("listeners")
    private int listeners;

    @SerializedName("investors")
    private int investors;

    @SerializedName("plays")
    private int plays;

    @SerializedName("playlists")
    private int playlists;

    @SerializedName("shares")
    private int shares;

    @SerializedName("watchers")
    private int watchers;

    @SerializedName("coins")
    private int coins;

    @SerializedName("featured")
    private int featured;

    @SerializedName("supporters")
    private int supporters;

    /**
     * Every count starts at 0 until Gson or the setters fill it.
     */
    public ArtistStats() {

    }

    public int getListeners() {
        return listeners;
    }

    public void setListeners(int listeners) {
        this.listeners = listeners;
    }

    public int getInvestors() {
        return investors;
    }

    public void setInvestors(int investors) {
        this.investors = investors;
    }

    public int getPlays() {
        return plays;
    }

    public void setPlays(int plays) {
        this.plays = plays;
    }

    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public int getWatchers() {
        return watchers;
    }

    public void setWatchers(int watchers) {
        this.watchers = watchers;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getPlaylists(){
        return playlists;
    }

    public void setPlaylists(int playlists){
        this.playlists = playlists;
    }

    public int getFeatured() {
        return featured;
    }

    public void setFeatured(int featured) {
        this.featured = featured;
    }

    public int getSupporters() {
        return supporters;
    }

    public void setSupporters(int supporters) {
        this.supporters = supporters;
    }

    /**
     * The order here must match writeToParcel one for one. A Parcel stores bare ints with no keys,
     * so changing the order in only one of the two methods shifts the later values: swapping
     * playlists and shares on one side would read the playlists count into shares.
     */
    public ArtistStats(Parcel in) {
        listeners = in.readInt();
        investors = in.readInt();
        plays = in.readInt();
        playlists = in.readInt();
        shares = in.readInt();
        watchers = in.readInt();
        coins = in.readInt();
        featured = in.readInt();
        supporters = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(listeners);
        dest.writeInt(investors);
        dest.writeInt(plays);
        dest.writeInt(playlists);
        dest.writeInt(shares);
        dest.writeInt(watchers);
        dest.writeInt(coins);
        dest.writeInt(featured);
        dest.writeInt(supporters);
    }

    /**
     * Android looks this static field up by name to rebuild ArtistStats from a Parcel; newArray
     * only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<ArtistStats> CREATOR = new Parcelable.Creator<ArtistStats>() {
        public ArtistStats createFromParcel(Parcel in) {
            return new ArtistStats(in);
        }

        public ArtistStats[] newArray(int size) {
            return new ArtistStats[size];
        }
    };


}
