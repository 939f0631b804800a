/*
 * Records whether the viewer pledges, the pledged amount and a reward id, and carries them through
 * a Parcel in the order boolean, float, string, which the Parcel constructor reads back
 * identically.
 */
package com.calmerix.database.circles;

import android.os.Parcel;
import android.os.Parcelable;

public class PledgingData implements Parcelable {

    /**
     * Fields are package-private, so classes in this package can read them without the getters.
     */
    boolean am_i_pledging;

    float amount;

    String reward_id;

    public PledgingData() {

    }

    public PledgingData(Parcel in) {
        // The boolean was boxed by writeValue, so the cast and unboxing here cannot meet null.
        am_i_pledging = (Boolean) in.readValue(Boolean.class.getClassLoader());
        amount = in.readFloat();
        reward_id = in.readString();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(am_i_pledging);
        dest.writeFloat(amount);
        dest.writeString(reward_id);
    }

    public static final Creator<PledgingData> CREATOR = new Creator<PledgingData>() {
        public PledgingData createFromParcel(Parcel source) {
            return new PledgingData(source);
        }

        public PledgingData[] newArray(int size) {
            return new PledgingData[size];
        }
    };

    public boolean isAm_i_pledging() {
        return am_i_pledging;
    }

    public void setAm_i_pledging(boolean am_i_pledging) {
        this.am_i_pledging = am_i_pledging;
    }

    public float getAmount() {
        return amount;
    }

    /**
     * The int argument widens to the float field, so 5 is stored as 5.0.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getReward_id() {
        return reward_id;
    }

    public void setReward_id(String reward_id) {
        this.reward_id = reward_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
