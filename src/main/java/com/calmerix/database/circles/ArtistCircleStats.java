/*
 * Pairs a pledger count with a float amount and carries them through a Parcel, writing the int
 * before the float; the Parcel constructor must read them in that same order.
 */
package com.calmerix.database.circles;

import android.os.Parcel;
import android.os.Parcelable;

public class ArtistCircleStats implements Parcelable {

    private int pledgers;

    private float amount;

    public ArtistCircleStats(){

    }

    /**
     * Reads pledgers then amount; swapping the two reads would reinterpret the stored bits and
     * give wrong values without any error.
     */
    public ArtistCircleStats(Parcel in) {
        pledgers = in.readInt();
        amount = in.readFloat();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pledgers);
        dest.writeFloat(amount);
    }

    public static final Creator<ArtistCircleStats> CREATOR = new Creator<ArtistCircleStats>() {
        public ArtistCircleStats createFromParcel(Parcel source) {
            return new ArtistCircleStats(source);
        }

        public ArtistCircleStats[] newArray(int size) {
            return new ArtistCircleStats[size];
        }
    };

    public int getPledgers() {
        return pledgers;
    }

    public void setPledgers(int pledgers) {
        this.pledgers = pledgers;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
