package pt.fenvenor.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File helpers.
 */
public class TPFileUtils
{
	/**
	 * The file system path of a file: or content: uri (the media store's data column), or null
	 * when it has none.
	 */
	public static String getPath(Context context, Uri uri)
	{
		if (uri == null)
			return null;
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		Cursor cursor = null;
		try
		{
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst())
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
		}
		catch (Exception e)
		{
			// Unknown providers and uris without a data column have no path.
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
}
