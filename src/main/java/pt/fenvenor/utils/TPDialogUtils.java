package pt.fenvenor.utils;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Simple dialogs.
 */
public class TPDialogUtils
{
	/**
	 * Shows a title and message with one OK button that dismisses it. Nothing is shown once the
	 * activity is finishing.
	 */
	public static void showAlert(Activity activity, String title, String message)
	{
		if (activity.isFinishing())
			return;
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
