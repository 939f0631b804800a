/*
 * Holds an investment total, its profit and a nested Slots object, filled by Gson from the
 * investment, profit and slots keys. It is also a Parcelable: writeToParcel writes the two ints
 * and then the slots, and the private constructor reads them back in that same order. The slots
 * are read with the Slots class loader so the nested Parcelable can be rebuilt.
 */
package com.calmerix.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class InvestmentTotal implements Parcelable {

    // Data

    @SerializedName("investment")
    private int investment;

    @SerializedName("profit")
    private int profit;

    @SerializedName("slots")
    private Slots slots;

    /**
     * No-argument constructor for creating a total before its fields are set, such as by Gson.
     */
    public InvestmentTotal()
    {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(investment);
        dest.writeInt(profit);
        // writeParcelable records the object's class with its data, so Slots must itself be
        // Parcelable.
        dest.writeParcelable(slots,flags);
    }

    public int getInvestment() {
        return investment;
    }

    public void setInvestment(int investment) {
        this.investment = investment;
    }

    public int getProfit() {
        return profit;
    }

    public void setProfit(int profit) {
        this.profit = profit;
    }

    public Slots getSlots() {
        return slots;
    }

    public void setSlots(Slots slots) {
        this.slots = slots;
    }

    /**
     * Android uses this field to rebuild totals from a Parcel, which runs through the private
     * constructor below.
     */
    public static final Parcelable.Creator<InvestmentTotal> CREATOR = new Creator<InvestmentTotal>() {
        @Override
        public InvestmentTotal createFromParcel(Parcel source) {
            return new InvestmentTotal(source);
        }

        @Override
        public InvestmentTotal[] newArray(int size) {
            return new InvestmentTotal[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    private InvestmentTotal(Parcel in)
    {
        investment = in.readInt();
        profit = in.readInt();
        // The Slots class loader lets the stored class name be resolved when unparcelling.
        slots = in.readParcelable(Slots.class.getClassLoader());
    }
}
