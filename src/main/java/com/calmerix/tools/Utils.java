package com.calmerix.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.calmerix.database.Image;
import com.calmerix.database.circles.CreatedAt;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import pt.fenvenor.utils.TPFileUtils;
import pt.fenvenor.utils.TPTimeUtils;

/**
 * App-wide helpers: screen density and images, popup sizing, hashing, the weekly countdown and
 * time texts.
 */
public class Utils {

    /**
     * Lowercase hex MD5 of the UTF-8 text, e.g. the user id hash used in realtime database paths.
     */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * dp to whole pixels for the device's density, rounded: 25dp is 38px at density 1.5.
     */
    public static int convertDpToPixel(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The image size the API is asked for: "@hdpi" from density 1.5 up, "@mdpi" below.
     */
    public static String getMyDensity(Context context) {
        return isHighDensity(context) ? "@hdpi" : "@mdpi";
    }

    /**
     * The image's URL for this screen's density (see getMyDensity), or the other size when that
     * one is missing. Null for a null image.
     */
    public static String getMyImage(Context context, Image image) {
        if (image == null)
            return null;
        boolean high = isHighDensity(context);
        String url = high ? image.getHdpi() : image.getMdpi();
        return url != null ? url : (high ? image.getMdpi() : image.getHdpi());
    }

    private static boolean isHighDensity(Context context) {
        return context.getResources().getDisplayMetrics().density >= 1.5f;
    }

    /**
     * Width of the widest row of the adapter, measured unconstrained, to size a popup list.
     */
    public static int measureContentWidth(Context context, ListAdapter adapter) {
        FrameLayout parent = new FrameLayout(context);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int maxWidth = 0;
        int viewType = -1;
        View row = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A row view is reused only for rows of the same type.
            if (adapter.getItemViewType(i) != viewType) {
                viewType = adapter.getItemViewType(i);
                row = null;
            }
            row = adapter.getView(i, row, parent);
            row.measure(unspecified, unspecified);
            maxWidth = Math.max(maxWidth, row.getMeasuredWidth());
        }
        return maxWidth;
    }

    public static String getPath(Context context, Uri uri) {
        return TPFileUtils.getPath(context, uri);
    }

    public static String milliSecondsToTimer(long milliseconds) {
        return TPTimeUtils.milliSecondsToTimer(milliseconds);
    }

    /**
     * Opens the URL in whatever app views it (the browser for web links).
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * How long ago a song was approved, e.g. "3 days ago". The API gives "yyyy-MM-dd HH:mm:ss" in
     * UTC, possibly with fractional seconds, which are dropped. Empty text when missing or
     * unreadable.
     */
    public static String getApprovedAtTime(Context context, CreatedAt approvedAt) {
        if (approvedAt == null || TextUtils.isEmpty(approvedAt.getDate()))
            return "";
        try {
            long time = DateTime.parse(approvedAt.getDate().split("\\.")[0], DateTimeFormat.forPattern("YYYY-MM-dd HH:mm:ss").withZoneUTC()).getMillis();
            return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /*
     * Countdown to the end of the weekly ranking, next Monday 00:00 UTC. Days is a plain number;
     * hours, minutes and seconds are the two-digit remainders, e.g. "3", "07", "05", "09".
     */
    public static String getFinalWeekDays() {
        return String.valueOf(getFinalWeekMillis() / DateUtils.DAY_IN_MILLIS);
    }

    public static String getFinalWeekHours() {
        return twoDigits(getFinalWeekMillis() / DateUtils.HOUR_IN_MILLIS % 24);
    }

    public static String getFinalWeekMinutes() {
        return twoDigits(getFinalWeekMillis() / DateUtils.MINUTE_IN_MILLIS % 60);
    }

    public static String getFinalWeekSeconds() {
        return twoDigits(getFinalWeekMillis() / DateUtils.SECOND_IN_MILLIS % 60);
    }

    private static String twoDigits(long value) {
        return String.format(Locale.US, "%02d", value);
    }

    private static long getFinalWeekMillis() {
        Calendar end = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        end.set(Calendar.HOUR_OF_DAY, 0);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        // On a Monday the week ends at the next Monday, seven days on.
        int days = (Calendar.MONDAY - end.get(Calendar.DAY_OF_WEEK) + 7) % 7;
        end.add(Calendar.DAY_OF_MONTH, days == 0 ? 7 : days);
        return end.getTimeInMillis() - System.currentTimeMillis();
    }
}
