/*
 * Binds a list of SongData to queue rows built from R.layout.queue_item, showing ranking, cover,
 * market variation, title, artist and play state for each song. Callers set the currently playing
 * and buffering songs, then refresh the list so that getView redraws the play icon and the
 * spinner. getView reuses recycled rows through a ViewHelper stored in the row tag. It also
 * attaches per-row listeners that send play and cover taps to the IDiscoverySong callback, open
 * InvestActivity with a shared-element transition, or show a floating popup menu.
 */
package com.calmerix.player;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.discovery.IDiscoverySong;
import com.calmerix.invest.InvestActivity;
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

/**
 * The list passed in is the same one handed to ArrayAdapter, and getCount, getItem and getView
 * read it directly, so changes to it show only after the list is redrawn.
 */
public class QueueAdapter extends ArrayAdapter<SongData>{

	private ActionBarActivity mContext;
	private int mResource;
	private List<SongData> mLista;
	private IDiscoverySong mCallback;

	private boolean toolTipIsVisible;
	private TPToolTipView myToolTipView;
	private TPToolTipRelativeLayout toolTipRelativeLayout;
	
	/**
	 * Both songs are matched by getId() in getView; null means that no row shows the pause icon,
	 * or that no row shows the loading spinner.
	 */
	private SongData currentPlayingSong;
	private SongData currentBufferSong;
	
	public QueueAdapter(ActionBarActivity context, int layoutResourceId, List<SongData> objects, IDiscoverySong callback, TPToolTipRelativeLayout toolTipRelativeLayout) {
		super(context, layoutResourceId,objects);
		mContext=context;
		mResource=layoutResourceId;
		mLista=objects;
		mCallback=callback;
		this.toolTipRelativeLayout = toolTipRelativeLayout;
	}
	
	/**
	 * Only stores the song; rows already on screen keep their icons until the list redraws them.
	 */
	public void setCurrentPlayingSong(SongData song){
		this.currentPlayingSong = song; 
	}
	
	public void setCurrentBufferSong(SongData song){
		this.currentBufferSong = song; 
	}

	@Override
	public int getCount(){
		// Counts mLista directly so the count matches getItem and getView, which index the same
		// list.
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

		// convertView is a row the list recycles; only when it is null is a new row inflated and
		// its child views looked up.
		if(row == null){
			vh = new ViewHelper();
			row = mContext.getLayoutInflater().inflate(R.layout.queue_item, parent, false);

			vh.songPosition = (TPFontableTextView) row.findViewById(R.id.song_rectangle_item_position);
			vh.songPositionArrow = (ImageView) row.findViewById(R.id.song_rectangle_item_position_arrow);

			vh.songCover = (TPSquareImage) row.findViewById(R.id.song_rectangle_item_cover_image);
			vh.songVariation  = (TPFontableTextView) row.findViewById(R.id.song_rectangle_item_variation);
			vh.songPlayButton = (ImageView) row.findViewById(R.id.song_rectangle_item_play_button);
			vh.songTitle = (TPFontableTextView) row.findViewById(R.id.song_rectangle_item_title);
			vh.songArtist = (TPFontableTextView) row.findViewById(R.id.song_rectangle_item_subtitle);
			vh.investButton = (RelativeLayout) row.findViewById(R.id.song_rectangle_item_invest_button);
			vh.moreButton = (ImageView) row.findViewById(R.id.song_rectangle_item_more_button);
			vh.variationArrow = (ImageView) row.findViewById(R.id.song_rectangle_item_variation_image);
			vh.loadingProgressBar = (ProgressBar) row.findViewById(R.id.song_rectangle_item_play_button_loading);

			// Caching the ViewHelper in the tag spares findViewById on every later bind of this
			// row.
			row.setTag(vh);
		}

		// A recycled row still shows the last song bound to it, so each view below is set in every
		// branch of its condition.
		vh = (ViewHelper) row.getTag();

		// The position views are checked for null, so a row layout without them still binds.
		if(vh.songPosition != null){
			vh.songPosition.setText(String.valueOf(song.getRanking().getRankingParams()));
		}

		if(vh.songPositionArrow != null){
			// The sign of the ranking progress picks the arrow: above zero gives song_seta_verde,
			// below zero song_seta_vermelha, and zero song_seta_cinza; for example, -2 gives
			// song_seta_vermelha.
			if(song.getRanking().getRankingParamsProgress()  > 0){
				vh.songPositionArrow.setImageResource(R.drawable.song_seta_verde);
			} else if(song.getRanking().getRankingParamsProgress()  < 0){
				vh.songPositionArrow.setImageResource(R.drawable.song_seta_vermelha);
			} else{
				vh.songPositionArrow.setImageResource(R.drawable.song_seta_cinza);
			}
		}

		// The cover loads through the shared image loader with the coverImagesLoader options, from
		// the address that Utils.getMyImage returns for the song's images.
		TPImageService.imageLoader.displayImage(Utils.getMyImage(mContext, song.getImages()), vh.songCover, CalmerixApplication.coverImagesLoader);

		if(song.getMarketInfo() != null){
			// The (int) cast drops any fraction, so a value of 12.7 shows as 12.
			vh.songVariation.setText(String.valueOf((int) song.getMarketInfo().getValue()));

			// Only a progress of "up", in any letter case, gives variation_seta_verde_small; any
			// other string gives variation_seta_vermelha_small.
			if(song.getMarketInfo().getProgress().equalsIgnoreCase("up")){
				vh.variationArrow.setImageResource(R.drawable.variation_seta_verde_small);
			} else {
				vh.variationArrow.setImageResource(R.drawable.variation_seta_vermelha_small);
			}
		} else{
			// Without market info both views are cleared, so a recycled row does not keep the
			// previous song's variation.
			vh.songVariation.setText("");
			vh.variationArrow.setImageDrawable(null);
		}

		// The row whose id matches the playing song shows the pause icon, and every other row
		// shows the play icon.
		if(currentPlayingSong != null && currentPlayingSong.getId()==song.getId())
			vh.songPlayButton.setImageResource(R.drawable.botao_cover_pause_small);
		else
			vh.songPlayButton.setImageResource(R.drawable.botao_cover_play_small);
		// Only the row of currentBufferSong shows the spinner; GONE also removes it from the
		// layout on the other rows.
		if(currentBufferSong != null && currentBufferSong.getId()==song.getId())
			vh.loadingProgressBar.setVisibility(View.VISIBLE);
		else
			vh.loadingProgressBar.setVisibility(View.GONE);
		vh.songTitle.setText(song.getTitle());
		vh.songArtist.setText(song.getArtist().getName());

		vh.moreButton.setLongClickable(true);
		
		// A final copy, so the anonymous listeners below can reach this row's views.
		final ViewHelper helper = vh;
		// Listeners are replaced on every bind, so each one captures the current song and position
		// rather than those from an earlier binding of a recycled row.
		vh.songPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.playButtonClicked(song,position);
			}
		});
		vh.songCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.songCoverClicked(song,position,helper.songCover);
			}
		});
		// The play button and the spinner carry the bound song's id as their tag, replacing the id
		// from any earlier binding.
		vh.songPlayButton.setTag(song.getId());
		vh.loadingProgressBar.setTag(song.getId());
		vh.investButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The cover view is the shared element of the transition, under the name
				// "album:cover".
				ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mContext, helper.songCover,"album:cover");
				Intent it = new Intent(mContext,InvestActivity.class);
				// putExtra with an object requires SongData to be Serializable or Parcelable.
				it.putExtra("extra_song_invest",song);
				
				ActivityCompat.startActivity(mContext,it, options.toBundle());

			}
		});
		
		// Queue rows always use 3 as the popup type and pass it to both PopupSongAdapter and
		// SongPopupClickListener.
		final int type = 3;
		
		vh.moreButton.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				// A new adapter and a new menu are built on each tap, anchored to the tapped more
				// button.
				ArrayAdapter<String> mAdapter = new PopupSongAdapter(mContext,type);
				CalmerixFloatingMenu mFloatingMenu = new CalmerixFloatingMenu(mContext,v);
				mFloatingMenu.setAdapter(mAdapter);

				// The width is measured from the adapter's content before show, so the popup is
				// sized to its entries.
				int backgroundWidth = Utils.measureContentWidth(mContext,mAdapter);

				mFloatingMenu.setWidth(backgroundWidth);
				// The listener receives the song, the menu itself and mCallback, so a chosen entry
				// acts on this row's song.
				mFloatingMenu.setOnItemClickListener(new SongPopupClickListener(mContext, song, mFloatingMenu, mCallback,type));
				mFloatingMenu.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.popup_background));		
				mFloatingMenu.show();

			}
		});
		return row;
	}



	/**
	 * Holds one row's child views; they are looked up once when the row is inflated and reused
	 * each time the row is recycled.
	 */
	private class ViewHelper {

		public TPFontableTextView songPosition;
		public ImageView songPositionArrow;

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
