/*
 * Starts HTTP requests with android-async-http and turns their raw outcomes into
 * TPWebServiceCallback calls. Each start method builds a new client in a shared static field,
 * fills RequestParams from the given pairs, sends the request and returns that client. The cached
 * request types are handed to TPRequest, which sends with its own client or answers from its cache
 * file. Success reaches the callback as a decoded string. Failure reaches it as code 1 with the
 * error body, or code 2 with a fixed message when there is no body.
 */
package pt.fenvenor.web;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

public class TPWebServiceRequester {

	private final static String TAG = "WebServiceRequester";

	/**
	 * Seconds, converted to milliseconds at each client setup, so 30 becomes 30000. The field is
	 * public and non-final, so a change affects every client built afterwards.
	 */
	public static int CONNECTION_TIMEOUT = 30;

	/**
	 * Request types for startRequest and startSecureRequest. Values 1 and 3 equal the literals
	 * TPRequest switches on. PUT and DELETE fall to the default branch and send nothing.
	 */
	public static final int WEB_SERVICE_REQUEST_GET = 0;
	public static final int WEB_SERVICE_REQUEST_GET_CACHE = 1;
	public static final int WEB_SERVICE_REQUEST_POST = 2;
	public static final int WEB_SERVICE_REQUEST_POST_CACHE = 3;
	public static final int WEB_SERVICE_REQUEST_PUT = 4;
	public static final int WEB_SERVICE_REQUEST_DELETE = 5;

	/**
	 * Codes 1 and 2 equal the literals the handlers pass to onFailure. Code 3 is used for file
	 * errors in startFileRequest.
	 */
	public static int CONNECTION_ERROR_PARSING = 1;
	public static int CONNECTION_ERROR_NETWORK = 2;
	public static int CONNECTION_NOT_FOUND = 3;

	/**
	 * Replaced by every start method, so it only ever holds the latest client. The cached request
	 * types do not send through it.
	 */
	private static AsyncHttpClient _clientHttp;

	/**
	 * Sends a multipart POST of the pairs plus an optional file under the field name fileName. Its
	 * success and failure handlers accept a null callback.
	 */
	@SafeVarargs
	public static AsyncHttpClient startFileRequest(Context mContext,
			String url, final TPWebServiceCallback callback, File file,
			String fileName, Pair<String, String>... args) {

		_clientHttp = new AsyncHttpClient();
		// TimeUnit converts the seconds setting to the milliseconds setTimeout takes.
		_clientHttp.setTimeout((int) TimeUnit.SECONDS
				.toMillis(CONNECTION_TIMEOUT));

		RequestParams params = new RequestParams();
		if (args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				// Pairs whose value is null or empty are left out entirely; for example, ("id","")
				// is dropped.
				if (!TextUtils.isEmpty(args[i].second)) {
					params.put(args[i].first, args[i].second);
				}

			}
		}

		if (file != null) {
			try {
				Uri selectedUri = Uri.fromFile(file);
				// The MIME type comes from the file extension, e.g. "a.jpg" gives "jpg" and then
				// "image/jpeg". An unknown extension gives null, which is passed on as is.
				String fileExtension = MimeTypeMap
						.getFileExtensionFromUrl(selectedUri.toString());
				String mimeType = MimeTypeMap.getSingleton()
						.getMimeTypeFromExtension(fileExtension);
				// The open stream is handed to RequestParams and read when the body is sent.
				InputStream inputstream = new FileInputStream(file);
				params.put(fileName, inputstream, file.getName(), mimeType);
			} catch (Exception ex) {
				Log.e(TAG, "File Error: " + ex.getMessage());
				// On a file error no request is sent; the caller gets code 3 and the unused
				// client.
				if (callback != null) {
					callback.onFailure(CONNECTION_NOT_FOUND,
							"File Error: " + ex.getMessage());
				}
				return _clientHttp;
			}
		}

		_clientHttp.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int getStatusCode, Header[] getHeaders,
					byte[] getResponseByte) {
				// A null body is treated as empty, so callers receive "" rather than an exception.
				if (getResponseByte == null) {
					getResponseByte = new byte[0];
				}
				String responsePost = new String(getResponseByte);

				Log.d(TAG, "responsePost startFileRequest: " + responsePost);

				if (callback != null) {
					callback.onSucess(responsePost);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				if (callback == null) {
					return;
				}
				// An error body, such as a server error page, becomes the message with code 1.
				// Without one, the failure is reported as a network problem.
				if (errorResponse != null && errorResponse.length > 0) {
					String response = new String(errorResponse);
					callback.onFailure(1, response);
				} else {
					callback.onFailure(2,
							"No network available.");
				}
			}

			// Scales bytesWritten/totalSize to a percentage, so 512 of 2048 gives 0.25 and then
			// 25.0. With totalSize 0, the float division yields NaN or Infinity instead of
			// throwing. callback is called here with no check, so it must be non-null whenever
			// progress is reported.
			public void onProgress(int bytesWritten, int totalSize) {
				float percent = (float) bytesWritten / (float) totalSize;
				Log.d(TAG, "onProgress: " + percent);
				callback.onProgress(percent * 100);
			}
		});

		return _clientHttp;
	}

	/**
	 * Start a web request to connect with a webservice service, checking the
	 * host name of the server certificate
	 * 
	 * @param url
	 *            The url used for the web request.
	 * @param extraParameter
	 *            Appended to the url to name the cache file used by the
	 *            cached request types.
	 * @param type
	 *            The type of web request made.
	 * 
	 *            WEB_SERVICE_REQUEST_GET
	 *            ----------------------> AsyncHttpClient
	 * 
	 *            WEB_SERVICE_REQUEST_POST
	 *            ----------------------> AsyncHttpClient
	 * 
	 *            WEB_SERVICE_REQUEST_GET_CACHE
	 *            ----------------------> TPRequest.class
	 * 
	 *            WEB_SERVICE_REQUEST_POST_CACHE
	 *            ----------------------> TPRequest.class
	 * @param callback
	 *            The handler interface will be used to process what in the
	 *            request to do successful or unsuccessful
	 * @return The AsyncHttpClient request
	 */
	public static AsyncHttpClient startSecureRequest(Context mContext,
			String url, String extraParameter, int type,
			List<NameValuePair> nameValuePairs,
			final TPWebServiceCallback callback) {

		// The arguments leave the no-HTTP-response workaround off and use port 80 for HTTP and
		// port 443 for HTTPS.
		_clientHttp = new AsyncHttpClient(false, 80, 443);

		// The verifier goes on the client's socket factory and is also set as the default for
		// every HttpsURLConnection in the process, so it stays in effect after this request.
		HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
		
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
        sf.setHostnameVerifier((X509HostnameVerifier)hostnameVerifier);
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
        _clientHttp.setSSLSocketFactory(sf);

		// Configured after the socket factory; the order does not matter, since both apply only
		// when the request is sent.
		_clientHttp.setTimeout((int) TimeUnit.SECONDS
				.toMillis(CONNECTION_TIMEOUT));

		// An empty list yields null params, which get and post accept and which TPRequest replaces
		// with an empty set. A null list throws at size().
		RequestParams params = new RequestParams();
		if (nameValuePairs.size() > 0) {
			for (int i = 0; i < nameValuePairs.size(); i++) {
				params.put(nameValuePairs.get(i).getName(),
						nameValuePairs.get(i).getValue());
			}
		} else {

			params = null;
		}

		// Every handler below calls callback without a null check, so callback must be non-null
		// for any sending type.
		switch (type) {
		case WEB_SERVICE_REQUEST_GET:
			_clientHttp.get(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int getStatusCode, Header[] getHeaders,
						byte[] getResponseByte) {
					// A null body becomes "" instead of failing in the String constructor.
					if (getResponseByte == null) {
						getResponseByte = new byte[0];
					}
					String responseGet = new String(getResponseByte);

					callback.onSucess(responseGet);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable e) {
					// Code 1 carries the server's error body; code 2 covers failures that return
					// no body at all.
					if (errorResponse != null && errorResponse.length > 0) {
						String response = new String(errorResponse);
						callback.onFailure(1, response);
					} else {
						callback.onFailure(2,
								"No network available.");
					}
				}
			});

			break;

		case WEB_SERVICE_REQUEST_GET_CACHE:

			// The cached GET goes through TPRequest, which uses its own client and a cache file
			// keyed by url plus extraParameter. Its String return value is ignored here.
			TPRequest.makeRequest(url, extraParameter, WEB_SERVICE_REQUEST_GET_CACHE,
					params, mContext, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int getStatusCode,
								Header[] getHeaders, byte[] getResponseByte) {
							if (getResponseByte == null) {
								getResponseByte = new byte[0];
							}
							String responseGet = new String(getResponseByte);

							callback.onSucess(responseGet);

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] errorResponse, Throwable e) {
							// An offline call with no usable cache arrives here with the "No
							// information on cache files" bytes, so it surfaces as code 1 with
							// that text.
							if (errorResponse != null && errorResponse.length > 0) {
								String response = new String(errorResponse);
								callback.onFailure(1,
										response);
							} else {
								callback.onFailure(2,
										"No network available.");
							}
						}
					});

			break;

		case WEB_SERVICE_REQUEST_POST:

			// A plain POST sends the pairs as form parameters, or no body parameters when the list
			// was empty.
			_clientHttp.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int getStatusCode, Header[] getHeaders,
						byte[] getResponseByte) {

					if (getResponseByte == null) {
						getResponseByte = new byte[0];
					}
					String responsePost = new String(getResponseByte);

					callback.onSucess(responsePost);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable e) {
					if (errorResponse != null && errorResponse.length > 0) {
						String response = new String(errorResponse);
						callback.onFailure(1, response);
					} else {
						callback.onFailure(2,
								"No network available.");
					}
				}

			});

			break;

		case WEB_SERVICE_REQUEST_POST_CACHE:

			// The cached POST shares its cache file with a cached GET for the same url and
			// extraParameter.
			TPRequest.makeRequest(url, extraParameter,
					WEB_SERVICE_REQUEST_POST_CACHE, params, mContext,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int getStatusCode,
								Header[] getHeaders, byte[] getResponseByte) {

							if (getResponseByte == null) {
								getResponseByte = new byte[0];
							}
							String responsePost = new String(getResponseByte);

							callback.onSucess(responsePost);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] errorResponse, Throwable e) {
							if (errorResponse != null && errorResponse.length > 0) {
								String response = new String(errorResponse);
								callback.onFailure(1,
										response);
							} else {
								callback.onFailure(2,
										"No network available.");
							}
						}

					});
			break;

		// Unknown types, including PUT and DELETE, send nothing and still return the configured
		// client.
		default:
			break;
		}

		// For the cached types this client was configured but never used.
		return _clientHttp;
	}

	/**
	 * Start a web request to connect with a webservice service
	 * 
	 * @param url
	 *            The url used for the web request.
	 * @param extraParameter
	 *            Appended to the url to name the cache file used by the
	 *            cached request types.
	 * @param type
	 *            The type of web request made.
	 * 
	 *            WEB_SERVICE_REQUEST_GET
	 *            ----------------------> AsyncHttpClient
	 * 
	 *            WEB_SERVICE_REQUEST_POST
	 *            ----------------------> AsyncHttpClient
	 * 
	 *            WEB_SERVICE_REQUEST_GET_CACHE
	 *            ----------------------> TPRequest.class
	 * 
	 *            WEB_SERVICE_REQUEST_POST_CACHE
	 *            ----------------------> TPRequest.class
	 * @param callback
	 *            The handler interface will be used to process what in the
	 *            request to do successful or unsuccessful
	 * @return The AsyncHttpClient request
	 */
	public static AsyncHttpClient startRequest(Context mContext, String url,
			String extraParameter, int type,
			List<NameValuePair> nameValuePairs,
			final TPWebServiceCallback callback) {

		// Same setup as startSecureRequest, except that the socket factory and the process-wide
		// hostname verifier are left as they are.
		_clientHttp = new AsyncHttpClient(false, 80, 443);
		_clientHttp.setTimeout((int) TimeUnit.SECONDS
				.toMillis(CONNECTION_TIMEOUT));

		// Same pair handling as the secure variant: an empty list yields null params, and a null
		// list throws.
		RequestParams params = new RequestParams();
		if (nameValuePairs.size() > 0) {
			for (int i = 0; i < nameValuePairs.size(); i++) {
				params.put(nameValuePairs.get(i).getName(),
						nameValuePairs.get(i).getValue());
			}
		} else {
			params = null;
		}
		// callback must be non-null for every sending type, since each handler calls it directly.
		switch (type) {
		case WEB_SERVICE_REQUEST_GET:

			_clientHttp.get(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int getStatusCode, Header[] getHeaders,
						byte[] getResponseByte) {
					if (getResponseByte == null) {
						getResponseByte = new byte[0];
					}
					String responseGet = new String(getResponseByte);

					callback.onSucess(responseGet);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable e) {
					if (errorResponse != null && errorResponse.length > 0) {
						String response = new String(errorResponse);
						callback.onFailure(1, response);
					} else {
						callback.onFailure(2,
								"No network available.");
					}

				}
			});

			break;

		case WEB_SERVICE_REQUEST_GET_CACHE:

			// Handled through TPRequest. Whether an answer comes from the network or the cache
			// file depends on connectivity when the call is made.
			TPRequest.makeRequest(url, extraParameter, WEB_SERVICE_REQUEST_GET_CACHE,
					params, mContext, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int getStatusCode,
								Header[] getHeaders, byte[] getResponseByte) {
							if (getResponseByte == null) {
								getResponseByte = new byte[0];
							}
							String responseGet = new String(getResponseByte);

							callback.onSucess(responseGet);

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] errorResponse, Throwable e) {

							// A cache miss while offline arrives with a non-empty body, so it is
							// reported as code 1, not code 2.
							if (errorResponse != null && errorResponse.length > 0) {
								String response = new String(errorResponse);
								callback.onFailure(1,
										response);
							} else {
								callback.onFailure(2,
										"No network available.");
							}

						}
					});

			break;

		case WEB_SERVICE_REQUEST_POST:

			// The response body is decoded with the platform default charset before it reaches the
			// callback.
			_clientHttp.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int getStatusCode, Header[] getHeaders,
						byte[] getResponseByte) {

					if (getResponseByte == null) {
						getResponseByte = new byte[0];
					}
					String responsePost = new String(getResponseByte);

					callback.onSucess(responsePost);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable e) {
					if (errorResponse != null && errorResponse.length > 0) {
						String response = new String(errorResponse);
						callback.onFailure(1, response);
					} else {
						callback.onFailure(2,
								"No network available.");
					}
				}

			});
			break;

		case WEB_SERVICE_REQUEST_POST_CACHE:

			// The cached POST is routed like the cached GET but sent as a POST when a network is
			// active.
			TPRequest.makeRequest(url, extraParameter,
					WEB_SERVICE_REQUEST_POST_CACHE, params, mContext,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int getStatusCode,
								Header[] getHeaders, byte[] getResponseByte) {

							if (getResponseByte == null) {
								getResponseByte = new byte[0];
							}
							String responsePost = new String(getResponseByte);

							callback.onSucess(responsePost);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] errorResponse, Throwable e) {
							// As with the cached GET, an offline miss is reported as code 1 with
							// the cache message.
							if (errorResponse != null && errorResponse.length > 0) {
								String response = new String(errorResponse);
								callback.onFailure(1,
										response);
							} else {
								callback.onFailure(2,
										"No network available.");
							}
						}

					});
			break;

		// Types without a branch leave the client unused.
		default:
			break;
		}

		// Returns the client built on this call; it has sent nothing for the cached and unknown
		// types.
		return _clientHttp;
	}

}
