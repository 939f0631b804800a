package com.calmerix.database.circles;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Like and comment counts of a post or comment. likes is changed locally when the viewer
 * likes or unlikes.
 */
public class CirclePostStats implements Parcelable {

    private int likes;

    private int comments;

    public CirclePostStats() {

    }

    /**
     * Order must mirror writeToParcel: likes, then comments.
     */
    public CirclePostStats(Parcel in) {
        likes = in.readInt();
        comments = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(likes);
        dest.writeInt(comments);
    }

    public static final Creator<CirclePostStats> CREATOR = new Creator<CirclePostStats>() {
        public CirclePostStats createFromParcel(Parcel source) {
            return new CirclePostStats(source);
        }

        public CirclePostStats[] newArray(int size) {
            return new CirclePostStats[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getComments() {
        return comments;
    }
}
