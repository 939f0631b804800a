/*
 * Adds endless scrolling to a playlist list. While a spinning pending row is shown, the endless
 * adapter calls cacheInBackground, which fetches the next page from the endpoint named by the
 * prefix. appendCachedData then adds the parsed playlists to the wrapped ProfilePlaylistsAdapter.
 * The wrapped adapter must be an AnimationAdapter decorating a ProfilePlaylistsAdapter, because
 * both getItem and appendCachedData cast to those types. The fields res and CURRENT_PAGE carry
 * state from the fetch to the append, and hasMoretoLoad decides whether another page is requested.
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
import com.calmerix.database.PlaylistData;
import com.calmerix.database.Playlists;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.tools.Utils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONObject;

public class ProfilePlaylistsEndlessAdapter extends EndlessAdapter {

    public static final int PAGINATION_LIMIT = 10;
	private Context mContext;
	private SyncHttpClient _clientHttp;
	private ListView parentView;
    /**
     * Request timeout in seconds; the constructor turns 30 into 30000 ms.
     */
    private static int CONNECTION_TIMEOUT = 30;
	private boolean hasMoretoLoad =true;
    private int CURRENT_PAGE = 0;
	private Object[] res = null;
    private String mEndpointPrefix;

	public ProfilePlaylistsEndlessAdapter(Context context, BaseAdapter wrapped, String endpointPrefix) {
		super(wrapped);

		this.mContext = context;

        // Synchronous client: get returns only after the handler has run, so cacheInBackground can
        // read hasMoretoLoad right after the call.
        this._clientHttp = new SyncHttpClient(80, 443);
        this._clientHttp.setTimeout((int) TimeUnit.SECONDS.toMillis(CONNECTION_TIMEOUT));
        this.mEndpointPrefix = endpointPrefix;


        // Paging starts at page 2, and each successful response moves on to the next page.
        CURRENT_PAGE = 2;
	}


	@Override
	public Playlists getItem(int i) {
		// Reaches through the animation wrapper so that positions map directly onto the playlist
		// list.
		AnimationAdapter animationAdapter = (AnimationAdapter) getWrappedAdapter();
		ProfilePlaylistsAdapter playlistsAdapter = (ProfilePlaylistsAdapter) animationAdapter.getDecoratedBaseAdapter();

		return playlistsAdapter.getItem(i);
	}

	// View to show while we are loading more data
	@Override
	protected View getPendingView(ViewGroup parent) {
		View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_loading, parent, false);

		parentView = (ListView)parent;

		ImageView loadingImage = (ImageView) row.findViewById(R.id.loading_image);
		Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
		// Makes the loading image spin with no repeat limit.
		rotation.setRepeatCount(Animation.INFINITE);
		loadingImage.startAnimation(rotation);

		return row;
	}

    @Override
	protected boolean cacheInBackground() throws Exception {
			
		RequestParams params=new RequestParams();
		params.put("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken());
		// Sends a page size of 10 and the current page number along with the token and image size.
		params.put("per_page", PAGINATION_LIMIT);
		params.put("page", CURRENT_PAGE);
		params.put("image_size", Utils.getMyDensity(mContext));
		
		// The prefix fills the format slot of the API url template.
		final String url = String.format(AppWebServiceRequester.CALMERIX_API, mEndpointPrefix);
		_clientHttp.get(url, params,new AsyncHttpResponseHandler() {


            @Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseByte) {
				// Cleared first so that only a page holding at least one playlist keeps loading;
				// an empty page or a parse failure ends pagination, although the page number still
				// advances.
				hasMoretoLoad = false;
                CURRENT_PAGE++;
				if(responseByte!=null) {
					String response=new String(responseByte);

					Gson gson = new Gson();
					res = null;
					try {
						res = new Object[1];
						JSONObject json = new JSONObject(response);
						response = json.toString();
						// The whole response is parsed into a single PlaylistData; res has one
						// slot, which stays null if parsing throws.
						res[0] = gson.fromJson(response, PlaylistData.class);
					} catch (Exception e) {
						e.printStackTrace();
						hasMoretoLoad = false;
					}


					// check if we got any playlists on this page
					if (response != null) {
						// Because res has one slot, this checks only the parsed page, and a null
						// entry leaves hasMoretoLoad false.
						if (res.length > 0) {
							for(int i = 0; i< res.length; i++){
								PlaylistData feedPlaylist = (PlaylistData) res[i];
								// check if we have paginated playlists, if so, keep loading more
								if(feedPlaylist != null && feedPlaylist.getData().size() > 0)
									hasMoretoLoad = true;
							}
						}
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
				// A failed request stops pagination and clears res so that appendCachedData adds
				// nothing.
				hasMoretoLoad = false;
				res = null;
				if(errorResponse != null && errorResponse.length > 0){
					String errorResponseStr = new String(errorResponse);
				}
			}
		});
		// Returning false tells the endless adapter to stop requesting pages.
		return hasMoretoLoad;
	}
	
	
	// called when new data is available
	@Override
	protected void appendCachedData() {
		if(res != null && res.length > 0){
			if(res[0]!=null){

				PlaylistData page = (PlaylistData) res[0];
				
				// Taken once before the loop, so every playlist in a page gets the same timestamp.
				Calendar cal = Calendar.getInstance();
				
				for(int j = 0; j < page.getData().size(); j++){

					page.getData().get(j).setLastTimeStamp(cal.getTimeInMillis());
					AnimationAdapter animationAdapter = (AnimationAdapter) getWrappedAdapter();
					ProfilePlaylistsAdapter playlistsAdapter = (ProfilePlaylistsAdapter) animationAdapter.getDecoratedBaseAdapter();
					// ArrayAdapter.add notifies by default, which runs the overridden
					// notifyDataSetChanged and recomputes the followed index after each item.
					playlistsAdapter.add(page.getData().get(j));
				}
			} 
		} 
	}
}
