package com.calmerix.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One picture as URLs per screen density (the sizes asked for with "image_size"); a size that was
 * not asked for is null.
 */
public class Image implements Parcelable {

    @SerializedName("ldpi")
    private String ldpi;

    @SerializedName("mdpi")
    private String mdpi;

    @SerializedName("hdpi")
    private String hdpi;

    @SerializedName("xhdpi")
    private String xhdpi;

    @SerializedName("xxhdpi")
    private String xxhdpi;

    @SerializedName("xxxhdpi")
    private String xxxhdpi;

    public Image() {
    }

    private Image(Parcel in) {
        ldpi = in.readString();
        mdpi = in.readString();
        hdpi = in.readString();
        xhdpi = in.readString();
        xxhdpi = in.readString();
        xxxhdpi = in.readString();
    }

    public String getMdpi() {
        return mdpi;
    }

    public String getHdpi() {
        return hdpi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Smallest to largest; the Parcel constructor reads the same order.
        dest.writeString(ldpi);
        dest.writeString(mdpi);
        dest.writeString(hdpi);
        dest.writeString(xhdpi);
        dest.writeString(xxhdpi);
        dest.writeString(xxxhdpi);
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
