/*
 * Loads further discovery playlists into a wrapped list as the user scrolls, built on the cwac
 * EndlessAdapter. That adapter calls cacheInBackground off the UI thread and appendCachedData on
 * it afterwards. cacheInBackground fetches one page with the stored sort through a blocking HTTP
 * client, parses it into the res field and decides whether more pages exist. appendCachedData then
 * adds the parsed playlists to the decorated DiscoveryPlaylistsAdapter and passes them to the
 * IDiscoveryPlaylistAdapter callback. The wrapped adapter must be an AnimationAdapter decorating a
 * DiscoveryPlaylistsAdapter, or the casts fail.
 */
package com.calmerix.discovery;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.PlaylistData;
import com.calmerix.database.Playlists;
import com.calmerix.database.User;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.util.TLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

public class DiscoveryPlaylistsEndlessAdapter extends EndlessAdapter {

	public static final int PAGINATION_LIMIT = 10;
	
	private IDiscoveryPlaylistAdapter callback;
	/**
	 * Converted to milliseconds in the constructor, giving a 30000 ms timeout.
	 */
	private static int CONNECTION_TIMEOUT = 30; // seconds

	private Context context;
	private DiscoveryPlaylistsAdapter adapter;

	private User currentUser = null;

	private SyncHttpClient _clientHttp;

	/**
	 * Returned by cacheInBackground; once it is false the EndlessAdapter stops asking for pages.
	 */
	private boolean hasMoretoLoad = true;

	/**
	 * Carries the parsed response from cacheInBackground to appendCachedData: one slot, or null
	 * after a failed request.
	 */
	private Object[] res;
	
	private int CURRENT_PAGE =  0;
	
	private String mSort;

	public DiscoveryPlaylistsEndlessAdapter(Context context, BaseAdapter adapter, IDiscoveryPlaylistAdapter callback,String sort) {
		super(adapter);
		this.context = context;
		// Uses HTTP port 80 and HTTPS port 443; since the client is synchronous, its handler runs
		// before get returns, which lets cacheInBackground read hasMoretoLoad right after the
		// call.
		_clientHttp = new SyncHttpClient(false, 80, 443);
		_clientHttp.setTimeout((int)TimeUnit.SECONDS.toMillis(CONNECTION_TIMEOUT));
		mSort = sort;
		this.callback = callback;
		// Any failure while reading the stored user is logged and leaves currentUser null.
		try {
			if (CalmerixApplication.databaseBinder.userSet.size() > 0){
				currentUser = CalmerixApplication.databaseBinder.userSet.get(0); 
			}
		} catch (Exception e) {
			Log.e("Calmerix Error", "setContent: " + e.getMessage());
		}
		
		// Replaces the field's initial 0, so the first request from this adapter asks for page 2
		// and each successful response moves one page on.
		CURRENT_PAGE = 2;
				
	}

	public Playlists getItem(int index){
		AnimationAdapter adapter = (AnimationAdapter)getWrappedAdapter();
		DiscoveryPlaylistsAdapter adapterPlaylists = (DiscoveryPlaylistsAdapter) adapter.getDecoratedBaseAdapter();
		return adapterPlaylists.getItem(index);
	}

	@Override
	protected View getPendingView(ViewGroup parent) {
		// Row shown while a page loads, its image spinning in an endlessly repeated rotation.
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View row = inflater.inflate(R.layout.discovery_loading, parent, false);
		ImageView loadingImage = (ImageView) row.findViewById(R.id.loading_image);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotation);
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
		params.put("sort", mSort);
		TLog.d(this, "Requesting sort "+mSort);
		params.put("image_size", "@ldpi,@mdpi,@hdpi,@xhdpi,@xxhdpi,@xxxhdpi");
		String url = String.format(AppWebServiceRequester.CALMERIX_API, "v1.2/playlists/discover");
		_clientHttp.get(url, params, new AsyncHttpResponseHandler() {

			public void onSuccess(int statusCode,org.apache.http.Header[] headers, byte[] responseByte) {
				
				// Assumes the end of the list until the parsed body holds at least one playlist;
				// the page counter advances on every success, even for an empty page.
				hasMoretoLoad = false;
				
				CURRENT_PAGE++;
				
				if (responseByte != null) {
					String response = new String(responseByte);
					Gson gson = new Gson();
					res = null;
					// res is allocated before parsing, so a parse exception leaves res[0] null and
					// both the check below and appendCachedData skip it.
					try {
						res = new Object[1];
						res[0] = gson.fromJson(response, PlaylistData.class);
					} catch (Exception e) {
						e.printStackTrace();
						hasMoretoLoad = false;
					}

					if (response != null) {
						if (res.length > 0) {
							for (int i = 0; i < res.length; i++) {
								PlaylistData plData = ((PlaylistData) res[i]);
								if(plData != null && plData.getData() != null && plData.getData().size()>0){
									hasMoretoLoad = true;
								}
								
							}
						}
					}
				}
			}

			public void onFailure(int statusCode,org.apache.http.Header[] headers, byte[] errorResponse, Throwable e) {
				// A failed request ends pagination and clears res without advancing the page
				// number.
				hasMoretoLoad = false;
				res = null;
				if (errorResponse != null && errorResponse.length > 0) {
					String _temp = new String(errorResponse);
				}
			}
		});
		return hasMoretoLoad;
	}

	@Override
	protected void appendCachedData() {
		if (res != null) {
			for (int i = 0; i < res.length; i++) {
				PlaylistData pl = (PlaylistData) res[i];
				List<Playlists> playlists = new ArrayList<Playlists>();
				Calendar cal = Calendar.getInstance();
				if (pl != null && pl.getData() != null) {
					for (int j = 0; j < pl.getData().size(); j++) {
						pl.getData().get(j).setLastTimeStamp(cal.getTimeInMillis());
						AnimationAdapter adapter = (AnimationAdapter)getWrappedAdapter();
						DiscoveryPlaylistsAdapter adapterPlaylists = (DiscoveryPlaylistsAdapter) adapter.getDecoratedBaseAdapter();
						adapterPlaylists.add(pl.getData().get(j));
						playlists.add(pl.getData().get(j));
						
					}
					
					// The callback receives only this page's playlists, after they have been added
					// to the list adapter.
					callback.addPlaylists(playlists);
					
				}
			}
		}

	}
	
	
	/**
	 * Receives the playlists appended from each loaded page.
	 */
	public static interface IDiscoveryPlaylistAdapter {
		public void addPlaylists(List<Playlists> playlists);
	}


}
