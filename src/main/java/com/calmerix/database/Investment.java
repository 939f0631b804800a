package com.calmerix.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's investment in a song: coins put in, what they are worth now (profit), the market
 * value when investing, when (epoch seconds, as text) and the items used to boost it.
 */
public class Investment implements Parcelable {

    @SerializedName("investment")
    private int investment;

    @SerializedName("profit")
    private int profit;

    @SerializedName("market_value_initial")
    private int marketValueInitial;

    @SerializedName("date")
    private String date;

    @SerializedName("game_items")
    private List<StoreItem> gameItems;

    public Investment() {
    }

    private Investment(Parcel in) {
        investment = in.readInt();
        profit = in.readInt();
        marketValueInitial = in.readInt();
        date = in.readString();
        gameItems = in.createTypedArrayList(StoreItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(investment);
        dest.writeInt(profit);
        dest.writeInt(marketValueInitial);
        dest.writeString(date);
        dest.writeTypedList(gameItems);
    }

    public static final Parcelable.Creator<Investment> CREATOR = new Parcelable.Creator<Investment>() {
        public Investment createFromParcel(Parcel in) {
            return new Investment(in);
        }

        public Investment[] newArray(int size) {
            return new Investment[size];
        }
    };
}
