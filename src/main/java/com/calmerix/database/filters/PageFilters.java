/*
 * Groups what one page can filter by: a single sort group plus a list of filter groups, each a
 * GeneralFilter. Gson fills it from the "sorts" and "filters" keys, and it can travel as a Parcel.
 * hasFilters tells callers whether any group has options to show.
 */
package com.calmerix.database.filters;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PageFilters implements Parcelable {

    @SerializedName("sorts")
    GeneralFilter sorts;
    @SerializedName("filters")
    List<GeneralFilter> filters;

    public PageFilters() {
    }

    /**
     * Returns true when the sort group has options. Otherwise it checks each filter group and
     * stops at the first that has any. Example: sorts empty and groups with 0 and 2 options gives
     * true at the second group, while all-empty gives false. Both sorts and filters must be
     * non-null.
     */
    public boolean hasFilters(){
        boolean hasFilterData;
        if(sorts.getFilters().size() > 0)
            hasFilterData = true;
        else {
            hasFilterData = false;
            for (int i = 0; i < filters.size(); i++) {
                if (filters.get(i).getFilters().size() > 0) {
                    hasFilterData = true;
                    break;
                }
            }
        }
        return hasFilterData;
    }

    public static final Parcelable.Creator<PageFilters> CREATOR = new Parcelable.Creator<PageFilters>() {
        @Override
        public PageFilters createFromParcel(final Parcel source) {
            return new PageFilters(source);
        }

        @Override
        public PageFilters[] newArray(final int size) {
            return new PageFilters[size];
        }
    };

    /**
     * Reads sorts, then the list, matching writeToParcel. The list is always new, so it is never
     * null after unparcelling.
     */
    public PageFilters(final Parcel in) {
        sorts = in.readParcelable(GeneralFilter.class.getClassLoader());
        filters = new ArrayList<>();
        in.readList(filters, GeneralFilter.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(sorts, i);
        parcel.writeList(filters);
    }

    public GeneralFilter getSorts() {
        return sorts;
    }

    public List<GeneralFilter> getFilters() {
        return filters;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
