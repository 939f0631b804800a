package pt.fenvenor.utils;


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
}
