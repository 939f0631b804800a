/*
 * Binds songs into discovery tiles or rows, the form chosen once by isSquareLayout. The square
 * layout has no ranking position or arrow, while the rectangle layout shows both and makes the
 * whole row act like a cover tap. Each bind fills title, artist, cover, market variation and
 * invest label. It sets the play button to pause for the song given to setCurrentPlayingSong and
 * shows a spinner for the song given to setCurrentBufferSong. Play, cover and popup-menu actions
 * go to the IDiscoverySong callback, while the invest button opens InvestActivity itself.
 */
package com.calmerix.discovery;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.invest.InvestActivity;
import com.calmerix.main.BaseActivity;
import com.calmerix.popup.PopupSongAdapter;
import com.calmerix.popup.SongPopupClickListener;
import com.calmerix.popup.CalmerixFloatingMenu;
import com.calmerix.tools.Utils;

import java.util.List;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.views.TPFontableTextView;
import pt.fenvenor.views.TPSquareImage;

public class DiscoverySongsAdapter extends ArrayAdapter<SongData> {

	private SongData currentPlayingSong;
	private SongData currentBufferSong;
	private BaseActivity mContext;
	private List<SongData> mLista;
	private int mResource;
	/**
	 * Fixed at construction; it picks the inflated layout, the drawable size variants and whether
	 * the row itself takes clicks.
	 */
	private boolean isSquareLayout = false;
	private IDiscoverySong mCallback;

	public DiscoverySongsAdapter(BaseActivity context, int layoutResourceId, 
			List<SongData> objects, IDiscoverySong callback, boolean isSquareLayout) {
		super(context, layoutResourceId, objects);
		mContext = context;
		mResource = layoutResourceId;
		mLista = objects;
		this.isSquareLayout = isSquareLayout;
		mCallback = callback;
	}
	
	/**
	 * This and setCurrentBufferSong only store the song; the pause icon and spinner follow it when
	 * rows are next bound through getView.
	 */
	public void setCurrentPlayingSong(SongData s){
		currentPlayingSong = s;
	}

	public void setCurrentBufferSong(SongData s){
		currentBufferSong = s;
	}

	@Override
	public int getCount() {
		return mLista.size();
	}

	@Override
	public SongData getItem(int index) {
		return mLista.get(index);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		final SongData song = mLista.get(position);
		ViewHelper helper = null;
		// A view without a ViewHelper tag is treated like no view and replaced by a fresh
		// inflation, so only rows built here are reused.
		if (view == null || view.getTag() == null) {
			helper = new ViewHelper();
			if(isSquareLayout){
				LayoutInflater inflater = mContext.getLayoutInflater();
				view = inflater.inflate(R.layout.song_square_item, parent, false);
				// The square tile has no position text or arrow; these stay null and the binding
				// below skips them.
				helper.songPosition = null;
				helper.songPositionArrow = null;
				helper.songCover = (TPSquareImage) view.findViewById(R.id.song_square_item_cover_image);
				helper.songVariation = (TPFontableTextView) view.findViewById(R.id.song_square_item_variation);
				helper.songPlayButton = (ImageView) view.findViewById(R.id.song_square_item_play_button);
				helper.songTitle = (TPFontableTextView) view.findViewById(R.id.song_square_item_title);
				helper.songArtist = (TPFontableTextView) view.findViewById(R.id.song_square_item_subtitle);
				helper.investButton = (RelativeLayout) view.findViewById(R.id.song_square_item_invest_button);
				helper.moreButton = (ImageView) view.findViewById(R.id.song_square_item_more_button);
				helper.variationArrow = (ImageView) view.findViewById(R.id.song_square_item_variation_image);
				helper.loadingProgressBar = (ProgressBar) view.findViewById(R.id.song_square_item_play_button_loading);
				helper.parentView = view;
			} else {
				LayoutInflater inflater = mContext.getLayoutInflater();
				view = inflater.inflate(R.layout.song_rectangle_item, parent, false);
				helper.songPosition = (TPFontableTextView) view.findViewById(R.id.song_rectangle_item_position);
				helper.songPositionArrow = (ImageView) view.findViewById(R.id.song_rectangle_item_position_arrow);
				helper.songCover = (TPSquareImage) view.findViewById(R.id.song_rectangle_item_cover_image);
				helper.songVariation = (TPFontableTextView) view.findViewById(R.id.song_rectangle_item_variation);
				helper.songPlayButton = (ImageView) view.findViewById(R.id.song_rectangle_item_play_button);
				helper.songTitle = (TPFontableTextView) view.findViewById(R.id.song_rectangle_item_title);
				helper.songArtist = (TPFontableTextView) view.findViewById(R.id.song_rectangle_item_subtitle);
				helper.investButton = (RelativeLayout) view.findViewById(R.id.song_rectangle_item_invest_button);
				helper.moreButton = (ImageView) view.findViewById(R.id.song_rectangle_item_more_button);
				helper.variationArrow = (ImageView) view.findViewById(R.id.song_rectangle_item_variation_image);
				helper.loadingProgressBar = (ProgressBar) view.findViewById(R.id.song_rectangle_item_play_button_loading);
				helper.parentView = view;
			}
			view.setTag(helper);
		}
		
		helper = (ViewHelper) view.getTag();
		
		// Positions are shown 1-based, so the item at index 0 reads "1".
		if (helper.songPosition!=null)
			helper.songPosition.setText(String.valueOf(position + 1));
		
		if (helper.songPositionArrow != null){
			// Positive ranking progress picks song_seta_verde, negative song_seta_vermelha and
			// zero song_seta_cinza.
			if (song.getRanking().getRankingParamsProgress() > 0)
				helper.songPositionArrow.setImageResource(R.drawable.song_seta_verde);
			else if(song.getRanking().getRankingParamsProgress() < 0)
				helper.songPositionArrow.setImageResource(R.drawable.song_seta_vermelha);
			else
				helper.songPositionArrow.setImageResource(R.drawable.song_seta_cinza);
		}

		TPImageService.imageLoader.displayImage(Utils.getMyImage(mContext, song.getImages()), helper.songCover, CalmerixApplication.coverImagesLoader);

		if(song.getMarketInfo() != null) {
			// The market value is cast to int, dropping any fraction, so 12.7 is shown as "12".
			helper.songVariation.setText(String.valueOf((int) song.getMarketInfo().getValue()));
			if (isSquareLayout){
				// Progress is matched ignoring case; anything other than "up" or "down" falls
				// through to the _cinza drawable, and the rectangle layout uses the _small
				// variants.
				if (song.getMarketInfo().getProgress().equalsIgnoreCase("up")){
					helper.variationArrow.setImageResource(R.drawable.variation_seta_verde);
				} else if (song.getMarketInfo().getProgress().equalsIgnoreCase("down")){
					helper.variationArrow.setImageResource(R.drawable.variation_seta_vermelha);
				} else {
					helper.variationArrow.setImageResource(R.drawable.variation_seta_cinza);
				}
			} else {
				if (song.getMarketInfo().getProgress().equalsIgnoreCase("up")){
					helper.variationArrow.setImageResource(R.drawable.variation_seta_verde_small);
				} else if (song.getMarketInfo().getProgress().equalsIgnoreCase("down")){
					helper.variationArrow.setImageResource(R.drawable.variation_seta_vermelha_small);
				} else {
					helper.variationArrow.setImageResource(R.drawable.variation_seta_cinza_small);
				}
			}
		}else{
			// Cleared explicitly so a recycled view does not keep the previous song's variation
			// text or arrow.
			helper.songVariation.setText("");
			helper.variationArrow.setImageDrawable(null);
		}

		// Songs are matched by id, so the pause icon appears on any item with the playing song's
		// id.
		if(currentPlayingSong != null && currentPlayingSong.getId() == song.getId()){
			if (isSquareLayout)
				helper.songPlayButton.setImageResource(R.drawable.botao_cover_pause);
			else
				helper.songPlayButton.setImageResource(R.drawable.botao_cover_pause_small);
		}
		else{
			if (isSquareLayout)
				helper.songPlayButton.setImageResource(R.drawable.botao_cover_play);
			else
				helper.songPlayButton.setImageResource(R.drawable.botao_cover_play_small);
		}
		
		if(currentBufferSong != null && currentBufferSong.getId() == song.getId()){
			helper.loadingProgressBar.setVisibility(View.VISIBLE);
		}
		else {
			helper.loadingProgressBar.setVisibility(View.GONE);
		}

		helper.songTitle.setText(song.getTitle());
		helper.songArtist.setText(song.getArtist().getName());

		helper.moreButton.setLongClickable(true);

		helper.songPlayButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				mCallback.playButtonClicked(song, position);
			}
		});
		
		helper.songCover.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallback.songCoverClicked(song, position, (TPSquareImage)v);
			}
		});

		// Final copy of the helper for the listeners below, which read its cover view when
		// clicked.
		final ViewHelper holder = helper;

		helper.songPlayButton.setTag(song.getId());
		helper.loadingProgressBar.setTag(song.getId());
		
		// The invest button's first child must be a TextView; its label becomes reinvest only when
		// getIsInvested is exactly "1", otherwise invest.
		if (song.getIsInvested().equals("1"))
			((TextView)helper.investButton.getChildAt(0)).setText(R.string.reinvest);
		else 
			((TextView)helper.investButton.getChildAt(0)).setText(R.string.invest);
		
		helper.investButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Opens the invest screen with the song under the "extra_song_invest" extra and a
				// shared-element transition from this row's cover, named "album:cover".
				ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mContext, holder.songCover, "album:cover");
				Intent intent = new Intent(mContext, InvestActivity.class);
				intent.putExtra("extra_song_invest", song);
                ActivityCompat.startActivity(mContext, intent, options.toBundle());
			}
		});
		
		// Square tiles clear the row listener so a recycled view cannot keep one; rectangle rows
		// forward a tap to songCoverClicked along with the cover view.
		if (isSquareLayout){
			helper.parentView.setClickable(false);
			helper.parentView.setOnClickListener(null);
		} else {
			helper.parentView.setClickable(true);
			helper.parentView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mCallback.songCoverClicked(song, position, holder.songCover);
				}
			});
		}

		helper.moreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// The same type value is passed to both the popup adapter and its click listener.
				int type = 1;
				
				ArrayAdapter<String> mAdapter = new PopupSongAdapter(mContext, type);

				CalmerixFloatingMenu mFloatingMenu = new CalmerixFloatingMenu(mContext, view); 
				
				mFloatingMenu.setAdapter(mAdapter);
				
				// The popup is sized to its widest item, measured from the adapter, before it is
				// shown.
				mFloatingMenu.setWidth(Utils.measureContentWidth(mContext, mAdapter));
				
				mFloatingMenu.setOnItemClickListener(new SongPopupClickListener(mContext, song, mFloatingMenu, mCallback, type));
				
				mFloatingMenu.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.popup_background));
				
				mFloatingMenu.show();
			}
		});

		return view;
	}

	
	/**
	 * Helper class
	 */
	private class ViewHelper {

		public TPSquareImage songCover;
		public TPFontableTextView songPosition;
		public TPFontableTextView songVariation;
		public ImageView songPositionArrow;
		public TPFontableTextView songTitle;
		public TPFontableTextView songArtist;
		public RelativeLayout investButton;
		private ImageView moreButton;
		private View parentView;
		public TPSquareImage songVariationBackground;
		private ProgressBar loadingProgressBar;
		private ImageView variationArrow;
		public ImageView songPlayButton;
	}

}
