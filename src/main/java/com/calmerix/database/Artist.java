/*
 * Holds an artist as Gson reads it from the API, each field filled from its SerializedName key,
 * and carries it between components as a Parcelable. The private Parcel constructor, reached
 * through CREATOR, reads fields in exactly the order writeToParcel writes them, so the two must
 * change together. Nested parts travel as their own parcelables, and related artists are parceled
 * recursively through this class's CREATOR. Only the follower count and the following flag have
 * setters; everything else is fixed once the object is built.
 */
package com.calmerix.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.calmerix.database.circles.ArtistCircle;
import com.calmerix.database.circles.CircleInfo;
import com.calmerix.database.circles.CreatedAt;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An artist. Which parts are present depends on the "fields" asked for; the others stay null or
 * 0.
 */
public class Artist implements Parcelable {

    /**
     * The server's artist id, exposed through getArtistId.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("slug")
    private String slug;

    @SerializedName("biography")
    private String biography;

    @SerializedName("images")
    private PersonImage images;

    @SerializedName("genre")
    private SongGenre genre;

    @SerializedName("location")
    private Location location;

    @SerializedName("links")
    private Links links;

    /**
     * Follower count and following flag are the only fields with setters, so they can change after
     * loading.
     */
    @SerializedName("followers")
    private int followers;

    @SerializedName("am_i_following")
    private boolean amIFollowing;

    @SerializedName("number_of_songs")
    private int numberOfSongs;

    @SerializedName("circle")
    private ArtistCircle circle;

    @SerializedName("circle_info")
    private CircleInfo circleInfo;

    @SerializedName("created_at")
    private CreatedAt createdAt;

    /**
     * Artists of this same type, nested; each may carry its own related list, which the parcel
     * code writes in turn.
     */
    @SerializedName("related")
    private List<Artist> related;

    /**
     * Gson builds instances through this no-argument constructor and then fills the fields.
     */
    public Artist() {
    }

    /**
     * Reads in the order writeToParcel writes; a null part comes back null.
     */
    private Artist(Parcel in) {
        id = in.readInt();
        name = in.readString();
        slug = in.readString();
        biography = in.readString();
        // Each nested part is read with its own class's loader so that Parcel can find that type's
        // CREATOR.
        images = in.readParcelable(PersonImage.class.getClassLoader());
        genre = in.readParcelable(SongGenre.class.getClassLoader());
        location = in.readParcelable(Location.class.getClassLoader());
        links = in.readParcelable(Links.class.getClassLoader());
        followers = in.readInt();
        // The boolean travels as one byte: 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        amIFollowing = in.readByte() != 0;
        numberOfSongs = in.readInt();
        circle = in.readParcelable(ArtistCircle.class.getClassLoader());
        circleInfo = in.readParcelable(CircleInfo.class.getClassLoader());
        createdAt = in.readParcelable(CreatedAt.class.getClassLoader());
        // Recurses through CREATOR for each related artist. A null list was written as a count of
        // -1 and reads back as null.
        related = in.createTypedArrayList(CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the layout the private constructor reads. A new field must be added
        // at the same place in both.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(slug);
        dest.writeString(biography);
        dest.writeParcelable(images, flags);
        dest.writeParcelable(genre, flags);
        dest.writeParcelable(location, flags);
        dest.writeParcelable(links, flags);
        dest.writeInt(followers);
        dest.writeByte((byte) (amIFollowing ? 1 : 0));
        dest.writeInt(numberOfSongs);
        dest.writeParcelable(circle, flags);
        dest.writeParcelable(circleInfo, flags);
        dest.writeParcelable(createdAt, flags);
        // Writes the count, then each artist's parcel without a class name, since the reader
        // already knows the type.
        dest.writeTypedList(related);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    /**
     * Used by Parcel, including for the nested related list, to rebuild single artists and arrays
     * of them.
     */
    public static final Parcelable.Creator<Artist> CREATOR = new Parcelable.Creator<Artist>() {
        public Artist createFromParcel(Parcel in) {
            return new Artist(in);
        }

        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };

    public int getArtistId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public String getBiography() {
        return biography;
    }

    public PersonImage getImages() {
        return images;
    }

    public SongGenre getGenre() {
        return genre;
    }

    public Location getLocation() {
        return location;
    }

    public Links getLinks() {
        return links;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public boolean getAmIFollowing() {
        return amIFollowing;
    }

    public void setAmIFollowing(boolean amIFollowing) {
        this.amIFollowing = amIFollowing;
    }

    /**
     * The song count as the API reports it, left at 0 when that field was not asked for.
     */
    public int getNumber_of_songs() {
        return numberOfSongs;
    }

    public ArtistCircle getCircle() {
        return circle;
    }

    public CircleInfo getCircle_info() {
        return circleInfo;
    }

    public CreatedAt getCreatedAt() {
        return createdAt;
    }

    public List<Artist> getRelated() {
        return related;
    }
}
