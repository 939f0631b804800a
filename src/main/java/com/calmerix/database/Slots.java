/*
 * Holds a user's investment slot counts, read by Gson from the keys below or set through the
 * setters, and passes them through a Parcel as four ints: available, free, occupied, then status.
 * status travels in the Parcel even though Gson skips it. Each setter changes only one count, and
 * nothing here keeps free plus occupied equal to available, so a caller that changes one count
 * must set the others.
 */
package com.calmerix.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A user's investment slots: how many there are, how many are free and how many are taken.
 */
public class Slots implements Parcelable {

    @SerializedName("available")
    private int available;

    @SerializedName("free")
    private int free;

    @SerializedName("occupied")
    private int occupied;

    // Stored-record state for the local database (2: changed, to be saved); never sent.
    private transient int status;

    public Slots() {
    }

    /**
     * Private; CREATOR calls it, and it reads in the order writeToParcel writes.
     */
    private Slots(Parcel in) {
        available = in.readInt();
        free = in.readInt();
        occupied = in.readInt();
        status = in.readInt();
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public void setOccupied(int occupied) {
        this.occupied = occupied;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(available);
        dest.writeInt(free);
        dest.writeInt(occupied);
        dest.writeInt(status);
    }

    public static final Parcelable.Creator<Slots> CREATOR = new Parcelable.Creator<Slots>() {
        public Slots createFromParcel(Parcel in) {
            return new Slots(in);
        }

        public Slots[] newArray(int size) {
            return new Slots[size];
        }
    };
}
