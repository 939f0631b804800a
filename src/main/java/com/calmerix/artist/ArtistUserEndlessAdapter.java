/*
 * Loads further pages of users into a list through the cwac EndlessAdapter. When the pending row
 * appears, cacheInBackground fetches the next page synchronously from the API endpoint, and
 * appendCachedData adds the parsed users to the ArtistUserListAdapter that sits inside an
 * AnimationAdapter. res carries the parsed page from the fetch to the append step, and
 * CURRENT_PAGE advances after each successful response. Loading continues only while a page
 * returns at least one user; a failure, a body that cannot be parsed or an empty page stops it.
 */
package com.calmerix.artist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.User;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.tools.Utils;

import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONObject;

public class ArtistUserEndlessAdapter extends EndlessAdapter  {
	private Context mContext;
	/**
	 * The constructor sets this to 2, so the first request asks for page 2. It grows by one on
	 * every successful response, empty ones included.
	 */
	private int CURRENT_PAGE = 0;
	private ListView parentView;
	private boolean hasMoretoLoad = true;
	private SyncHttpClient _clientHttp;
	/**
	 * Holds the last parsed page as a one-element array with a User[], or null after a failure.
	 */
	private Object[] res;
	private static int CONNECTION_TIMEOUT = 30;
	public static final int PAGINATION_LIMIT = 10;
	private String mEndpointPrefix;


	public ArtistUserEndlessAdapter(Context ctxt, BaseAdapter custAdapter, String endpointPrefix) {
		super(custAdapter);
		mContext = ctxt;
		// A synchronous client, so the whole request finishes on the background thread that calls
		// cacheInBackground.
		_clientHttp = new SyncHttpClient(false, 80, 443);
		// 30 seconds is converted to 30000 ms.
		_clientHttp.setTimeout((int) TimeUnit.SECONDS.toMillis(CONNECTION_TIMEOUT));
		mEndpointPrefix = endpointPrefix;
		CURRENT_PAGE = 2;
	}

	@Override
	public User getItem(int position) {
		// Requires the wrapped adapter to be an AnimationAdapter decorating an
		// ArtistUserListAdapter; appendCachedData relies on the same chain.
		AnimationAdapter adapter = (AnimationAdapter) getWrappedAdapter();
		ArtistUserListAdapter adapterUser = (ArtistUserListAdapter) adapter
				.getDecoratedBaseAdapter();
		return adapterUser.getItem(position);
	}

	@Override
	protected View getPendingView(ViewGroup parent) {
		View row = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.discovery_loading, parent, false);
		
		parentView = ((ListView) parent);
		
		ImageView loadingImage = (ImageView) row
				.findViewById(R.id.loading_image);
		Animation anim = AnimationUtils.loadAnimation(mContext,
				R.anim.rotation);
		
		// The loading image keeps rotating for as long as the pending row is shown.
		anim.setRepeatCount(Animation.INFINITE);
		loadingImage.startAnimation(anim);
		return row;
	}

	@Override
	protected boolean cacheInBackground() throws Exception {
		RequestParams params = new RequestParams();
		params.put("access_token", CalmerixApplication.getCalmerixCredentials()
				.getAccessToken());
		// Asks for PAGINATION_LIMIT users per page, at the current page number.
		params.put("per_page", PAGINATION_LIMIT);
		params.put("page", CURRENT_PAGE);
		params.put("fields", "images,game_status,am_i_following,followers,following");
		params.put("image_size", Utils.getMyDensity(mContext));
		params.put("lang", mContext.getString(R.string.lang));
		// The endpoint prefix is placed into the CALMERIX_API format string.
		String url = String.format(AppWebServiceRequester.CALMERIX_API, mEndpointPrefix);
		// the client is synchronous, so the handler has run before hasMoretoLoad is returned
		_clientHttp.get(url,
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseByte) {
						// Starts false and becomes true again only when a non-empty User array is
						// parsed.
						hasMoretoLoad = false;
						CURRENT_PAGE = CURRENT_PAGE + 1;
						if (responseByte != null) {
							String response = new String(responseByte); 
							Gson gson = new Gson();

							res = null;

							try {
								// If parsing fails, res stays a one-element array holding null,
								// which appendCachedData skips.
								res = new Object[1];
								JSONObject jsonResponse = new JSONObject(response);
								String dados = jsonResponse.getJSONArray("data").toString();
								

								res[0] = gson.fromJson(dados, User[].class);
								
							} catch (Exception e) {
								e.printStackTrace();
								hasMoretoLoad = false;
							}
							if (response != null) {

								if (res.length > 0) {

									for (int i1 = 0; i1 < res.length; i1++) {

										User[] users = (User[]) res[i1];
										// A null or empty array leaves hasMoretoLoad false, which
										// ends paging.
										if (users != null && users.length > 0) {
											hasMoretoLoad = true;
										}
									}
								}

							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						// Clearing res means appendCachedData adds nothing for a failed request.
						hasMoretoLoad = false;
						res = null;
						if (errorResponse != null && errorResponse.length > 0) {
							String errorR = new String(errorResponse);
						}
					}
				});

		return hasMoretoLoad;
	}

	@Override
	protected void appendCachedData() {


		// Both checks are needed: res is null after a failure and res[0] is null after a parse
		// error.
		if (res != null && res[0] != null) {
			

			User[] userArray = (User[]) res[0];

			for (int j = 0; j < userArray.length; j++) {

				AnimationAdapter adapter = (AnimationAdapter) getWrappedAdapter();
				ArtistUserListAdapter adapterUsers = (ArtistUserListAdapter) adapter
				.getDecoratedBaseAdapter();
				adapterUsers.add(userArray[j]);

			}

		}

	}

}
