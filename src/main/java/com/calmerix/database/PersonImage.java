/*
 * Pairs a cover image and a profile image for a person, each an Image that Gson parses and that is
 * nested inside this object's Parcel.
 */
package com.calmerix.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PersonImage implements Parcelable {
    @SerializedName("cover_image")
    private Image coverImage;
    @SerializedName("profile_image")
    private Image profileImage;

    public PersonImage() {

    }

    private PersonImage(Parcel in) {
        // Read in the order writeToParcel writes them; Image's class loader lets each nested
        // Parcelable be rebuilt, and either one comes back null if it was written as null.
        coverImage = (Image) in.readParcelable(Image.class.getClassLoader());
        profileImage = (Image) in.readParcelable(Image.class.getClassLoader());
    }

    public Image getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(Image coverImage) {
        this.coverImage = coverImage;
    }

    public Image getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(Image profileImage) {
        this.profileImage = profileImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nested writes get flags 0 rather than the caller's flags.
        dest.writeParcelable(coverImage, 0);
        dest.writeParcelable(profileImage, 0);
    }

    public static final Parcelable.Creator<PersonImage> CREATOR = new Parcelable.Creator<PersonImage>() {
        public PersonImage createFromParcel(Parcel in) {
            return new PersonImage(in);
        }

        public PersonImage[] newArray(int size) {
            return new PersonImage[size];
        }
    };
}
