/*
 * Binds each SongData to a song row showing the cover, the market value with a trend arrow, a play
 * or pause icon, a buffering spinner and an invest or reinvest label. getView reuses recycled rows
 * through a ViewHelper stored in the row tag, then resets every view that depends on the song so
 * nothing carries over from the song the row showed before. The playing and buffering songs are
 * set from outside through the two setters, are matched by id, and only affect rows bound after
 * they change. Taps go to the ISong callback, open InvestActivity with a shared-element transition
 * on the cover, or open a floating popup menu chosen by menuType.
 */
package com.calmerix.artist;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calmerix.ISong;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.invest.InvestActivity;
import com.calmerix.popup.PopupSongAdapter;
import com.calmerix.popup.SongPopupClickListener;
import com.calmerix.popup.CalmerixFloatingMenu;
import com.calmerix.tools.Utils;

import java.util.List;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.views.TPFontableTextView;
import pt.fenvenor.views.TPSquareImage;

public class ArtistSongsAdapter extends ArrayAdapter<SongData> {
	
	/**
	 * Kept as an ActionBarActivity rather than a plain Context because inflation, scene
	 * transitions and the popup menu all need an activity.
	 */
	private ActionBarActivity mContext;
	/**
	 * The same list given to super; getCount, getItem and getView read this reference directly
	 * rather than going through the superclass.
	 */
	private List<SongData> mLista;
	private int mResource;
	private ISong mCallback;
	/**
	 * Compared by id in getView to choose the pause icon; null means every row shows play.
	 */
	private SongData currentPlayingSong;
	/**
	 * Compared by id in getView to show the loading spinner; null hides the spinner on every row.
	 */
	private SongData currentBufferSong;
	/**
	 * Passed unchanged to PopupSongAdapter and SongPopupClickListener to select which popup
	 * entries are offered.
	 */
	private int menuType;
	/**
	 * Chooses between the large drawables and the _small variants for the trend arrow and play
	 * button; false picks the _small ones.
	 */
	private boolean isSquareLayout = false;
	
	public ArtistSongsAdapter(ActionBarActivity context, int layoutResourceId, List<SongData> objects, ISong callback, int menuType) {
		super(context, layoutResourceId, objects);
		mContext = context;
		mResource = layoutResourceId;
		mLista = objects;
		mCallback = callback;
		this.menuType = menuType;
	}
	
	/**
	 * Only stores the song, so rows already on screen keep their icon until they are rebound or
	 * the caller updates them directly.
	 */
	public void setCurrentPlayingSong(SongData currentPlayingSong){
		this.currentPlayingSong = currentPlayingSong;
	}
	
	public void setCurrentBufferSong(SongData currentBufferSong){
		this.currentBufferSong = currentBufferSong;
	}
	 
    @Override
    public int getCount()
    {
    	return mLista.size();
    }
 
    @Override
    public SongData getItem(int position)
    {
    	return mLista.get(position);
    }
 
    /**
     * The deprecation warning comes from Resources.getDrawable(int), used for the popup
     * background.
     */
    @SuppressWarnings("deprecation")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        View row = convertView;
        final SongData song = mLista.get(position);
        // Final copy so the click listeners below capture the position this row was bound for.
        final int songPosition = position;
        
        
        // A fresh row is inflated and its child views are looked up once; recycled rows skip this
        // and reuse the cached lookups.
        if(row == null) {
        	
            //initialize the view holder
            final ViewHelper helper = new ViewHelper();
            //inflate the layout
            LayoutInflater inflater = mContext.getLayoutInflater();
            row = inflater.inflate(mResource, parent, false);
            
            //get the child views of the row
        	helper.songCover = (TPSquareImage) row.findViewById(R.id.song_rectangle_item_cover_image);
        	helper.songVariation = (TPFontableTextView) row.findViewById(R.id.song_rectangle_item_variation);
        	helper.songPlayButton = (ImageView) row.findViewById(R.id.song_rectangle_item_play_button); 
        	helper.songTitle = (TPFontableTextView) row.findViewById(R.id.song_rectangle_item_title);
        	helper.songArtist = (TPFontableTextView) row.findViewById(R.id.song_rectangle_item_subtitle);
        	helper.investButton = (RelativeLayout) row.findViewById(R.id.song_rectangle_item_invest_button);
        	helper.moreButton = (ImageView) row.findViewById(R.id.song_rectangle_item_more_button);
        	helper.variationArrow = (ImageView) row.findViewById(R.id.song_rectangle_item_variation_image);
        	helper.loadingProgressBar = (ProgressBar) row.findViewById(R.id.song_rectangle_item_play_button_loading);
 
            row.setTag(helper);
        }
        
        final ViewHelper helper = (ViewHelper)row.getTag();
        
        
        // Only a failure is acted on, by logging its reason; the other loading events are ignored.
        TPImageService.imageLoader.displayImage(Utils.getMyImage(mContext ,song.getImages()), helper.songCover, CalmerixApplication.coverImagesLoader, new ImageLoadingListener() {            
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				Log.e("Calmerix Error", "failReason: "+failReason);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
        
        if(song.isInMarket()){
        	helper.investButton.setVisibility(View.VISIBLE);
        }
        else{
        	// INVISIBLE rather than GONE keeps the button's space, so the row layout does not
        	// shift between market and non-market songs.
        	helper.investButton.setVisibility(View.INVISIBLE);
        }
        
        if(song.getMarketInfo() != null){
        	// The value is cast to int and truncated, so 12.9 is shown as "12".
        	helper.songVariation.setText(String.valueOf((int)song.getMarketInfo().getValue()));
        	
        	if (isSquareLayout) {
	        	// The trend is matched case-insensitively: "up" gives the green arrow, "down" the
	        	// red one and any other text the grey one. getProgress must be non-null whenever
	        	// getMarketInfo is.
	        	if(song.getMarketInfo().getProgress().equalsIgnoreCase("up")){
	        		  helper.variationArrow.setImageResource(R.drawable.variation_seta_verde);
	        	}
	        	else if(song.getMarketInfo().getProgress().equalsIgnoreCase("down")){
	        		helper.variationArrow.setImageResource(R.drawable.variation_seta_vermelha);
	        	}
	        	else{
	        		helper.variationArrow.setImageResource(R.drawable.variation_seta_cinza);
	        	}
	        	
        	} else {
        		if(song.getMarketInfo().getProgress().equalsIgnoreCase("up")){
	        		  helper.variationArrow.setImageResource(R.drawable.variation_seta_verde_small);
	        	}
	        	else if(song.getMarketInfo().getProgress().equalsIgnoreCase("down")){
	        		helper.variationArrow.setImageResource(R.drawable.variation_seta_vermelha_small);
	        	}
	        	else{
	        		helper.variationArrow.setImageResource(R.drawable.variation_seta_cinza_small);
	        	}
        	}
        }
        else{
        	// Both are cleared explicitly because a recycled row may still show the previous
        	// song's value and arrow.
        	helper.songVariation.setText("");
        	helper.variationArrow.setImageDrawable(null);
        }
        
        if(currentPlayingSong != null && currentPlayingSong.getId() == song.getId()){
        	if (isSquareLayout) {
        		helper.songPlayButton.setImageResource(R.drawable.botao_cover_pause);
        	} else {
        		helper.songPlayButton.setImageResource(R.drawable.botao_cover_pause_small);
        	}
        }
        else{
        	if (isSquareLayout) {
        		helper.songPlayButton.setImageResource(R.drawable.botao_cover_play);
        	} else {
        		helper.songPlayButton.setImageResource(R.drawable.botao_cover_play_small);
        	}
        }
        
        if(currentBufferSong != null && currentBufferSong.getId() == song.getId()){
        	helper.loadingProgressBar.setVisibility(View.VISIBLE);
        }
        else{
        	helper.loadingProgressBar.setVisibility(View.GONE);
        }
        
        // "1" selects the reinvest label and anything else the invest label. The label must be the
        // first child of investButton and must be a TextView.
        if( song.getIsInvested().equals("1") ) {
        	((TextView)helper.investButton.getChildAt(0)).setText(R.string.reinvest);
        } else {
        	((TextView)helper.investButton.getChildAt(0)).setText(R.string.invest);
        }
        
        helper.songTitle.setText(song.getTitle());
        helper.songArtist.setText(song.getArtist().getName());
        
        helper.moreButton.setLongClickable(true);
        
        // Listeners are set again on every bind so they capture this row's current song and
        // position, not those of the song the row showed earlier.
        helper.songPlayButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallback.playButtonClicked(song, songPosition);
			}
		});
        
        helper.songCover.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallback.songCoverClicked(song, songPosition, helper.songCover);
			}
		});
        
        // Both views are tagged with the song id so the fragment can find this song's row with
        // findViewWithTag and update its icon or spinner without rebinding.
        helper.songPlayButton.setTag(song.getId());
        helper.loadingProgressBar.setTag(song.getId());
        
        helper.investButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cover is paired with the transition name "album:cover" so the invest screen
				// can animate it as a shared element.
				ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mContext, helper.songCover, "album:cover");
				 Intent intent = new Intent(mContext, InvestActivity.class);
				 // The whole SongData goes into the intent, so it has to be Serializable or
				 // Parcelable.
				 intent.putExtra("extra_song_invest", song);
				 ActivityCompat.startActivity(mContext, intent, options.toBundle());
			}
		});
        
        helper.moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new adapter and menu are built on every tap, anchored to the tapped button.
				ArrayAdapter<String> mAdapter = new PopupSongAdapter(mContext, menuType);
				CalmerixFloatingMenu mFloatingMenu = new CalmerixFloatingMenu(mContext, v);
				mFloatingMenu.setAdapter(mAdapter);
				// Width is measured from the popup adapter's own content so the longest entry
				// fits.
				mFloatingMenu.setWidth(Utils.measureContentWidth(mContext, mAdapter));
				mFloatingMenu.setOnItemClickListener(new SongPopupClickListener(mContext, song, mFloatingMenu, mCallback, menuType));
				mFloatingMenu.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.popup_background));
				mFloatingMenu.show();
			}
		});
        
        return row;	  
    }
 
    //our view holder
    private class ViewHelper {
    	public TPSquareImage songCover;
    	public ImageView songPlayButton;
    	public TPSquareImage songVariationBackground;
    	public TPFontableTextView songTitle;
    	public TPFontableTextView songArtist;
    	public RelativeLayout investButton;
    	public TPFontableTextView songVariation;
    	private ImageView variationArrow;
    	private ImageView moreButton;
    	private ProgressBar loadingProgressBar;
    }

}
