/*
 * Describes an artist circle as a video, a summary, a funding goal with the amount reached, nested
 * stats, pledging data and currency, and can be passed through a Parcel. writeToParcel and the
 * Parcel constructor walk the fields in one fixed order, primitives and strings first, then the
 * three nested Parcelables. It can sit in the circle adapter's item list but returns no post, and
 * getVideoId pulls an id out of video_url with a regular expression.
 */
package com.calmerix.database.circles;

import android.os.Parcel;
import android.os.Parcelable;

import com.calmerix.circles.CircleAdapter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArtistCircle implements CircleAdapter.PostAdapterItem, Parcelable {

    private int id;

    private String video_url;

    private String video_image;


    private String summary;

    private ArtistCircleStats stats;


    private float goal_amount;

    private float goal_accomplished;

    private String goal_title;

    private String goal_description;

    private PledgingData pledging_data;

    private Currency currency;

    public ArtistCircle() {
    }

    /**
     * The read order must mirror writeToParcel field for field; a nested object that was null when
     * written reads back as null.
     */
    public ArtistCircle(Parcel in) {
        id = in.readInt();
        video_url = in.readString();
        video_image =in.readString();
        summary =in.readString();
        goal_amount = in.readFloat();
        goal_accomplished = in.readFloat();
        goal_title = in.readString();
        goal_description = in.readString();
        // Each nested type is read with its own class loader so the framework can locate that
        // class's CREATOR.
        stats = in.readParcelable(ArtistCircleStats.class.getClassLoader());
        pledging_data = in.readParcelable(PledgingData.class.getClassLoader());
        currency = in.readParcelable(Currency.class.getClassLoader());

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(video_url);
        dest.writeString(video_image);
        dest.writeString(summary);
        dest.writeFloat(goal_amount);
        dest.writeFloat(goal_accomplished);
        dest.writeString(goal_title);
        dest.writeString(goal_description);
        dest.writeParcelable(stats, flags);
        dest.writeParcelable(pledging_data,flags);
        dest.writeParcelable(currency,flags);
    }

    public static final Creator<ArtistCircle> CREATOR = new Creator<ArtistCircle>() {
        public ArtistCircle createFromParcel(Parcel source) {
            return new ArtistCircle(source);
        }

        public ArtistCircle[] newArray(int size) {
            return new ArtistCircle[size];
        }
    };


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getVideo_image() {
        return video_image;
    }

    public void setVideo_image(String video_image) {
        this.video_image = video_image;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public float getGoal_amount() {
        return goal_amount;
    }

    public void setGoal_amount(float goal_amount) {
        this.goal_amount = goal_amount;
    }

    public float getGoal_accomplished() {
        return goal_accomplished;
    }

    public void setGoal_accomplished(float goal_accomplished) {
        this.goal_accomplished = goal_accomplished;
    }

    public String getGoal_title() {
        return goal_title;
    }

    public void setGoal_title(String goal_title) {
        this.goal_title = goal_title;
    }

    public String getGoal_description() {
        return goal_description;
    }

    /**
     * Unlike getGoal_description, this never returns null: a missing description becomes an empty
     * string.
     */
    public String getGoalDescription(){
        return goal_description == null ? "" : goal_description;
    }
    public void setGoal_description(String goal_description) {
        this.goal_description = goal_description;
    }

    public PledgingData getPledging_data() {
        return pledging_data;
    }

    public void setPledging_data(PledgingData pledging_data) {
        this.pledging_data = pledging_data;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    /**
     * Returns null because this item stands for the circle itself rather than a post; CirclePost
     * is the item type that returns itself here.
     */
    @Override
    public CirclePost getPost() {
        return null;
    }

    public ArtistCircleStats getStats() {
        return stats;
    }

    public void setStats(ArtistCircleStats stats) {
        this.stats = stats;
    }

    // Extracts the video id from the video URL, or returns an empty string if none is found.
    public String getVideoId() {
        // The lookbehind requires one of several URL fragments, plain or percent-encoded, right
        // before the match, and the id runs up to the first '#', '&', '?' or newline. For a URL
        // ending in watch?v=abc123&t=5 the match is abc123. Matching here is case-sensitive, while
        // CirclePost compiles the same pattern case-insensitively.
        String pattern = "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|watch\\?v%3D|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*";

        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(getVideo_url());

        // find stops at the earliest match, so a URL holding two recognised fragments yields the
        // id after the first one.
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

}
