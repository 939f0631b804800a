/*
 * Holds a user's spendable and invested coin counts and lets them travel between Android
 * components as a Parcel. The serialized names fill available and invested from JSON. Because
 * status is transient, Gson leaves it out of JSON. writeToParcel and the private Parcel
 * constructor both carry status, along with the other two ints.
 */
package com.calmerix.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A user's coins: those available to spend and those invested in songs.
 */
public class Wallet implements Parcelable {

    @SerializedName("available")
    private int available;

    @SerializedName("invested")
    private int invested;

    // Stored-record state for the local database (2: changed, to be saved); never sent.
    private transient int status;

    public Wallet() {
    }

    /**
     * Reads available, invested and status in the order writeToParcel wrote them. Swapping any two
     * would silently mix up the counts.
     */
    private Wallet(Parcel in) {
        available = in.readInt();
        invested = in.readInt();
        status = in.readInt();
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public void setInvested(int invested) {
        this.invested = invested;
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
        // This order is the contract with the Parcel constructor. A new field must be added at the
        // same position in both.
        dest.writeInt(available);
        dest.writeInt(invested);
        dest.writeInt(status);
    }

    public static final Parcelable.Creator<Wallet> CREATOR = new Parcelable.Creator<Wallet>() {
        public Wallet createFromParcel(Parcel in) {
            return new Wallet(in);
        }

        public Wallet[] newArray(int size) {
            return new Wallet[size];
        }
    };
}
