/*
 * Loads further pages of leaderboard users into a list as the user scrolls, on top of the cwac
 * EndlessAdapter. At the list's end, EndlessAdapter shows the spinning row from getPendingView and
 * calls cacheInBackground, which fetches the next page over a blocking HTTP request into res. It
 * then calls appendCachedData, which adds those users to the LeaderboardAdapter wrapped inside an
 * AnimationAdapter. The page counter, res and the more-to-load flag are shared between the request
 * callbacks and the return value, so paging stops once a page comes back empty or the request
 * fails.
 */
package com.calmerix.leaderboards;

import android.content.Context;
import android.util.Log;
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
import com.calmerix.database.TopCountry;
import com.calmerix.database.User;
import com.calmerix.tools.Utils;
import com.calmerix.util.TLog;

import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONObject;

public class LeaderboardEndlessAdapter extends EndlessAdapter {

	private LeaderboardAdapter adapter;
	public static final int PAGINATION_LIMIT = 10;
	private User currentUser = null;
	private ListView parentView;
	private Object[] res;
	/**
	 * In seconds; the constructor converts it to 30000 ms for the client timeout.
	 */
	private static int CONNECTION_TIMEOUT = 30;
	private boolean hasMoretoLoad = true;
	private TopCountry topCountry; 
	private int CURRENT_PAGE = 0;

	private Context context;

	private SyncHttpClient _clientHttp;

	boolean isWorld;

	public LeaderboardEndlessAdapter(Context context, BaseAdapter adapter,
			boolean isWorld) {
		super(adapter);
		this.context = context;
		// SyncHttpClient runs the request and its handler on the calling thread, so
		// cacheInBackground sees the callback results before it returns.
		_clientHttp = new SyncHttpClient(false, 80, 443);
		_clientHttp.setTimeout((int) TimeUnit.SECONDS
				.toMillis(CONNECTION_TIMEOUT));
		this.isWorld = isWorld;
		// The first entry of userSet, if there is one, becomes currentUser; a failure here is
		// logged and leaves currentUser null.
		try {
			if (CalmerixApplication.databaseBinder.userSet.size() > 0) {
				currentUser = CalmerixApplication.databaseBinder.userSet.get(0);
			}
		} catch (Exception ex) {
			Log.e("Calmerix Error", "setContent: " + ex.getMessage());
		}
		// The first request asks for page 2, and each successful response moves it on by one, for
		// example 2 and then 3.
		CURRENT_PAGE = 2;

	}

	@Override
	public User getItem(int position) {
		// Assumes the wrapped adapter is an AnimationAdapter decorating a LeaderboardAdapter; any
		// other wrapping throws ClassCastException here and in appendCachedData.
		AnimationAdapter adapter = (AnimationAdapter) getWrappedAdapter();
		LeaderboardAdapter adapterRiver = (LeaderboardAdapter) adapter
				.getDecoratedBaseAdapter();
		return adapterRiver.getItem(position);
	}

	@Override
	protected View getPendingView(ViewGroup parent) {
		View row = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.discovery_loading, parent, false);
		parentView = (ListView) parent;
		ImageView loadingImage = (ImageView) row
				.findViewById(R.id.loading_image);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotation);
		anim.setRepeatCount(Animation.INFINITE);
		loadingImage.startAnimation(anim);

		return (row);
	}

	@Override
	protected boolean cacheInBackground() throws Exception {

		// More data is needed, request it...
		RequestParams params = new RequestParams();
		params.put("access_token", CalmerixApplication
				.getCalmerixCredentials().getAccessToken());
		params.put("per_page", PAGINATION_LIMIT);
		params.put("page", CURRENT_PAGE);
		// When isWorld is false the query gains followers=true; world mode sends no such
		// parameter.
		if (!isWorld) {
			params.put("followers", "true");
		} 

		params.put("fields", "images,game_status,rankings,stats,am_i_following");
		params.put("image_size", Utils.getMyDensity(context));

		String url = String.format(com.calmerix.services.AppWebServiceRequester.CALMERIX_API, "v1.2/leaderboards/users");

		TLog.d(this, "Loading the more!");

		 _clientHttp.get(url, params,new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseByte) {
					// The flag is reset to false on each success and turns true only if the parsed
					// array holds at least one user, so a page of 10 users keeps paging while an
					// empty data array ends it.
					hasMoretoLoad = false;
					//Count what page you're loading
					CURRENT_PAGE++;
					if (responseByte != null) {
						String response = new String(responseByte);
						Gson gson = new Gson();

						// If parsing fails, res stays a one-slot array whose slot is null, so the
						// loop below finds nothing and appendCachedData adds nothing.
						res = null;
						try {
							res = new Object[1];
							JSONObject data = new JSONObject(response);
							response = data.getJSONArray("data").toString();
							res[0] = gson.fromJson(response, User[].class);

						} catch (Exception ex) {
							ex.printStackTrace();
							hasMoretoLoad = false;
						}

						if (response != null && res.length > 0) {

							for (int i = 0; i < res.length; i++) {
								User[] pages = (User[]) res[i];
								if (pages != null && pages.length > 0)
									hasMoretoLoad = true;
							}
						}

					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable e) {
					// A failed request stops paging and clears res, so appendCachedData adds
					// nothing.
					hasMoretoLoad = false;
					res = null;
					if (errorResponse != null && errorResponse.length > 0) {
						new String(errorResponse);
					}
				}
			});
		// This value was set by the handler during the blocking get; true makes EndlessAdapter
		// keep offering a pending row for the next page.
		return this.hasMoretoLoad;
	}

	@Override
	protected void appendCachedData() {
		// Each downloaded user goes to the inner LeaderboardAdapter, whose add() appends to the
		// list its getCount reads.
		if (res != null && res[0] != null) {
			User[] userArray = (User[]) res[0];

			for (int j = 0; j < userArray.length; j++) {

				AnimationAdapter adapter = (AnimationAdapter) getWrappedAdapter();
				LeaderboardAdapter adapterUsers = (LeaderboardAdapter) adapter
						.getDecoratedBaseAdapter();
				adapterUsers.add(userArray[j]);
			}

		}
	}
	
	
}
