/*
 * Holds a store item or an owned item as Gson reads it from the keys below, plus two on-screen
 * flags, and passes all twelve fields through a Parcel in the order they are declared. The nested
 * Image goes through writeParcelable and readParcelable, and each boolean goes as one byte.
 * selected and toUse are transient, so Gson neither reads nor writes them. They still travel in
 * the Parcel, so a pick made on one screen survives being handed to another.
 */
package com.calmerix.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An item of the store, or one the user owns (then id is the user's item and game_item_id the
 * kind of item). selected and toUse are the user's picks on screen, never sent.
 */
public class StoreItem implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("game_item_id")
    private int gameItemId;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("price")
    private int price;

    @SerializedName("images")
    private Image image;

    /**
     * Kept as given, a count of seconds; nothing here turns it into a point in time or counts it
     * down.
     */
    @SerializedName("expires_in_seconds")
    private int expiresInSeconds;

    @SerializedName("number_of_uses")
    private int numberOfUses;

    @SerializedName("can_use")
    private boolean canUse;

    @SerializedName("user_can_buy")
    private boolean userCanBuy;

    private transient boolean selected;

    private transient boolean toUse;

    public StoreItem() {
    }

    private StoreItem(Parcel in) {
        id = in.readString();
        gameItemId = in.readInt();
        title = in.readString();
        description = in.readString();
        price = in.readInt();
        // readParcelable uses Image's class loader to find Image.CREATOR from the class name that
        // writeParcelable stored; a null image comes back null.
        image = in.readParcelable(Image.class.getClassLoader());
        expiresInSeconds = in.readInt();
        numberOfUses = in.readInt();
        // Any nonzero byte reads as true; writeToParcel only writes 1 or 0.
        canUse = in.readByte() != 0;
        userCanBuy = in.readByte() != 0;
        selected = in.readByte() != 0;
        toUse = in.readByte() != 0;
    }

    public String getId() {
        return id;
    }

    public int getGameItemId() {
        return gameItemId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getPrice() {
        return price;
    }

    public Image getImage() {
        return image;
    }

    public int getExpiresInSeconds() {
        return expiresInSeconds;
    }

    public int getNumberOfUses() {
        return numberOfUses;
    }

    public boolean isCanUse() {
        return canUse;
    }

    public boolean isUserCanBuy() {
        return userCanBuy;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isToUse() {
        return toUse;
    }

    public void setToUse(boolean toUse) {
        this.toUse = toUse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(gameItemId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(price);
        // Writes the class name before the content, or a null marker when image is null, so a
        // missing image survives the round trip.
        dest.writeParcelable(image, flags);
        dest.writeInt(expiresInSeconds);
        dest.writeInt(numberOfUses);
        dest.writeByte((byte) (canUse ? 1 : 0));
        dest.writeByte((byte) (userCanBuy ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (toUse ? 1 : 0));
    }

    public static final Parcelable.Creator<StoreItem> CREATOR = new Parcelable.Creator<StoreItem>() {
        public StoreItem createFromParcel(Parcel in) {
            return new StoreItem(in);
        }

        public StoreItem[] newArray(int size) {
            return new StoreItem[size];
        }
    };
}
