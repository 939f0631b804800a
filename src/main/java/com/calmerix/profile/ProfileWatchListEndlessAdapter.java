/*
 * Pages a profile watch list into a ListView by fetching song data from the web API as the user
 * scrolls to the end. EndlessAdapter shows the rotating loading row from getPendingView, runs
 * cacheInBackground to fetch the next page, and then calls appendCachedData to add the results.
 * The fetched songs are passed between those two calls through the shared res field. Items live in
 * a ProfileWatchListAdapter wrapped in an AnimationAdapter, and both getItem and appendCachedData
 * unwrap that same chain.
 */
package com.calmerix.profile;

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
import com.calmerix.SongData;
import com.calmerix.database.Song;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.tools.Utils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONObject;

public class ProfileWatchListEndlessAdapter extends EndlessAdapter {

	private SyncHttpClient _clientHttp;
	public static final int PAGINATION_LIMIT = 10;
	private String mEndpointPrefix;

	private Object[] res;
	private Context mContext;
	private boolean hasMoretoLoad = true;
	private ListView parentView;

	// Timeout connection in Second
	private static int CONNECTION_TIMEOUT = 30;

	/**
	 * The constructor overwrites this to 2, so the first request here asks for page 2. Each
	 * successful response adds one.
	 */
	private int CURRENT_PAGE = 0;

	public ProfileWatchListEndlessAdapter(Context context, BaseAdapter baseAdapter, String endpointPrefix) {
		super(baseAdapter);
		mContext = context;
		_clientHttp = new SyncHttpClient(false, 80, 443);
		// The 30 second limit is converted to milliseconds, giving 30000.
		_clientHttp.setTimeout((int) TimeUnit.SECONDS.toMillis(CONNECTION_TIMEOUT));
		this.mEndpointPrefix = endpointPrefix;
		CURRENT_PAGE = 2;
	}

	@Override
	public SongData getItem(int position) {
		// The wrapped adapter must be an AnimationAdapter decorating a ProfileWatchListAdapter, or
		// these casts throw ClassCastException.
		AnimationAdapter adapter = (AnimationAdapter) this.getWrappedAdapter();
		ProfileWatchListAdapter adapterSongs;

		adapterSongs = (ProfileWatchListAdapter) adapter.getDecoratedBaseAdapter();
		return adapterSongs.getItem(position);
	}

	@Override
	protected View getPendingView(ViewGroup parent) {
		View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_loading, parent, false);

		// The pending view's parent is kept as the list hosting this adapter.
		parentView = (ListView) parent;

		ImageView loadingImage = (ImageView) row.findViewById(R.id.loading_image);
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
		anim.setRepeatCount(Animation.INFINITE);
		loadingImage.startAnimation(anim);
		return (row);
	}

	@Override
	protected boolean cacheInBackground() throws Exception {
		RequestParams params = new RequestParams();
		params.put("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken());
		params.put("per_page", PAGINATION_LIMIT);
		params.put("page", CURRENT_PAGE);
		params.put("fields", "images,market,artist,rankings,stats,am_i_following,level,game_status,html5url,in_market,is_invested");
		params.put("image_size", Utils.getMyDensity(mContext));

		String url = String.format(AppWebServiceRequester.CALMERIX_API, mEndpointPrefix);
		// SyncHttpClient runs the handler before get returns, so hasMoretoLoad and res are already
		// set when this method returns.
		_clientHttp.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseByte) {
				// This starts false and becomes true only when the parsed Song has at least one
				// data entry. An empty page therefore returns false and stops further loading.
				hasMoretoLoad = false;
				CURRENT_PAGE++;
				if (responseByte != null) {
					String response = new String(responseByte);

					Gson gson = new Gson();
					res = null;

					try {
						// Each response is parsed as a single Song, so res holds at most one
						// element.
						res = new Object[1];
						JSONObject object = new JSONObject(response);
						response = object.toString();
						res[0] = gson.fromJson(response, Song.class);
					} catch (Exception e) {
						e.printStackTrace();
						hasMoretoLoad = false;
					}
					if (response != null && res.length > 0) {

						for (int i = 0; i < res.length; i++) {
							Song songs = (Song) res[i];
							if (songs != null && songs.getData().size() > 0) {
								hasMoretoLoad = true;
							}
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				// A failed request clears res and stops paging, so appendCachedData adds nothing.
				hasMoretoLoad = false;
				res = null;
				if (errorResponse != null && errorResponse.length > 0) {
					new String(errorResponse);
				}
			}
		});

		return (hasMoretoLoad);
	}

	@Override
	protected void appendCachedData() {
		if (res != null && res.length > 0) {
			if (res[0] != null) {
				Song songs = (Song) res[0];
				// The time is read once, so every item in this page gets the same timestamp.
				Calendar cal = Calendar.getInstance();
				for (int j = 0; j < songs.getData().size(); j++) {
					songs.getData().get(j).setLastTimeStamp(cal.getTimeInMillis());
					AnimationAdapter adapter = (AnimationAdapter) this.getWrappedAdapter();
					ProfileWatchListAdapter adapterSongs;

					adapterSongs = (ProfileWatchListAdapter) adapter.getDecoratedBaseAdapter();
					// Items are appended to the inner adapter in the order they appear in the
					// response.
					adapterSongs.add(songs.getData().get(j));
				}
			}
		}
	}
}
