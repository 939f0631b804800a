/*
 * Loads further pages of discovery songs into a grid as the user scrolls, following the
 * EndlessAdapter pattern: cacheInBackground fetches one page on a background thread, then
 * appendCachedData moves it into the wrapped adapter on the UI thread. The request uses a blocking
 * client, so the response handler has already set the shared fields res and hasMoretoLoad when
 * cacheInBackground returns. The wrapped adapter must be an AnimationAdapter decorating a
 * DiscoverySongsAdapter, because getItem and appendCachedData unwrap it with casts.
 */
package com.calmerix.discovery;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.Song;
import com.calmerix.database.SongGenre;
import com.calmerix.database.TopCountry;
import com.calmerix.database.User;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.util.TLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

public class DiscoverySongsEndlessAdapter extends EndlessAdapter {

	public static final int PAGINATION_LIMIT   = 10;
	private boolean hasMoretoLoad = true;
	private static int CONNECTION_TIMEOUT = 30; // 30 secs
	/**
	 * Page sent with the next request; the constructor starts it at 2 and every successful
	 * response advances it by one, even a response with no songs.
	 */
	private int CURRENT_PAGE = 0;
	private Context context;
	private DiscoverySongsAdapter adapter;
	private SyncHttpClient _clientHttp;
	/**
	 * Parsed page shared between cacheInBackground and appendCachedData; when set, it is a
	 * one-element array wrapping a Song.
	 */
	private Object [] res; 
	private GridView parentView;
	private IDiscoverySongAdapter callback;
	private User currentUser = null;
	private SongGenre genre;
    private TopCountry topCountry;
	private boolean isTopRanking;
    private String mSort;
    private String mType;
	
	public DiscoverySongsEndlessAdapter(Context context, BaseAdapter wrapped, SongGenre genre, TopCountry topCountry, IDiscoverySongAdapter callback, boolean isTopRanking, String sort, String type) {
		super(wrapped);
		this.context = context;
		
		// Blocking client: get runs the handler on the calling thread and only then returns, so
		// cacheInBackground can return what the handler set.
		_clientHttp = new SyncHttpClient(false, 80, 443);
    	_clientHttp.setTimeout((int) TimeUnit.SECONDS.toMillis(CONNECTION_TIMEOUT));
    	mSort = sort;
        mType = type;
		this.callback = callback;
		this.genre = genre;
		this.topCountry = topCountry;
		this.isTopRanking = isTopRanking;

		// Takes the first stored user, whose genres are used outside top-ranking mode; any failure
		// is logged and leaves currentUser null.
		try {
			if ( CalmerixApplication.databaseBinder.userSet.size() > 0 ) {
				currentUser = CalmerixApplication.databaseBinder.userSet.get(0);
			}
		} catch ( Exception ex ) {
			Log.e("App Error", "setContent: " + ex.getMessage());
		}
		
        CURRENT_PAGE = 2;
	}
	
	/**
	 * Reads from the DiscoverySongsAdapter beneath the animation wrapper, so positions index its
	 * song list directly.
	 */
	@Override
	public SongData getItem(int position) {
		AnimationAdapter adapter = ((AnimationAdapter)getWrappedAdapter());
		DiscoverySongsAdapter adapterRiver = (DiscoverySongsAdapter)adapter.getDecoratedBaseAdapter();

		return adapterRiver.getItem(position);
	}
	
	/**
	 * Loading row shown at the end of the grid while a page loads, with an endlessly spinning
	 * image; the parent is cast to GridView.
	 */
	@Override
	protected View getPendingView(ViewGroup parent) {
		View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_loading, parent, false);

		parentView = (GridView)parent;
		
		ImageView loadingImage = (ImageView) row.findViewById(R.id.loading_image);
		
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotation);
	    anim.setRepeatCount(Animation.INFINITE);
	    loadingImage.startAnimation(anim);

		return(row); 
	}
	
	/**
	 * Returns true only when the response parses into a Song with a non-empty data list; a failed
	 * request, a missing body or an empty list returns false, which stops further loading.
	 */
	@Override 
	protected boolean cacheInBackground() throws Exception {
		RequestParams params = new RequestParams();
        params.put("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken());
        params.put("per_page", PAGINATION_LIMIT);
        params.put("page", CURRENT_PAGE);
        params.put("sort", mSort);
        params.put("type", mType);

        TLog.d(this, "Requesting sort " + mSort);
        TLog.d(this, "Requesting type " + mType);

        params.put("fields", "images,market,artist,rankings,stats,am_i_following,html5url,is_invested");

        // Top-ranking mode sends the chosen genre unless it is null or has the id "all"; otherwise
        // it sends the user's genres if present. When neither applies, both key and value are
        // empty, so no genre key is sent; country follows the same rule.
        if ( isTopRanking ) {
            params.put(genre == null || genre.getSongId().equalsIgnoreCase("all") ? "" : "genre", genre == null || genre.getSongId().equalsIgnoreCase("all") ? "" : genre.getSongId());
        } else {
            params.put(currentUser == null || TextUtils.isEmpty(currentUser.getGenres()) ? "" : "genre", currentUser == null || TextUtils.isEmpty(currentUser.getGenres()) ? "" : currentUser.getGenres());
        }
        
		params.put(topCountry == null ? "" : "country", topCountry == null ? "" : topCountry.getTopCountryId());
        params.put("image_size", "@ldpi,@mdpi,@hdpi,@xhdpi,@xxhdpi,@xxxhdpi");
        
		String url = String.format(AppWebServiceRequester.CALMERIX_API, "v1.2/discover");

		_clientHttp.get(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseByte) {
            	hasMoretoLoad = false;
                CURRENT_PAGE++;
                
                if ( responseByte != null ) {
					String response = new String(responseByte);
					
					Gson gson = new Gson();
					res = null;
					
					try {
						Song parsed = gson.fromJson(response, Song.class);
						res = parsed == null ? null : new Object[] { parsed };
					} 
					catch (Exception e) {
						e.printStackTrace();
						hasMoretoLoad = false;
					}

					if ( res != null ) {
						if ( res.length > 0 ) {
							for ( int i = 0 ; i < res.length ; i++ ) {
								Song song = (Song)res[i];

								if ( song.getData() != null && song.getData().size() > 0 ) {
									hasMoretoLoad = true;	
								}
							}
						}
					}
                } 
            }

        	public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				hasMoretoLoad = false;
				res = null;
				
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
	 * Stamps every song of the page with one shared current time, adds each to the decorated
	 * DiscoverySongsAdapter and passes them as one list to the callback. The callback is skipped
	 * when data is null but is still called with an empty list when data is empty.
	 */
	@Override
	protected void appendCachedData() {
		if ( res != null ) {
			
			for ( int i = 0 ; i < res.length ; i++ ) {
				Song song = (Song)res[i];
				List<SongData> songs = new ArrayList<SongData>();
				
				// Set time stamp
				Calendar cal = Calendar.getInstance();
				
				if ( song.getData() != null ) {
					for ( int j = 0 ; j < song.getData().size() ; j++ ) {
						song.getData().get(j).setLastTimeStamp(cal.getTimeInMillis());
						
						AnimationAdapter adapter = ((AnimationAdapter)getWrappedAdapter());
						DiscoverySongsAdapter adapterSongs = (DiscoverySongsAdapter)adapter.getDecoratedBaseAdapter();
						
						adapterSongs.add(song.getData().get(j));
						songs.add(song.getData().get(j));
					}
					
					callback.addSongs(songs);
				}
			}
		}
	}
	
	/**
	 * Receives each batch of songs appended to the grid.
	 */
	public static interface IDiscoverySongAdapter {
		public void addSongs(List<SongData> list);
	}
}
