/*
 * Binds SongData to playlist rows inflated from a layout chosen by the caller, showing cover,
 * market variation, invest button, title, artist and play state. Callers set the playing and
 * buffering songs, then refresh the list so that getView redraws the play icon and the spinner.
 * Rows are reused through a ViewHelper cached in the row tag. Play and cover taps go to the
 * IPlaylistSong callback, and the invest button opens InvestActivity with a shared cover
 * transition. The more button shows a popup built with the type given at construction.
 */
package com.calmerix.playlist;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.invest.InvestActivity;
import com.calmerix.popup.PlaylistSongPopupClickListener;
import com.calmerix.popup.PopupSongAdapter;
import com.calmerix.popup.CalmerixFloatingMenu;
import com.calmerix.tools.Utils;
import com.calmerix.util.TLog;

import java.util.List;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.views.TPFontableTextView;
import pt.fenvenor.views.TPSquareImage;

public class PlaylistSongsAdapter extends ArrayAdapter<SongData>{

	private ActionBarActivity mContext;
	private int mResource;
	private List<SongData> mLista;
	private IPlaylistSong mCallback;

	private SongData currentPlayingSong;
	/**
	 * When true, the large drawables are used, and when false the _small variants, for both the
	 * variation arrow and the play button.
	 */
	private boolean isSquareLayout = false;
	private SongData currentBufferSong;
	/**
	 * Passed to PopupSongAdapter each time a row's popup is built.
	 */
	private int type;
	
	public PlaylistSongsAdapter(ActionBarActivity context, int layoutResourceId, List<SongData> objects, IPlaylistSong callback,int type){
		super(context, layoutResourceId,objects);
		mContext=context; 
		mResource=layoutResourceId;
		mLista=objects;
		mCallback=callback;
		this.type = type;
	}

	/**
	 * Only stores the song; rows on screen change after the list redraws them.
	 */
	public void setCurrentPlayingSong(SongData song){
		this.currentPlayingSong = song;
	}
	
	public void setCurrentBufferSong(SongData song){
		this.currentBufferSong = song;
	}
	
	@Override
	public int getCount(){
		return mLista.size();
	}

	@Override
	public SongData getItem(int position) {
		return mLista.get(position);
	}




	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHelper vh;
		final SongData song = mLista.get(position);

		if(row == null){
			vh = new ViewHelper();
			// The caller supplies the row layout, which must contain every id looked up below and
			// an invest button whose first child is a TextView.
			row = mContext.getLayoutInflater().inflate(mResource, parent, false);

			vh.songCover = (TPSquareImage) row.findViewById(R.id.song_rectangle_item_cover_image);
			vh.songVariation  = (TPFontableTextView) row.findViewById(R.id.song_rectangle_item_variation);
			vh.songPlayButton = (ImageView) row.findViewById(R.id.song_rectangle_item_play_button);
			vh.songTitle = (TPFontableTextView) row.findViewById(R.id.song_rectangle_item_title);
			vh.songArtist = (TPFontableTextView) row.findViewById(R.id.song_rectangle_item_subtitle);
			vh.investButton = (RelativeLayout) row.findViewById(R.id.song_rectangle_item_invest_button);
			vh.moreButton = (ImageView) row.findViewById(R.id.ivMoreOptions);
			vh.variationArrow = (ImageView) row.findViewById(R.id.song_rectangle_item_variation_image);
			vh.loadingProgressBar = (ProgressBar) row.findViewById(R.id.song_rectangle_item_play_button_loading);

			row.setTag(vh);
		}

		// A recycled row still shows the last song bound to it, so each view below is set in every
		// branch of its condition.
		vh = (ViewHelper) row.getTag();

		// A new listener is made for each bind; it only logs load failures with their reason, and
		// its other callbacks do nothing.
		ImageLoadingListener imageListener = new ImageLoadingListener() {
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

			}
		};

		TPImageService.imageLoader.displayImage(Utils.getMyImage(mContext, song.getImages()), vh.songCover, CalmerixApplication.coverImagesLoader,imageListener);

		// INVISIBLE keeps the button's space, so rows line up whether or not the song is in the
		// market.
		if(song.isInMarket()){
			vh.investButton.setVisibility(View.VISIBLE);
		} else{

			vh.investButton.setVisibility(View.INVISIBLE);
		}

		if(song.getMarketInfo() != null){
			// The (int) cast drops any fraction, so 3.9 shows as 3.
			vh.songVariation.setText(String.valueOf((int) song.getMarketInfo().getValue()));

			if(isSquareLayout){

				// "up" and "down" are matched ignoring case, and any other progress string gets
				// the cinza arrow.
				if(song.getMarketInfo().getProgress().equalsIgnoreCase("up")){
					vh.variationArrow.setImageResource(R.drawable.variation_seta_verde);
				} else if(song.getMarketInfo().getProgress().equalsIgnoreCase("down")) {
					vh.variationArrow.setImageResource(R.drawable.variation_seta_vermelha);
				}
				else {
					vh.variationArrow.setImageResource(R.drawable.variation_seta_cinza);
				}
			} else{

				if(song.getMarketInfo().getProgress().equalsIgnoreCase("up")){
					vh.variationArrow.setImageResource(R.drawable.variation_seta_verde_small);
				} else if(song.getMarketInfo().getProgress().equalsIgnoreCase("down")){
					vh.variationArrow.setImageResource(R.drawable.variation_seta_vermelha_small);
				}
				else vh.variationArrow.setImageResource(R.drawable.variation_seta_cinza_small);
			}
		} else{
			vh.songVariation.setText("");
			// These are cleared when there is no market info, so a recycled row loses the previous
			// song's variation.
			vh.variationArrow.setImageDrawable(null);
		}

		// The playing row shows a pause icon and every other row a play icon, each in the size
		// that isSquareLayout selects.
		if(currentPlayingSong != null && currentPlayingSong.getId()==song.getId()){
			if(isSquareLayout){
				vh.songPlayButton.setImageResource(R.drawable.botao_cover_pause);
			} else{
				vh.songPlayButton.setImageResource(R.drawable.botao_cover_pause_small);
			}
		} else{

			if(isSquareLayout){
				vh.songPlayButton.setImageResource(R.drawable.botao_cover_play);
			} else{
				vh.songPlayButton.setImageResource(R.drawable.botao_cover_play_small);
			}
		}
		
		// Only the buffering song's row shows the spinner.
		if(currentBufferSong != null && currentBufferSong.getId()==song.getId())
			vh.loadingProgressBar.setVisibility(View.VISIBLE);
		else
			vh.loadingProgressBar.setVisibility(View.GONE);
		
		// getIsInvested() is compared as a string: exactly "1" gives the reinvest label, and
		// anything else gives the invest label, written into the button's first child.
		if(song.getIsInvested().equals("1")){
			((TextView)vh.investButton.getChildAt(0)).setText(R.string.reinvest);
		}
		else {
			((TextView)vh.investButton.getChildAt(0)).setText(R.string.invest);
		}
		
		vh.songTitle.setText(song.getTitle());
		vh.songArtist.setText(song.getArtist().getName());

		vh.moreButton.setLongClickable(true);
		final ViewHelper helper = vh;
		
		
		// Listeners are set anew on each bind, so they capture this row's current song and
		// position.
		vh.songPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Logs the song's playlist id before forwarding the tap.
				TLog.d(this, "Clicked for play, playlist_id = "+song.getPlaylistId());
				
				mCallback.playButtonClicked(song,position);
			}
		});
		vh.songCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.songCoverClicked(song,position,helper.songCover);

			}
		});
		// The tags carry the bound song's id, overwriting any id from an earlier binding.
		vh.songPlayButton.setTag(song.getId());
		vh.loadingProgressBar.setTag(song.getId());

		vh.investButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			

				// The cover is the shared element, named "album:cover", in the transition to
				// InvestActivity.
				ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mContext, helper.songCover,"album:cover");
				Intent it = new Intent(mContext,InvestActivity.class);
				// putExtra with an object requires SongData to be Serializable or Parcelable.
				it.putExtra("extra_song_invest",song);

				ActivityCompat.startActivity(mContext,it, options.toBundle());
			}
		});

		vh.moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new adapter and a new menu are built on each tap, anchored to the tapped
				// button and sized by measuring the adapter's content.
				ArrayAdapter<String> mAdapter = new PopupSongAdapter(mContext,type);
				CalmerixFloatingMenu mFloatingMenu = new CalmerixFloatingMenu(mContext,v);
				mFloatingMenu.setAdapter(mAdapter);

				int backgroundWidth = Utils.measureContentWidth(mContext,mAdapter);

				mFloatingMenu.setWidth(backgroundWidth);
				// The listener receives mCallback typed as IPlaylistSong, which adds
				// removeSongFromPlaylist to the ISong methods.
				mFloatingMenu.setOnItemClickListener(new PlaylistSongPopupClickListener(mContext, song, mFloatingMenu, mCallback));
				mFloatingMenu.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.popup_background));
				mFloatingMenu.show();

			}
		});
		return row;
	}



	/**
	 * Holds one row's child views, looked up once at inflation and reused each time the row is
	 * recycled.
	 */
	private class ViewHelper {

		public TPSquareImage songCover;
		public TPSquareImage songVariationBackground;
		public TPFontableTextView songVariation;
		public ImageView songPlayButton;
		public TPFontableTextView songTitle;
		public TPFontableTextView songArtist;
		public RelativeLayout investButton;
		private ImageView moreButton;
		private ImageView variationArrow;
		private ProgressBar loadingProgressBar;
	}



}
