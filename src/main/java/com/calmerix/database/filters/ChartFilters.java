/*
 * Holds the filter setup for two chart pages, a monthly one and a hall-of-fame one, each a
 * PageFilters that Gson fills from the JSON keys "monthly" and "halloffame". The object can also
 * travel between Android components as a Parcel, written and read field by field with monthly
 * first.
 */
package com.calmerix.database.filters;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ChartFilters implements Parcelable{

    @SerializedName("monthly")
    PageFilters monthlyFilter;
    @SerializedName("halloffame")
    PageFilters halloffameFilter;


    public static final Parcelable.Creator<ChartFilters> CREATOR = new Parcelable.Creator<ChartFilters>() {
        @Override
        public ChartFilters createFromParcel(final Parcel source) {
            return new ChartFilters(source);
        }

        @Override
        public ChartFilters[] newArray(final int size) {
            return new ChartFilters[size];
        }
    };

    /**
     * Reads back in the same order writeToParcel wrote, so swapping either side would put monthly
     * data in the hall-of-fame field.
     */
    public ChartFilters(final Parcel in) {
        monthlyFilter = in.readParcelable(PageFilters.class.getClassLoader());
        halloffameFilter = in.readParcelable(PageFilters.class.getClassLoader());
    }

    /**
     * Left empty for Gson, and both filters stay null until Gson or a setter fills them.
     */
    public ChartFilters(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(monthlyFilter, i);
        parcel.writeParcelable(halloffameFilter, i);
    }

    public PageFilters getMonthlyFilter() {
        return monthlyFilter;
    }

    public void setMonthlyFilter(PageFilters monthlyFilter) {
        this.monthlyFilter = monthlyFilter;
    }

    public PageFilters getHalloffameFilter() {
        return halloffameFilter;
    }

    public void setHalloffameFilter(PageFilters halloffameFilter) {
        this.halloffameFilter = halloffameFilter;
    }
}
