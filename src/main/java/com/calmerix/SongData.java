package com.calmerix;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.MediaMetadataCompat;

import com.calmerix.database.Artist;
import com.calmerix.database.ArtistStats;
import com.calmerix.database.Image;
import com.calmerix.database.MarketInfo;
import com.calmerix.database.Ranking;
import com.calmerix.database.SongGenre;
import com.calmerix.database.circles.CreatedAt;
import com.google.gson.annotations.SerializedName;

/**
 * A song, as the API gives it and as it travels to the music service (AIDL parcelable). Which
 * parts are present depends on the "fields" asked for; the others stay null or 0. Two songs are
 * equal when their ids are.
 */
public class SongData implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("slug")
    private String slug;

    @SerializedName("artist")
    private Artist artist;

    @SerializedName("images")
    private Image images;

    /**
     * The address to stream from; preferred over url.
     */
    @SerializedName("html5url")
    private String html5url;

    @SerializedName("url")
    private String url;

    @SerializedName("genre")
    private SongGenre genre;

    @SerializedName("stats")
    private ArtistStats stats;

    @SerializedName("market")
    private MarketInfo market;

    @SerializedName(value = "rankings", alternate = {"rankings_monthly"})
    private Ranking ranking;

    /**
     * "1" when the user has invested in the song, "0" when not.
     */
    @SerializedName("is_invested")
    private String isInvested;

    @SerializedName("in_market")
    private boolean inMarket;

    @SerializedName("approved_at")
    private CreatedAt approvedAt;

    // Set by the app: the playlist the song is played from, and when the song was fetched.
    private String playlistId;

    private long lastTimeStamp;

    public SongData() {
    }

    private SongData(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads in the order writeToParcel writes; a null part comes back null.
     */
    public void readFromParcel(Parcel in) {
        id = in.readInt();
        title = in.readString();
        slug = in.readString();
        artist = in.readParcelable(Artist.class.getClassLoader());
        images = in.readParcelable(Image.class.getClassLoader());
        html5url = in.readString();
        url = in.readString();
        genre = in.readParcelable(SongGenre.class.getClassLoader());
        stats = in.readParcelable(ArtistStats.class.getClassLoader());
        market = in.readParcelable(MarketInfo.class.getClassLoader());
        ranking = in.readParcelable(Ranking.class.getClassLoader());
        isInvested = in.readString();
        inMarket = in.readByte() != 0;
        approvedAt = in.readParcelable(CreatedAt.class.getClassLoader());
        playlistId = in.readString();
        lastTimeStamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(slug);
        dest.writeParcelable(artist, flags);
        dest.writeParcelable(images, flags);
        dest.writeString(html5url);
        dest.writeString(url);
        dest.writeParcelable(genre, flags);
        dest.writeParcelable(stats, flags);
        dest.writeParcelable(market, flags);
        dest.writeParcelable(ranking, flags);
        dest.writeString(isInvested);
        dest.writeByte((byte) (inMarket ? 1 : 0));
        dest.writeParcelable(approvedAt, flags);
        dest.writeString(playlistId);
        dest.writeLong(lastTimeStamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SongData> CREATOR = new Creator<SongData>() {
        public SongData createFromParcel(Parcel in) {
            return new SongData(in);
        }

        public SongData[] newArray(int size) {
            return new SongData[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        return o instanceof SongData && ((SongData) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSlug() {
        return slug;
    }

    public Artist getArtist() {
        return artist;
    }

    public Image getImages() {
        return images;
    }

    /**
     * The cover for small places (lists), the mdpi size.
     */
    public String getSmallImage() {
        return images == null ? null : images.getMdpi();
    }

    public String getHtml5url() {
        return html5url;
    }

    public String getUrl() {
        return url;
    }

    public SongGenre getSongGenre() {
        return genre;
    }

    public ArtistStats getStats() {
        return stats;
    }

    public MarketInfo getMarketInfo() {
        return market;
    }

    public Ranking getRanking() {
        return ranking;
    }

    public String getIsInvested() {
        return isInvested;
    }

    public boolean isInMarket() {
        return inMarket;
    }

    public CreatedAt getApprovedAt() {
        return approvedAt;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public void setLastTimeStamp(long lastTimeStamp) {
        this.lastTimeStamp = lastTimeStamp;
    }

    /**
     * Media session metadata without artwork: id, title and artist name. The caller may add the
     * art bitmap before building.
     */
    public MediaMetadataCompat.Builder getPartialMetaData() {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(id))
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist == null ? null : artist.getName());
    }

    /**
     * The partial metadata plus the address of the cover (hdpi), for when no bitmap is loaded.
     */
    public MediaMetadataCompat getMetaData() {
        return getPartialMetaData()
                .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, images == null ? null : images.getHdpi())
                .build();
    }
}
