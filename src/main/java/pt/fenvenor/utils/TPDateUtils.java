package pt.fenvenor.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting helpers.
 */
public class TPDateUtils
{
	/**
	 * Formats the date with a SimpleDateFormat pattern in the device's locale and time zone, e.g.
	 * "MMM dd" gives "Mar 05".
	 */
	public static String dateToString(Date date, String pattern)
	{
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * Time from the date to now in words, at minute resolution, e.g. "2 days ago".
	 */
	public static String getTimepassed(Context context, Date date)
	{
		return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
	}
}
