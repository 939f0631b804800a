/*
 * Holds a user as Gson reads it from the API keys below, and passes it through a Parcel field by
 * field. writeToParcel and the Parcel constructor walk the same eighteen fields in the same order.
 * Strings and ints go directly and the boolean as one byte. Each nested part (PersonImage,
 * Location, UserStats, GameStatus, Leaderboard, Wallet, Slots) goes through writeParcelable, which
 * stores its class name so readParcelable can rebuild it or give back null. A new field must be
 * added at the same place in both methods.
 */
package com.calmerix.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A user of the app, as the API gives it and as the signed-in user is kept (Me, local database).
 * Which parts are present depends on the "fields" asked for; the others stay null or 0.
 */
public class User implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("slug")
    private String slug;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("biography")
    private String biography;

    @SerializedName("images")
    private PersonImage images;

    @SerializedName("location")
    private Location location;

    @SerializedName("am_i_following")
    private boolean amIFollowing;

    @SerializedName("followers")
    private int followers;

    @SerializedName("following")
    private int following;

    @SerializedName("user_stats")
    private UserStats userStats;

    /**
     * Comma-separated ids of the genres the user likes, e.g. "3,7".
     */
    @SerializedName("genres")
    private String genres;

    /**
     * Read from "song_profit"; getSong_profit is its only accessor and there is no setter, so it
     * changes only by parsing or unparcelling.
     */
    @SerializedName("song_profit")
    private int songProfit;

    @SerializedName("game_status")
    private GameStatus gameStatus;

    /**
     * Filled from the JSON key "rankings", not "leaderboard"; getLeaderboard returns it.
     */
    @SerializedName("rankings")
    private Leaderboard leaderboard;

    @SerializedName("wallet")
    private Wallet wallet;

    @SerializedName("slots")
    private Slots slots;

    // Stored-record state for the local database (2: changed, to be saved); never sent.
    private transient int status;

    public User() {
    }

    /**
     * Reads in the order writeToParcel writes; a null part comes back null.
     */
    private User(Parcel in) {
        id = in.readString();
        slug = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        biography = in.readString();
        // readParcelable uses this class loader to load the class named in the Parcel and find its
        // CREATOR.
        images = in.readParcelable(PersonImage.class.getClassLoader());
        location = in.readParcelable(Location.class.getClassLoader());
        // Any nonzero byte reads as true; writeToParcel writes 1 or 0.
        amIFollowing = in.readByte() != 0;
        followers = in.readInt();
        following = in.readInt();
        userStats = in.readParcelable(UserStats.class.getClassLoader());
        genres = in.readString();
        songProfit = in.readInt();
        gameStatus = in.readParcelable(GameStatus.class.getClassLoader());
        leaderboard = in.readParcelable(Leaderboard.class.getClassLoader());
        wallet = in.readParcelable(Wallet.class.getClassLoader());
        slots = in.readParcelable(Slots.class.getClassLoader());
        // Read last because it is written last; the nested GameStatus and Slots carry their own
        // status values inside their Parcel data.
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(slug);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(biography);
        dest.writeParcelable(images, flags);
        dest.writeParcelable(location, flags);
        dest.writeByte((byte) (amIFollowing ? 1 : 0));
        dest.writeInt(followers);
        dest.writeInt(following);
        dest.writeParcelable(userStats, flags);
        dest.writeString(genres);
        dest.writeInt(songProfit);
        dest.writeParcelable(gameStatus, flags);
        dest.writeParcelable(leaderboard, flags);
        dest.writeParcelable(wallet, flags);
        dest.writeParcelable(slots, flags);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * readParcelable and typed-list reads use this to rebuild a User from the order writeToParcel
     * wrote.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * The id as text, e.g. "42".
     */
    public String getUserID() {
        return id;
    }

    public String getSlug() {
        return slug;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * First and last name joined by a space, e.g. "Ana Silva".
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }

    public String getBiography() {
        return biography;
    }

    public PersonImage getImages() {
        return images;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Read from "am_i_following"; false when the key is absent.
     */
    public boolean getAmIFollowing() {
        return amIFollowing;
    }

    /**
     * Changes only this copy; nothing here saves it or adjusts followers.
     */
    public void setAmIFollowing(boolean amIFollowing) {
        this.amIFollowing = amIFollowing;
    }

    public int getFollowers() {
        return followers;
    }

    public int getFollowing() {
        return following;
    }

    public UserStats getUserStats() {
        return userStats;
    }

    public String getGenres() {
        return genres;
    }

    /**
     * Stored as given; nothing here checks the comma-separated form.
     */
    public void setGenres(String genres) {
        this.genres = genres;
    }

    public int getSong_profit() {
        return songProfit;
    }

    public GameStatus getGameStatus() {
        return gameStatus;
    }

    public Leaderboard getLeaderboard() {
        return leaderboard;
    }

    public Wallet getWallet() {
        return wallet;
    }

    public Slots getSlots() {
        return slots;
    }

    /**
     * Sets only this record's status; the nested GameStatus and Slots have their own setStatus and
     * are left unchanged.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
