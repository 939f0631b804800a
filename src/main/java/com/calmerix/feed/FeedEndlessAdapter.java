/*
 * Loads further pages of the user's feed into a list as it scrolls, following the EndlessAdapter
 * pattern. cacheInBackground sends a blocking request on a background thread, parses the page into
 * Social entries and expands them into FeedItems kept in mLoadedFeed. appendCachedData then adds
 * those items to the FeedAdapter on the UI thread. res also marks that a batch is waiting to be
 * appended.
 */
package com.calmerix.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.Social;
import com.calmerix.tools.Utils;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.util.TLog;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedEndlessAdapter extends EndlessAdapter {

	public static final int PAGINATION_LIMIT   = 10;
	private boolean hasMoretoLoad = true;
	private static int CONNECTION_TIMEOUT = 30; // 30 secs
	private int CURRENT_PAGE = 0;
	private Context context;
	private FeedAdapter adapter;
	private SyncHttpClient _clientHttp;
	private Object [] res; 
	/**
	 * Feed items built from the last fetched page, waiting for appendCachedData.
	 */
	private ArrayList<FeedItem> mLoadedFeed;
	private ListView parentView;
    /**
     * Offset sent with each request alongside the page number; it stays at zero until setOffset
     * changes it.
     */
    int currentOffset;
	
	public FeedEndlessAdapter(Context context, FeedAdapter adapter) {
		super(adapter);
		
		this.adapter = adapter;
		this.context = context;
		
		_clientHttp = new SyncHttpClient(false, 80, 443);
    	_clientHttp.setTimeout((int) TimeUnit.SECONDS.toMillis(CONNECTION_TIMEOUT));
    	
    	currentOffset = 0;
        // The first request made here asks for page 2, and each successful response advances it by
        // one.
        CURRENT_PAGE = 2;
	}
	
	@Override
	protected View getPendingView(ViewGroup parent) {
		View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_loading, parent, false);

		parentView = (ListView)parent;
		
		ImageView loadingImage = (ImageView) row.findViewById(R.id.loading_image);
		
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotation);
	    anim.setRepeatCount(Animation.INFINITE);
	    loadingImage.startAnimation(anim);

		return(row); 
	}
	
	public void setOffset(int offset) {
		currentOffset = offset;
	}
	
	@Override 
	protected boolean cacheInBackground() throws Exception {
		RequestParams params = new RequestParams();
		
        params.put("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken());
        params.put("per_page", PAGINATION_LIMIT);
        params.put("page", CURRENT_PAGE);
        params.put("fields", "number_of_songs,links,images,market,artist,rankings,stats,level,html5url,in_market,is_invested");
        params.put("offset", currentOffset);
        params.put("image_size", Utils.getMyDensity(context));
        
        String url = String.format(AppWebServiceRequester.CALMERIX_API, "v1.2/me/feed");
        
        TLog.d(this, "Loading the more the feed!");
        
        _clientHttp.get(url, params, new AsyncHttpResponseHandler() {
			
            public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseByte) {
            	hasMoretoLoad = false;
                CURRENT_PAGE++;
                
                if ( responseByte != null ) {
					String response = new String(responseByte);
					
					Gson gson = new Gson();
					res = null;
					
					try {
						// res is created before parsing so the catch can tell whether the Social
						// array was parsed. If it was not, res is cleared; if only attaching
						// activities failed, the parsed array is kept.
						res = new Object[1];

						JSONObject object = new JSONObject(response);
						response = object.getJSONArray("data").toString();
						res[0] = gson.fromJson(response, Social[].class);
						
						// Copies each raw activities array, from the same index of the response,
						// onto its Social before demux runs.
						for ( int i = 0 ; i < ((Social[])res[0]).length ; i++ ) {
							((Social[])res[0])[i].setActivities(object.getJSONArray("data").getJSONObject(i).getJSONArray("activities"));
						}
					} 
					catch (final Exception e) {
						e.printStackTrace();
						hasMoretoLoad = false;
						if (res[0] == null) res = null;
					}
					
					TLog.d(this, "REsponse: " + response);
					
					if ( res != null ) {
						if ( res.length > 0 ) {
							for ( int i = 0 ; i < res.length ; i++ ) {
								Social[] socials = (Social[])res[i];
								
								TLog.d(this, " Socials length: " + socials.length);
								
								mLoadedFeed = new ArrayList<FeedItem>();
								
								for ( int j = 0 ; j < socials.length ; j++ ) {
									try {
										// Each Social adds its items to the shared list; one that
										// fails to demux is logged and skipped, and the rest still
										// load.
										mLoadedFeed = socials[j].demux(context, mLoadedFeed);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								// More pages are requested whenever this page held at least one
								// Social, even if none of them produced a feed item.
								if ( socials.length > 0 ) {
									hasMoretoLoad = true;	
								}
							}
						}
					}
                } 
            }

        	public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				hasMoretoLoad = false;
				
				if ( errorResponse != null ) {
					if ( errorResponse.length > 0 ) {
						String response = new String(errorResponse);
					}
				}
        	}
        });
        
        
		return hasMoretoLoad;
	}
	
	/**
	 * Clearing res after adding keeps the same batch from being appended twice.
	 */
	@Override
	protected void appendCachedData() {
		if ( res != null ) {
			adapter.addAll(mLoadedFeed);
			res = null;
		}
	}
}
