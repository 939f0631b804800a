/*
 * Models a circle post: text, a video or header image, flags for fan-only, liked and blocked
 * states, nested stats, owner and creation time, a reward value and a list of attachments. It
 * implements both the post-list and comments-list item interfaces, returning itself as the post
 * and null as the comment, so the same type can appear in either list. writeToParcel and the
 * Parcel constructor handle sixteen fields in one fixed order that both must keep. getVideoId
 * derives a video id from video_url.
 */
package com.calmerix.database.circles;

import android.os.Parcel;
import android.os.Parcelable;

import com.calmerix.circles.CircleAdapter;
import com.calmerix.circles.CommentsAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CirclePost implements Parcelable, CommentsAdapter.CommentAdapterItem, CircleAdapter.PostAdapterItem {

    private int id;

    private String video_url;

    private String video_image;

    private String header_image;

    private String status;

    private String content;

    private String title;

    private String slug;

    private boolean fans_only;

    private boolean have_i_liked;

    private boolean blocked_content;

    private CirclePostStats stats;

    private WrapperModel owner;

    private CreatedAt created_at;

    private float reward_value;

    /**
     * The only collection field; after a Parcel round trip it is never null, while an object built
     * with the no-argument constructor keeps it null until setAttachments is called.
     */
    private List<CircleAttachment> attachments;

    public CirclePost() {

    }

    public CirclePost(Parcel in) {
        id = in.readInt();
        video_url = in.readString();
        video_image = in.readString();
        header_image = in.readString();
        status = in.readString();
        content = in.readString();
        title = in.readString();
        slug = in.readString();
        // Each boolean was boxed by writeValue on the way out, so the Boolean cast and unboxing
        // here never sees null.
        fans_only = (Boolean) in.readValue(Boolean.class.getClassLoader());
        have_i_liked = (Boolean) in.readValue(Boolean.class.getClassLoader());
        blocked_content = (Boolean) in.readValue(Boolean.class.getClassLoader());
        stats = in.readParcelable(CirclePostStats.class.getClassLoader());
        // owner, stats and created_at come back as null if they were null when written.
        owner = in.readParcelable(WrapperModel.class.getClassLoader());
        created_at = in.readParcelable(CreatedAt.class.getClassLoader());
        reward_value = in.readFloat();
        // readTypedList fills the list it is given rather than returning one, so a list must exist
        // first; each element is built through CircleAttachment.CREATOR.
        attachments = new ArrayList<CircleAttachment>();
        in.readTypedList(attachments, CircleAttachment.CREATOR);

    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(video_url);
        dest.writeString(video_image);
        dest.writeString(header_image);
        dest.writeString(status);
        dest.writeString(content);
        dest.writeString(title);
        dest.writeString(slug);
        dest.writeValue(fans_only);
        dest.writeValue(have_i_liked);
        dest.writeValue(blocked_content);
        dest.writeParcelable(stats, flags);
        dest.writeParcelable(owner, flags);
        dest.writeParcelable(created_at, flags);
        dest.writeFloat(reward_value);
        // writeTypedList stores the list size and then each element's own parcel data, which
        // readTypedList in the constructor expects in this last position.
        dest.writeTypedList(attachments);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CirclePost> CREATOR = new Creator<CirclePost>() {
        public CirclePost createFromParcel(Parcel source) {
            return new CirclePost(source);
        }

        public CirclePost[] newArray(int size) {
            return new CirclePost[size];
        }
    };


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public boolean isFans_only() {
        return fans_only;
    }

    public void setFans_only(boolean fans_only) {
        this.fans_only = fans_only;
    }

    public boolean isHave_i_liked() {
        return have_i_liked;
    }

    public void setHave_i_liked(boolean have_i_liked) {
        this.have_i_liked = have_i_liked;
    }

    public CirclePostStats getStats() {
        return stats;
    }

    public void setStats(CirclePostStats stats) {
        this.stats = stats;
    }

    public WrapperModel getOwner() {
        return owner;
    }

    public void setOwner(WrapperModel owner) {
        this.owner = owner;
    }

    public String getHeader_image() {
        return header_image;
    }

    public void setHeader_image(String header_image) {
        this.header_image = header_image;
    }

    public CreatedAt getCreated_at() {
        return created_at;
    }

    public void setCreated_at(CreatedAt created_at) {
        this.created_at = created_at;
    }

    public boolean isBlocked_content() {
        return blocked_content;
    }

    public void setBlocked_content(boolean blocked_content) {
        this.blocked_content = blocked_content;
    }

    public float getReward_value() {
        return reward_value;
    }

    public void setReward_value(float reward_value) {
        this.reward_value = reward_value;
    }

    // Extracts the video id from the video URL, or returns an empty string if none is found.
    public String getVideoId() {
        String pattern = "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|watch\\?v%3D|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*";

        // Same pattern as in ArtistCircle but compiled with CASE_INSENSITIVE, so fragments such as
        // Watch?V= also match; for a URL ending in embed/xyz?rel=0 the result is xyz, cut at the
        // '?'.
        Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(getVideo_url());

        // Only the earliest match counts, so a URL with two recognised fragments yields the id
        // after the first one.
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    public List<CircleAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<CircleAttachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * Null marks that this comments-list item is a post, not a comment; PostComment returns itself
     * here instead.
     */
    @Override
    public PostComment getComment() {
        return null;
    }

    /**
     * Returning this lets list code reach the post through the same interface as the placeholder
     * items, which return null.
     */
    @Override
    public CirclePost getPost() {
        return this;
    }
}
