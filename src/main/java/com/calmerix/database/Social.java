package com.calmerix.database;

import android.content.Context;
import android.text.format.DateUtils;

import com.calmerix.feed.FeedArtist;
import com.calmerix.feed.FeedBlog;
import com.calmerix.feed.FeedChallenge;
import com.calmerix.feed.FeedItem;
import com.calmerix.feed.FeedMainUser;
import com.calmerix.feed.FeedMore;
import com.calmerix.feed.FeedPlaylist;
import com.calmerix.feed.FeedSecondaryUser;
import com.calmerix.feed.FeedSong;
import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One grouped entry of the activity feed: a verb done by one or more actors on one or more
 * objects (songs, playlists, artists, badges, blog posts), which demux turns into feed rows.
 */
public class Social {

    @SerializedName("verb")
    private String verb;

    @SerializedName("activity_count")
    private int activityCount;

    @SerializedName("actor_count")
    private int actorCount;

    // The grouped activities, each with "actor_model", "object_model", "value" and "time" (epoch
    // seconds). Kept as JSON, because the rows parse their own parts; set after Gson has run.
    private transient JSONArray activities;

    public void setActivities(JSONArray activities) {
        this.activities = activities;
    }

    /**
     * Appends this entry's rows to items and returns items: the first actor's row, a row per
     * other actor (values summed per actor), then a row per distinct object. Other actors and
     * objects beyond FeedMore.MAX_SHOW each fold into a "more" row.
     */
    public ArrayList<FeedItem> demux(Context context, ArrayList<FeedItem> items) throws JSONException {
        if (activities == null || activities.length() == 0)
            return items;
        JSONObject first = activities.getJSONObject(0);
        String firstActorId = first.getJSONObject("actor_model").optString("id");
        FeedMainUser main = new FeedMainUser(first.getJSONObject("actor_model"));
        main.setTime(timeText(first));
        int mainValue = 0;
        ArrayList<FeedItem> others = new ArrayList<FeedItem>();
        ArrayList<FeedItem> objects = new ArrayList<FeedItem>();
        ArrayList<String> objectIds = new ArrayList<String>();

        for (int i = 0; i < activities.length(); i++) {
            JSONObject activity = activities.getJSONObject(i);
            JSONObject actor = activity.getJSONObject("actor_model");
            int value = activity.optInt("value");
            if (actor.optString("id").equals(firstActorId)) {
                mainValue += value;
            } else {
                // Secondary users are equal by name, so one actor's activities share a row.
                FeedSecondaryUser other = new FeedSecondaryUser(actor);
                int at = others.indexOf(other);
                if (at >= 0) {
                    other = (FeedSecondaryUser) others.get(at);
                } else {
                    other.setVerb(verb);
                    other.setTime(timeText(activity));
                    others.add(other);
                }
                other.setSum(other.getSum() + value);
            }

            JSONObject object = activity.optJSONObject("object_model");
            if (object != null && !objectIds.contains(object.optString("id"))) {
                objectIds.add(object.optString("id"));
                FeedItem row = objectRow(object);
                if (row != null)
                    objects.add(row);
            }
        }

        main.setVerb(verb);
        main.setValue(mainValue);
        main.setActivityCount(activityCount);
        main.setActorCount(actorCount);
        for (FeedItem item : others) {
            FeedSecondaryUser other = (FeedSecondaryUser) item;
            if ("sell".equals(verb))
                other.setText(FeedSecondaryUser.getSellingWord(context, other.getName(), other.getSum()));
            else if ("invest".equals(verb))
                other.setText(FeedSecondaryUser.getInvestingWord(context, other.getName(), other.getSum()));
            else
                other.setText(other.getName());
        }

        items.add(main);
        addFolded(items, others);
        addFolded(items, objects);
        return items;
    }

    /**
     * The row showing what the verb was done on; null for a verb without one.
     */
    private FeedItem objectRow(JSONObject object) {
        switch (verb) {
            case "sell":
            case "invest":
            case "song_shared":
                return new FeedSong(object.toString());
            case "follow":
            case "create":
                return new FeedPlaylist(object.toString());
            case "artist_shared":
                return new FeedArtist(object.toString());
            case "challenge_complete":
                return new FeedChallenge(object);
            case "blog_post":
                return new FeedBlog(object);
            default:
                return null;
        }
    }

    /**
     * The activity's time relative to now, e.g. "5 minutes ago"; "" without a time.
     */
    private static String timeText(JSONObject activity) {
        long seconds = activity.optLong("time");
        if (seconds == 0)
            return "";
        return DateUtils.getRelativeTimeSpanString(seconds * 1000, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * Adds the first FeedMore.MAX_SHOW rows, then one FeedMore holding the rest, if any.
     */
    private static void addFolded(ArrayList<FeedItem> items, ArrayList<FeedItem> rows) {
        for (int i = 0; i < rows.size() && i < FeedMore.MAX_SHOW; i++)
            items.add(rows.get(i));
        if (rows.size() > FeedMore.MAX_SHOW)
            items.add(new FeedMore(new ArrayList<FeedItem>(rows.subList(FeedMore.MAX_SHOW, rows.size()))));
    }
}
