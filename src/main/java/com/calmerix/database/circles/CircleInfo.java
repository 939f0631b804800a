/*
 * Summarises whether a circle exists and is allowed, with its pledger count, total amount, the
 * viewer's pledging data and currency, and moves these through a Parcel. Fields are
 * package-private, so classes in this package can read them directly besides the getters. Writing
 * and reading follow one fixed order that must stay in step.
 */
package com.calmerix.database.circles;

import android.os.Parcel;
import android.os.Parcelable;

public class CircleInfo implements Parcelable {

    boolean has_circle;

    boolean allowed_circle;

    int pledgers;

    float amount;

    PledgingData pledging_data;

    Currency currency;

    public CircleInfo() {

    }

    public CircleInfo(Parcel in) {
        // Booleans go through writeValue and readValue as boxed values with a type tag; the cast
        // back to Boolean then unboxes, which cannot meet null because the written value came from
        // a primitive.
        has_circle = (Boolean) in.readValue(Boolean.class.getClassLoader());
        allowed_circle = (Boolean) in.readValue(Boolean.class.getClassLoader());
        pledgers = in.readInt();
        amount = in.readFloat();
        // pledging_data and currency come back as null if they were null when written.
        pledging_data = in.readParcelable(PledgingData.class.getClassLoader());
        currency = in.readParcelable(Currency.class.getClassLoader());

    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeValue(has_circle);
        parcel.writeValue(allowed_circle);
        parcel.writeInt(pledgers);
        parcel.writeFloat(amount);
        parcel.writeParcelable(pledging_data, flags);
        parcel.writeParcelable(currency, flags);
    }

    public static final Creator<CircleInfo> CREATOR = new Creator<CircleInfo>() {
        public CircleInfo createFromParcel(Parcel source) {
            return new CircleInfo(source);
        }

        public CircleInfo[] newArray(int size) {
            return new CircleInfo[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public boolean isAllowed_circle() {
        return allowed_circle;
    }

    public void setAllowed_circle(boolean allowed_circle) {
        this.allowed_circle = allowed_circle;
    }

    public boolean isHas_circle() {
        return has_circle;
    }

    public void setHas_circle(boolean has_circle) {
        this.has_circle = has_circle;
    }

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

    public PledgingData getPledging_data() {
        return pledging_data;
    }

    public void setPledging_data(PledgingData pledging_data) {
        this.pledging_data = pledging_data;
    }
}
