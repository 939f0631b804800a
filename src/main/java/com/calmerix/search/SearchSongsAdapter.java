/*
 * Binds each SongData in a replaceable list to a reused row view showing its cover, title, artist,
 * market value with an up or down arrow, and play or loading state. getView inflates a row only
 * when no recycled view is given, caches its child views in a ViewHelper tag, then refreshes every
 * field and listener for the current position. The adapter holds the playing and buffering songs
 * and matches them to rows by id, so callers set them and then refresh the list for the change to
 * show. Taps on the play button and the cover go to the IArtistSong callback, and the more button
 * opens a floating song menu.
 */
package com.calmerix.search;

import android.graphics.Bitmap;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.artist.IArtistSong;
import com.calmerix.popup.PopupSongAdapter;
import com.calmerix.popup.SongPopupClickListener;
import com.calmerix.popup.CalmerixFloatingMenu;
import com.calmerix.tools.TPToolTipRelativeLayout;
import com.calmerix.tools.TPToolTipView;
import com.calmerix.tools.Utils;

import java.util.List;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.views.TPFontableTextView;
import pt.fenvenor.views.TPSquareImage;

public class SearchSongsAdapter extends ArrayAdapter<SongData> {
	/**
	 * Chooses between the large and small variants of the arrow and play/pause drawables in
	 * getView.
	 */
	private boolean isSquareLayout = false;
	private TPToolTipView myToolTipView;
	private int mResource;
	private ActionBarActivity mContext;
	private TPToolTipRelativeLayout toolTipRelativeLayout;
	private List<SongData> mLista;
	private IArtistSong mCallback;
	private boolean toolTipIsVisible;
	/**
	 * Compared by id against each row's song; null means no row shows the pause icon or the
	 * loading spinner.
	 */
	private SongData currentPlayingSong, currentBufferSong;
	

	public SearchSongsAdapter(ActionBarActivity context, int resource, List<SongData> objects, TPToolTipRelativeLayout toolTipRelativeLayout2, IArtistSong callback) {
		super(context, resource, objects);
		mContext = context;
		mResource = resource;
		mLista = objects;
		mCallback = callback;
		toolTipRelativeLayout = toolTipRelativeLayout2;
	}
	
	public void setCurrentPlayingSong(SongData playingSong)
	{
		this.currentPlayingSong = playingSong;
	}
	
	public void setCurrentBufferSong(SongData bufferSong)
	{
		this.currentBufferSong = bufferSong;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view simply shows no rows.
		return mLista == null ? 0 : mLista.size();
	}

	/**
	 * Swaps the backing list without notifying observers, so rows change only after the caller
	 * triggers a refresh; count and items then come from the new list, while ArrayAdapter's own
	 * storage still holds the constructor's list.
	 */
	public void setSongs(List<SongData> songs) {
		mLista = songs;
	}

	@Override
	public SongData getItem(int index) {
		return mLista.get(index);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View resizedView = convertView;
		final SongData song = mLista.get(position);

		// Only a fresh view needs inflating and child lookups; a recycled one already carries its
		// ViewHelper in its tag.
		if (resizedView == null) {
			final ViewHelper helper = new ViewHelper();

			LayoutInflater inflater = mContext.getLayoutInflater();
			resizedView = inflater.inflate(mResource, parent, false);
			
			helper.songCover = (TPSquareImage) resizedView.findViewById(R.id.song_rectangle_item_cover_image);
			helper.songVariation = (TPFontableTextView) resizedView.findViewById(R.id.song_rectangle_item_variation);
			helper.songPlayButton = (ImageView) resizedView.findViewById(R.id.song_rectangle_item_play_button);
			helper.songTitle = (TPFontableTextView) resizedView.findViewById(R.id.song_rectangle_item_title);
			helper.songArtist = (TPFontableTextView) resizedView.findViewById(R.id.song_rectangle_item_subtitle);
			helper.moreButton = (ImageView) resizedView.findViewById(R.id.song_rectangle_item_more_button);
			helper.variationArrow = (ImageView) resizedView.findViewById(R.id.song_rectangle_item_variation_image);
			helper.loadingProgressBar = (ProgressBar) resizedView.findViewById(R.id.song_rectangle_item_play_button_loading);
			
			resizedView.setTag(helper);
		}

		final ViewHelper helper = (ViewHelper) resizedView.getTag();
		
		// Loads the cover asynchronously into the cached image view; of the loader's callbacks,
		// only a failure is acted on, by logging the reason.
		TPImageService.imageLoader.displayImage(Utils.getMyImage(mContext, song.getImages()),
				helper.songCover, CalmerixApplication.coverImagesLoader, new ImageLoadingListener(){

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						Log.e("Calmerix Error", "failReason: "+failReason);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}});
		
		if(song.getMarketInfo() != null){
			// The (int) cast drops any fractional part, so a value of 12.7 is shown as 12.
			helper.songVariation.setText(String.valueOf((int)song.getMarketInfo().getValue()));
			if(isSquareLayout){
				// The match ignores case, so "UP" or "Up" gives the green arrow and any other text
				// gives the red one.
				if(song.getMarketInfo().getProgress().equalsIgnoreCase("up"))
	    			helper.variationArrow.setImageResource(R.drawable.variation_seta_verde);
	    		else
	    			helper.variationArrow.setImageResource(R.drawable.variation_seta_vermelha);
			}else{
				if(song.getMarketInfo().getProgress().equalsIgnoreCase("up"))
	    			helper.variationArrow.setImageResource(R.drawable.variation_seta_verde_small);
	    		else
	    			helper.variationArrow.setImageResource(R.drawable.variation_seta_vermelha_small);
			}
		}
		else {
			// Clears the text and the arrow so a recycled row does not keep the previous song's
			// market data.
			helper.songVariation.setText("");
			helper.variationArrow.setImageDrawable(null);
		}
		
		// The pause icon marks the row whose id equals the playing song's; every other row is
		// reset to play, which also undoes state left by recycling.
		if(currentPlayingSong != null && currentPlayingSong.getId() == song.getId())
		{
			if (isSquareLayout) {
				helper.songPlayButton.setImageResource(R.drawable.botao_cover_pause);
			} else {
				helper.songPlayButton.setImageResource(R.drawable.botao_cover_pause_small);
			}
		}
		else
		{
			if (isSquareLayout) {
				helper.songPlayButton.setImageResource(R.drawable.botao_cover_play);
			} else {
				helper.songPlayButton.setImageResource(R.drawable.botao_cover_play_small);
			}
		}
		
		
		// Visibility is set in both branches so a recycled row never keeps a spinner from another
		// song.
		if(currentBufferSong != null && currentBufferSong.getId() == song.getId())
			helper.loadingProgressBar.setVisibility(View.VISIBLE);
		else
			helper.loadingProgressBar.setVisibility(View.GONE);
		
		helper.songTitle.setText(song.getTitle());
		helper.songArtist.setText(song.getArtist().getName());
		helper.moreButton.setLongClickable(true);
		
		// Listeners are replaced on each bind because the recycled view may have been showing
		// another row; the captured song and position must be the current ones.
		helper.songPlayButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mCallback.playButtonClicked(song, position);
			}});
		
		helper.songCover.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mCallback.songCoverClicked(song, position, helper.songCover);
			}});
		
		// Tags record the id of the song that the reused button and spinner now belong to.
		helper.songPlayButton.setTag(Integer.valueOf(song.getId()));
		helper.loadingProgressBar.setTag(Integer.valueOf(song.getId()));
		
		helper.moreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int type = 1;
				// A new menu is built on each click and anchored to the tapped button; its width
				// is measured from the adapter's items so the longest entry fits.
				ArrayAdapter<String> mAdapter = new PopupSongAdapter(mContext, type);
				CalmerixFloatingMenu mFloatingMenu = new CalmerixFloatingMenu(mContext, v);
				mFloatingMenu.setAdapter(mAdapter);
				mFloatingMenu.setWidth(Utils.measureContentWidth(mContext, mAdapter));
				mFloatingMenu.setOnItemClickListener(new SongPopupClickListener(mContext, song, mFloatingMenu, mCallback, type));
				mFloatingMenu.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.popup_background));
				mFloatingMenu.show();
			}});
		

		return resizedView;
	}

	/**
	 * Caches a row's child views so rebinding skips findViewById; it is stored as the row view's
	 * tag.
	 */
	private class ViewHelper {
		public TPSquareImage songCover, songVariationBackground;
		public TPFontableTextView songVariation;
		public ImageView songPlayButton;
		public TPFontableTextView songTitle;
		public TPFontableTextView songArtist;
		private ImageView moreButton;
		private ImageView variationArrow;
		private ProgressBar loadingProgressBar;
	}
}
