package com.calmerix.database.circles;

import android.os.Parcel;
import android.os.Parcelable;

import com.calmerix.database.PersonImage;

/**
 * The user or artist behind a post or comment. A user has first and last names, an artist a name;
 * WrapperModel's type tells which.
 */
public class PostOwner implements Parcelable {

    private int id;

    private String first_name;

    private String last_name;

    private String name;

    private String slug;

    private PersonImage images;

    public PostOwner() {

    }

    /**
     * Order must mirror writeToParcel: id, first_name, last_name, name, slug, images.
     */
    public PostOwner(Parcel in) {
        id = in.readInt();
        first_name = in.readString();
        last_name = in.readString();
        name = in.readString();
        slug = in.readString();
        images = in.readParcelable(PersonImage.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(name);
        dest.writeString(slug);
        dest.writeParcelable(images, flags);
    }

    public static final Creator<PostOwner> CREATOR = new Creator<PostOwner>() {
        public PostOwner createFromParcel(Parcel source) {
            return new PostOwner(source);
        }

        public PostOwner[] newArray(int size) {
            return new PostOwner[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getName() {
        return name;
    }

    /** An artist's slug, which the artist and circle paths take. */
    public String getSlug() {
        return slug;
    }

    public PersonImage getImages() {
        return images;
    }
}
