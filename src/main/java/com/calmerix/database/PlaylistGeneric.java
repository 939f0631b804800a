/*
 * Base for playlist models: Gson fills the shared fields from the named JSON keys, and subclasses
 * add their own fields and CREATOR on top of this class's Parcel layout. A subclass must call
 * super(in) first in its Parcel constructor and super.writeToParcel first when writing, so that
 * the base fields sit at the front of the Parcel.
 */
package com.calmerix.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public abstract class PlaylistGeneric implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("user_id")
    private int user_id;

    @SerializedName("user_name")
    private String user_name;

    @SerializedName("user_images")
    private PersonImage user_images;

    @SerializedName("number_of_songs")
    private int number_of_songs;

    @SerializedName("images")
    private List<Image> images;

    @SerializedName("tags")
    private List<String> tags;

    @SerializedName("duration_seconds")
    private int duration_seconds;

    @SerializedName("am_i_following")
    private boolean am_i_following;

    @SerializedName("favourite")
    private boolean favourite;

    private long lastTimeStamp;

    @SerializedName("duration")
    private String duration;

    @SerializedName("slug")
    private String slug;


    @SerializedName("followers")
    private int followers;

    @SerializedName("hit_play")
    private int hit_play;

    @SerializedName("coins")
    private int coins;


    public PlaylistGeneric() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, which differs from declaration
     * order (user_images comes after the two booleans and user_name comes last); any change must
     * be made in both methods.
     */
    public PlaylistGeneric(Parcel in) {
        id = in.readString();
        name = in.readString();
        user_id = in.readInt();
        number_of_songs = in.readInt();
        images = new ArrayList<Image>();
        // New lists are created here and then filled from the Parcel.
        in.readTypedList(images, Image.CREATOR);
        tags = new ArrayList<String>();
        in.readList(tags, String.class.getClassLoader());
        duration_seconds = in.readInt();
        // Each boolean travels as one byte, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        am_i_following = in.readByte() != 0;
        favourite = in.readByte() != 0;
        user_images = in.readParcelable(PersonImage.class.getClassLoader());
        lastTimeStamp = in.readLong();
        duration = in.readString();
        coins = in.readInt();
        followers = in.readInt();
        slug = in.readString();
        hit_play = in.readInt();
        user_name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(user_id);
        dest.writeInt(number_of_songs);
        // images is written as a typed list that Image.CREATOR rebuilds, while tags goes through
        // the generic writeList.
        dest.writeTypedList(images);
        dest.writeList(tags);
        dest.writeInt(duration_seconds);
        dest.writeByte((byte) (am_i_following ? 1 : 0));
        dest.writeByte((byte) (favourite ? 1 : 0));
        dest.writeParcelable(user_images, 0);
        dest.writeLong(lastTimeStamp);
        dest.writeString(duration);
        dest.writeInt(coins);
        dest.writeInt(followers);
        dest.writeString(slug);
        dest.writeInt(hit_play);
        dest.writeString(user_name);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Returns the numeric id as text, so 42 becomes "42" and an unset id gives "0".
     */
    public String getUserId() {
        return "" + user_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    //List of images
    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public long getLastTimeStamp() {
        return lastTimeStamp;
    }

    public void setLastTimeStamp(long lastTimeStamp) {
        this.lastTimeStamp = lastTimeStamp;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public boolean amIFollowing() {
        return am_i_following;
    }

    public void setAmIFollowing(boolean ami) {
        this.am_i_following = ami;
    }

    public int getSeconds(){
        return duration_seconds;
    }

    public void setDurationSeconds(int duration_seconds){
        this.duration_seconds = duration_seconds;
    }

    public int getNumber_of_songs() {
        return this.number_of_songs;
    }

    public boolean isFavorite() {
        return this.favourite;
    }

    public String getSlug() {
        return this.slug;
    }

    public String getUsername() {
        return user_name;
    }

    public int getFollowers() {
        return followers;
    }

    public int getPlays() {
        return hit_play;
    }

    /**
     * Returns the coins count.
     */
    public int getValue() {
        return coins;
    }

    public PersonImage getUser_images() {
        return user_images;
    }

    @Override
    public String toString() {
        // Example: name "Chill" with id "7" prints "Chill(7)".
        return getName()+"("+getId()+")";
    }

}
