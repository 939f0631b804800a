/*
 * Describes one discover-menu entry, with its title, sort key, order, layout type and timeframe,
 * as read by Gson and carried in a Parcel. The layout enum is parcelled as its ordinal, with -1
 * for null, and toString builds a short label from the title, order, layout and timeframe.
 */
package com.calmerix.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DiscoverMenu implements Parcelable {

    @SerializedName("title")
    private String title;

    @SerializedName("sort")
    private String sort;

    /**
     * Boxed, so a missing order stays null; writeValue and readValue keep that null across a
     * Parcel.
     */
    @SerializedName("order")
    private Integer order;

    @SerializedName("type")
    private LAYOUT_TYPE type;

    @SerializedName("timeframe")
    private String timeframe;

    public DiscoverMenu() {

    }

    /**
     * Leaves order, type and timeframe null.
     */
    public DiscoverMenu(String title, String sort) {
        this.title = title;
        this.sort = sort;
    }

    private DiscoverMenu(Parcel in) {
        title = in.readString();
        sort = in.readString();
        order = (Integer) in.readValue(Integer.class.getClassLoader());
        int tmpType = in.readInt();
        // -1 restores null; any other value indexes LAYOUT_TYPE.values(), so the enum's
        // declaration order must be the same on the writing and reading sides.
        type = tmpType == -1 ? null : LAYOUT_TYPE.values()[tmpType];
        timeframe = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public LAYOUT_TYPE getType() {
        return type;
    }

    public void setType(LAYOUT_TYPE type) {
        this.type = type;
    }

    public boolean isListType() {
        // False when type is null as well as when it is GRID.
        return type == LAYOUT_TYPE.LIST;
    }

    public String getTimeframe() {
        return timeframe;
    }

    public void setTimeframe(String timeframe) {
        this.timeframe = timeframe;
    }

    /**
     * Example: title "Top", order 2, LIST and timeframe "week" give "Top(2) - lista - week"; a
     * null type adds no layout part, and null fields print as "null".
     */
    public String toString(){
        String res = "";
        res += title + "(" + order + ")";
       if(type == LAYOUT_TYPE.LIST)
            res += " - lista";
        else if (type == LAYOUT_TYPE.GRID)
           res += " - grelha";
        return res + " - " + timeframe;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(sort);
        dest.writeValue(order);
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeString(timeframe);
    }

    public static final Parcelable.Creator<DiscoverMenu> CREATOR = new Parcelable.Creator<DiscoverMenu>() {
        public DiscoverMenu createFromParcel(Parcel in) {
            return new DiscoverMenu(in);
        }

        public DiscoverMenu[] newArray(int size) {
            return new DiscoverMenu[size];
        }
    };

    /**
     * Gson maps the JSON strings "GRID" and "LIST" onto these constant names.
     */
    public enum LAYOUT_TYPE {GRID, LIST}

}
