/*
 * Describes one filter group shown to the user: a title, a search key, whether several options may
 * be chosen at once, and the list of options. Gson fills it from JSON keys such as
 * "multiple_select" and "values", and it can be passed as a Parcel. getObject looks up a single
 * option in the list by its id.
 */
package com.calmerix.database.filters;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GeneralFilter implements Parcelable {

    @SerializedName("title")
    private String title;
    @SerializedName("multiple_select")
    private boolean multiselect;
    @SerializedName("values")
    private List<FilterObject> filters;
    @SerializedName("search_key")
    private String key;


    public GeneralFilter(){}

    /**
     * Fields are read in the order writeToParcel writes them (title, key, multiselect, list),
     * which differs from the declaration order. The list is always new here, so after unparcelling
     * it is never null even if it was empty.
     */
    private GeneralFilter(Parcel in) {
        title = in.readString();
        key = in.readString();
        // writeValue stores the boolean boxed, so it comes back as a Boolean and is unboxed into
        // the field.
        multiselect = (Boolean) in.readValue(Boolean.class.getClassLoader());
        filters = new ArrayList<>();
        in.readList(filters, FilterObject.class.getClassLoader());
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String name) {
        this.title = name;
    }

    public boolean isMultiselect() {
        return multiselect;
    }

    public void setMultiselect(boolean multiselect) {
        this.multiselect = multiselect;
    }

    public List<FilterObject> getFilters() {
        return filters;
    }

    public void setFilters(List<FilterObject> filters) {
        this.filters = filters;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(key);
        dest.writeValue(multiselect);
        dest.writeList(filters);
    }

    public static final Parcelable.Creator<GeneralFilter> CREATOR = new Parcelable.Creator<GeneralFilter>() {
        @Override
        public GeneralFilter createFromParcel(final Parcel source) {
            return new GeneralFilter(source);
        }

        @Override
        public GeneralFilter[] newArray(final int size) {
            return new GeneralFilter[size];
        }
    };

    /**
     * Scans the options in order and returns the first whose id equals the given key, or null if
     * none match. The filters list must be non-null, and each option's id is dereferenced.
     */
    public FilterObject getObject(String key){
        FilterObject object = null;
        for(int i = 0; i < filters.size();i++){
            if(filters.get(i).getId().equals(key)){
                object = filters.get(i);
                break;
            }
        }

        return object;
    }
}
