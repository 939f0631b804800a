package pt.fenvenor.utils;

import java.util.Locale;

/**
 * Time formatting helpers.
 */
public class TPTimeUtils
{
	/**
	 * Formats a duration in milliseconds as a player timer: "m:ss", or "h:mm:ss" from one hour,
	 * e.g. 75000 gives "1:15".
	 */
	public static String milliSecondsToTimer(long milliseconds)
	{
		long totalSeconds = milliseconds / 1000;
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds % 3600) / 60;
		long seconds = totalSeconds % 60;
		if (hours > 0)
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		return String.format(Locale.US, "%d:%02d", minutes, seconds);
	}
}
