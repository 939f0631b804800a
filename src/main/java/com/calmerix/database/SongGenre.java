/*
 * A genre with an id and a title, read by Gson and parcelled as two strings. Equality and hash
 * code depend only on the id, so two genres with the same id but different titles count as the
 * same, for example in a HashSet.
 */
package com.calmerix.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SongGenre implements Parcelable {

    @SerializedName("id")
    private String songId;

    @SerializedName("title")
    private String title;

    public SongGenre() {
    }

    /**
     * The id argument is stored in songId.
     */
    public SongGenre(String id, String title) {
        this.songId = id;
        this.title = title;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String id) {
        this.songId = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(songId);
        dest.writeString(title);
    }

    private SongGenre(Parcel in) {
        songId = in.readString();
        title = in.readString();
    }

    public static final Parcelable.Creator<SongGenre> CREATOR = new Parcelable.Creator<SongGenre>() {
        public SongGenre createFromParcel(Parcel in) {
            return new SongGenre(in);
        }

        public SongGenre[] newArray(int size) {
            return new SongGenre[size];
        }
    };

    @Override
    public String toString() {
        return "id: " + songId + " title: "+title;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SongGenre)) {
            return false;
        }
        String otherId = ((SongGenre) o).getSongId();
        // Two null ids are equal, and a null id never equals a non-null one.
        return getSongId() == null ? otherId == null : getSongId().equals(otherId);
    }

    @Override
    public int hashCode() {
        // Built from the id alone so it agrees with equals: equal ids give equal hash codes, and
        // HashCodeBuilder accepts a null id.
        return new HashCodeBuilder(17, 31). // two prime numbers
                append(getSongId()).
                toHashCode();
    }
}
