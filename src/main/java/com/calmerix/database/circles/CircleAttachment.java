/*
 * Carries an attachment's three strings from the API into the screens and packs them into a
 * Parcel, so an attachment can be passed in an Intent or Bundle. CREATOR rebuilds it through the
 * public Parcel constructor from exactly what writeToParcel wrote.
 */
package com.calmerix.database.circles;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file attached to a post: its name, the URL it downloads from and a preview image URL.
 */
public class CircleAttachment implements Parcelable {

    private String filename;

    private String url;

    private String thumbnail;

    public CircleAttachment() {

    }

    /**
     * Order must mirror writeToParcel: filename, url, thumbnail.
     */
    public CircleAttachment(Parcel in) {
        filename = in.readString();
        url = in.readString();
        thumbnail = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any of the three may be null. writeString and readString carry null through, so a
        // missing thumbnail comes back as null rather than as an empty string.
        dest.writeString(filename);
        dest.writeString(url);
        dest.writeString(thumbnail);
    }

    public static final Creator<CircleAttachment> CREATOR = new Creator<CircleAttachment>() {
        public CircleAttachment createFromParcel(Parcel source) {
            return new CircleAttachment(source);
        }

        public CircleAttachment[] newArray(int size) {
            return new CircleAttachment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFilename() {
        return filename;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
