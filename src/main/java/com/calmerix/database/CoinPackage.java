/*
 * Data class for a coin package that Gson fills from JSON keys and that passes between components
 * as a Parcelable. Four fields map to the JSON names coins, price_euros, other_info and id, while
 * priceStore has no mapping and is set separately. The private Parcel constructor reads the fields
 * in exactly the order writeToParcel writes them: coins, euro price, other info, package ID and
 * store price, so a change to one must be matched in the other.
 */
package com.calmerix.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CoinPackage implements Parcelable{
    @SerializedName("coins")
    private int coins;

    @SerializedName("price_euros")
    private float priceEuros;

    @SerializedName("other_info")
    private String otherInfo;

    @SerializedName("id")
    private String packageId;
    
    // when purchasing with the store
    private String priceStore;

    /**
     * No-argument constructor for creating a package before its fields are set, such as by Gson.
     */
    public CoinPackage()
    {

    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public float getPriceEuros() {
        return priceEuros;
    }

    public void setPriceEuros(float price_euros) {
        this.priceEuros = price_euros;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPriceStore() {
        return priceStore;
    }

    public void setPriceStore(String priceStore) {
        this.priceStore = priceStore;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild packages from a Parcel; newArray only allocates an empty array of
     * the requested size.
     */
    public static final Creator<CoinPackage> CREATOR = new Creator<CoinPackage>() {
        @Override
        public CoinPackage createFromParcel(Parcel source) {
            return new CoinPackage(source);
        }

        @Override
        public CoinPackage[] newArray(int size) {
            return new CoinPackage[size];
        }
    };


    /**
     * Reads must follow writeToParcel's order; reading a float where an int was written would
     * shift every later field.
     */
    private CoinPackage(Parcel in)
    {
        coins = in.readInt();
        priceEuros = in.readFloat();
        otherInfo = in.readString();
        packageId = in.readString();
        priceStore = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(coins);
        dest.writeFloat(priceEuros);
        dest.writeString(otherInfo);
        dest.writeString(packageId);
        dest.writeString(priceStore);
    }
}
