package pt.fenvenor.utils;

import android.content.Context;

import pt.fenvenor.web.TPRequest;

/**
 * Network state helpers.
 */
public class TPNetworkUtils
{
	/**
	 * True when a network is connected; otherwise false, after toasting message if showToast.
	 */
	public static boolean checkInternetConnectionToast(Context context, boolean showToast, String message)
	{
		return TPRequest.checkInternetConnectionToast(context, showToast, message);
	}
}
