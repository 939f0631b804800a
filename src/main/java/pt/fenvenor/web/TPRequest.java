/*
 * Fetches a web resource for the cached request types and keeps the last response body in a file
 * in the app cache directory, named by the SHA-1 hex of the URL plus an extra segment. makeRequest
 * stores its arguments in static fields and derives the file name. When a network is active it
 * sends the request through makeWebRequest; otherwise it replays the cached file through the
 * caller's handler. All state is static, so each call overwrites what the previous one left, and
 * the asynchronous handlers read these fields whenever they run.
 */
package pt.fenvenor.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;

public class TPRequest {

	/**
	 * Handed straight to AsyncHttpClient.setTimeout in makeWebRequest.
	 */
	private static final int CONNECTION_TIMEOUT = 5;
	protected static final int CONNECTION_ERROR_NETWORK = 2;

	/**
	 * Set by makeRequest and read by the helpers and the anonymous handlers, so a later call
	 * replaces them for everyone.
	 */
	private static Context context;
	private static String url, urlFeed;
	private static String fileName;
	private static File file;
	private static RequestParams params;
	/**
	 * Holds the last body read from the cache or received from the network. After an error it
	 * holds a marker such as "Catch onFailure" or an exception message. makeRequest returns this
	 * value.
	 */
	private static String responseData = null;
	private static AsyncHttpClient clientHttp;

	/**
	 * Status and headers of the last successful network response. The offline path passes them to
	 * the callback along with the cached bytes, so before any success in the process they are 0
	 * and null.
	 */
	private static int statusCode;
	private static Header[] headers;
	private static byte[] responseByte;

	/**
	 * Returns "Error creating file." without calling callback when hashing fails or there is no
	 * cache directory. Otherwise it returns responseData as it stands when the method ends. The
	 * network request finishes later, so on the online path this is the value left by an earlier
	 * call.
	 */
	public static String makeRequest(String requestUrl, String urlExtra,
			int requestType, RequestParams requestParams, Context requestContext,
			final AsyncHttpResponseHandler callback) {

		context = requestContext;
		url = requestUrl;
		urlFeed = requestUrl + "/" + urlExtra;

		// A null params becomes an empty set. The requester passes null here whenever its pair
		// list is empty.
		if (requestParams == null) {
			params = new RequestParams();
		} else {
			params = requestParams;
		}

		try {
			// Must run after urlFeed is set, because SHA1 hashes it. getFileFromCache then needs
			// fileName.
			fileName = SHA1();
		} catch (NoSuchAlgorithmException e) {
			return "Error creating file.";
		} catch (UnsupportedEncodingException e1) {
			return "Error creating file.";
		}

		file = getFileFromCache();

		if (file == null) {
			return "Error creating file.";
		}else{
			// Passing false suppresses the toast, so the empty message is never shown.
			if (checkInternetConnectionToast(context, false, "") == true) {
				makeWebRequest(callback, requestType);
			} else {
				// Offline, the cached body is the answer. A missing or unreadable file leaves
				// responseData null, which leads to onFailure with status -1.
				contentFromFile();
				if (callback != null) {
					if (responseData != null) {

						// The cached text is re-encoded with the platform default charset.
						callback.onSuccess(statusCode, headers,
								responseData.getBytes());

					} else {
						callback.onFailure(-1, null, "No information on cache files".getBytes(), null);
					}
				}

			}

			return responseData;
		}
	}

	/**
	 * Reads the whole cache file line by line and appends "\n" after each line, so a file holding
	 * "a\nb" yields "a\nb\n". Any exception, including a missing file, sets responseData to null.
	 * Closing the DataInputStream also closes the stream it wraps.
	 */
	private static String contentFromFile() {
		try {
			// Reset first so that a failure to open the file reports null rather than the previous
			// body.
			responseData = null;
			FileInputStream fstream = new FileInputStream(file);
			DataInputStream in = new DataInputStream(fstream);
			try {
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;

			responseData = "";

			while ((strLine = br.readLine()) != null) {
				responseData = responseData + strLine + "\n";

			}
			} finally {
				in.close();
			}

		} catch (Exception e) {

			responseData = null;
			System.err.println("Error: " + e.getMessage());
		}
		return responseData;
	}

	/**
	 * Builds a new client on each call and dispatches on requestType. The value 1 sends a GET and
	 * 3 sends a POST, matching the requester's GET_CACHE and POST_CACHE values; any other value
	 * sends nothing. Returns responseData immediately, before the handlers run.
	 */
	private static String makeWebRequest(
			final AsyncHttpResponseHandler callback, int requestType) {

		clientHttp = new AsyncHttpClient();
		clientHttp.setTimeout(CONNECTION_TIMEOUT);
		// Captured in a final local so the handler writes to this call's file even if a later
		// makeRequest replaces the static field.
		final File cacheFile = file;

		switch (requestType) {
		case 1:
			clientHttp.get(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int getStatusCode, Header[] getHeaders,
						byte[] getResponseByte) {
					// called when response HTTP status is "200 OK"
					try {
						// Decoded with the platform default charset. This string, not the raw
						// bytes, is what gets written to the cache.
						String response = new String(getResponseByte);
						
						// The caller is notified before the cache write. A write failure therefore
						// cannot undo the delivered success; it only sets responseData to the
						// exception message.
						callback.onSuccess(getStatusCode, getHeaders,
								getResponseByte);
						
						responseData = response;
						statusCode = getStatusCode;
						headers = getHeaders;
						responseByte = getResponseByte;
						

						// FileWriter opened without the append flag replaces the previously cached
						// body.
						BufferedWriter writer = new BufferedWriter(
								new FileWriter(cacheFile));
						try {
							writer.write(responseData);
						} finally {
							writer.close();
						}

					} catch (Exception ex) {
						responseData = ex.getMessage();
						ex.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable e) {
					// The cache file is left untouched, so a later offline call still returns the
					// last good body.
					responseData = "Catch onFailure";

					callback.onFailure(statusCode, headers, errorResponse, e);

				}
			});

			break;

		case 3:
			clientHttp.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int getStatusCode, Header[] getHeaders,
						byte[] getResponseByte) {
					// called when response HTTP status is "200 OK"
					try {
						// Same handling as the GET branch: notify the caller, record the response,
						// then overwrite the cache file.
						String response = new String(getResponseByte);
						
						callback.onSuccess(getStatusCode, getHeaders,
								getResponseByte);
						
						responseData = response;
						statusCode = getStatusCode;
						headers = getHeaders;
						responseByte = getResponseByte;
						

						BufferedWriter writer = new BufferedWriter(
								new FileWriter(cacheFile));
						try {
							writer.write(responseData);
						} finally {
							writer.close();
						}

					} catch (Exception ex) {
						responseData = ex.getMessage();
						ex.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable e) {
					
					responseData = "Catch onFailure";

					callback.onFailure(statusCode, headers, errorResponse, e);

				}
			});

			break;
		}

		return responseData;

	}

	private static File getFileFromCache() {
		// Returns null, which stops makeRequest, if the app cache directory is unavailable; the file
		// itself lives in the app cache directory.
		if (context.getCacheDir() != null) {
			return new File(context.getCacheDir(), fileName);
		}

		return null;
	}

	/**
	 * Turns each byte into two lowercase hex digits, high nibble first; the do-while runs exactly
	 * twice per byte. For example, 0xA3 gives high nibble 10 ('a') and low nibble 3, producing
	 * "a3". A 20-byte SHA-1 digest therefore becomes 40 characters.
	 */
	private static String convertToHex(byte[] data) {
		StringBuilder buf = new StringBuilder();
		for (byte b : data) {
			// The mask after the unsigned shift drops the sign-extension bits, so negative bytes
			// still give a value from 0 to 15.
			int halfbyte = (b >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte)
						: (char) ('a' + (halfbyte - 10)));
				halfbyte = b & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}

	private static String SHA1() throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		// ISO-8859-1 encodes each mappable char as one byte, so urlFeed.length() matches the byte
		// count. Request params are not hashed, so the same URL and extra segment always share one
		// file, for GET and POST alike.
		md.update(urlFeed.getBytes("iso-8859-1"), 0, urlFeed.length());
		byte[] sha1hash = md.digest();
		return convertToHex(sha1hash);
	}

	/* Checks if external storage is available for read and write */
	private static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/* Checks if external storage is available to at least read */
	private static boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false when there is no active network, or it is not connected, or it is not
	 * available; otherwise returns true. The message is shown as a long toast only when showToast
	 * is true.
	 */
	public static boolean checkInternetConnectionToast(Context ctx,
			boolean showToast, String message) {
		boolean isLoggedIn = true;
		ConnectivityManager conMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

		if (activeNetwork == null) {
			isLoggedIn = false;
			if (showToast) {
				Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
			}

		} else if (!activeNetwork.isConnected()) {
			isLoggedIn = false;
			if (showToast) {
				Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
			}

		} else if (!activeNetwork.isAvailable()) {
			isLoggedIn = false;
			if (showToast) {
				Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
			}

		}

		return isLoggedIn;

	}

}
