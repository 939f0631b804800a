/*
 * Wraps a PostOwner with a type string that marks it as a user or an artist, and carries both
 * through a Parcel, type first. getName builds a display name whose form depends on that type.
 */
package com.calmerix.database.circles;

import android.os.Parcel;
import android.os.Parcelable;

public class WrapperModel implements Parcelable {

    public final static String MODEL_TYPE_USER = "user";

    public final static String MODEL_TYPE_ARTIST = "artist";


    String type;

    PostOwner model;

    public WrapperModel(){

    }

    public WrapperModel(Parcel in){
        type = in.readString();
        model = in.readParcelable(PostOwner.class.getClassLoader());

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeParcelable(model, flags);
    }

    public static final Creator<WrapperModel> CREATOR = new Creator<WrapperModel>() {
        public WrapperModel createFromParcel(Parcel source) {
            return new WrapperModel(source);
        }

        public WrapperModel[] newArray(int size) {
            return new WrapperModel[size];
        }
    };

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public PostOwner getModel() {
        return model;
    }

    public void setModel(PostOwner model) {
        this.model = model;
    }

    /**
     * Users get first and last name joined by one space, so first name X and last name Y give "X
     * Y"; artists use the single name; any other type yields an empty string. type must be
     * non-null, since a switch on a null String throws.
     */
    public String getName(){
        String name = "";
        switch (type){
            case MODEL_TYPE_USER:
                name = model.getFirst_name() + " " + model.getLast_name();
                break;
            case MODEL_TYPE_ARTIST:
                name = model.getName();
                break;
        }
        return name;
    }
}
