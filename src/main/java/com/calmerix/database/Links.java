/*
 * Holds an artist's links per site as Gson reads them from the keys below, and moves them through
 * a Parcel as six string lists in a fixed order: facebook, twitter, youtube, soundcloud, mixcloud,
 * other. The Parcel constructor reads the lists back in that same order, so a new site must go in
 * at the same place in both methods. The getters hand out the stored lists themselves, so a caller
 * that changes one also changes this object.
 */
package com.calmerix.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An artist's web links, as URL lists per site; a site with no link is null.
 */
public class Links implements Parcelable {

    @SerializedName("facebook")
    private List<String> facebook;

    @SerializedName("twitter")
    private List<String> twitter;

    @SerializedName("youtube")
    private List<String> youtube;

    @SerializedName("soundcloud")
    private List<String> soundcloud;

    @SerializedName("mixcloud")
    private List<String> mixcloud;

    @SerializedName("other")
    private List<String> other;

    public Links() {
    }

    /**
     * Private, so Links are rebuilt from a Parcel only through CREATOR; each list that was not
     * null comes back as a new ArrayList.
     */
    private Links(Parcel in) {
        facebook = in.createStringArrayList();
        twitter = in.createStringArrayList();
        youtube = in.createStringArrayList();
        soundcloud = in.createStringArrayList();
        mixcloud = in.createStringArrayList();
        other = in.createStringArrayList();
    }

    public List<String> getFacebook() {
        return facebook;
    }

    public List<String> getTwitter() {
        return twitter;
    }

    public List<String> getYoutube() {
        return youtube;
    }

    public List<String> getSoundcloud() {
        return soundcloud;
    }

    public List<String> getMixcloud() {
        return mixcloud;
    }

    public List<String> getOther() {
        return other;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeStringList keeps null apart from empty, and createStringArrayList reads both back.
        dest.writeStringList(facebook);
        dest.writeStringList(twitter);
        dest.writeStringList(youtube);
        dest.writeStringList(soundcloud);
        dest.writeStringList(mixcloud);
        dest.writeStringList(other);
    }

    /**
     * The Parcel framework looks this up to rebuild Links and arrays of them.
     */
    public static final Parcelable.Creator<Links> CREATOR = new Parcelable.Creator<Links>() {
        public Links createFromParcel(Parcel in) {
            return new Links(in);
        }

        public Links[] newArray(int size) {
            return new Links[size];
        }
    };
}
