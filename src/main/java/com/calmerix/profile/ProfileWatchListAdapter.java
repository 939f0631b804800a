/*
 * Renders songs as list items with a cover, a market value with a trend arrow, a play or pause
 * button, a buffering spinner, an invest or reinvest button and a more-options button. The host
 * records the playing and buffering songs through setters; getView matches them by song ID on each
 * bind. Play and cover taps go to an IProfileSong callback. The invest button opens InvestActivity
 * with a shared cover transition. The more button opens a floating popup menu whose item clicks
 * are handled by SongPopupClickListener, which is given the same callback. isSquareLayout picks
 * between full-size and small drawables.
 */
package com.calmerix.profile;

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
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.invest.InvestActivity;
import com.calmerix.popup.PopupSongAdapter;
import com.calmerix.popup.SongPopupClickListener;
import com.calmerix.popup.CalmerixFloatingMenu;
import com.calmerix.tools.TPToolTipRelativeLayout;
import com.calmerix.tools.Utils;

import java.util.List;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.views.TPFontableTextView;
import pt.fenvenor.views.TPSquareImage;

public class ProfileWatchListAdapter extends ArrayAdapter<SongData> {

	private ActionBarActivity mContext;

	private int mResource;

	private List<SongData> mLista;

	private IProfileSong mCallback;

	/**
	 * Chooses the full-size drawables when true and the _small ones when false, for both the trend
	 * arrow and the play button.
	 */
	private boolean isSquareLayout = false;

	/**
	 * Compared by getId with each row during binding; null means no row shows pause or the
	 * spinner.
	 */
	private SongData currentPlayingSong, currentBufferSong;

	public ProfileWatchListAdapter(ActionBarActivity context, int layoutResourceId, List<SongData> objects,
			TPToolTipRelativeLayout toolTipRelativeLayout, IProfileSong callback) {

		super(context, layoutResourceId, objects);
		mContext = context;
		mResource = layoutResourceId;
		mLista = objects;
		mCallback = callback;
	}

	/**
	 * Only stores the song; rows show it the next time getView runs for them.
	 */
	public void setCurrentPlayingSong(SongData currentPlayingSong) {
		this.currentPlayingSong = currentPlayingSong;
	}

	public void setCurrentBufferSong(SongData currentBufferSong) {
		this.currentBufferSong = currentBufferSong;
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

		if (view == null) {
			ViewHelper helper = new ViewHelper();
			LayoutInflater li = mContext.getLayoutInflater();
			// Inflates the layout resource given to the constructor, so one adapter class serves
			// different item layouts.
			view = li.inflate(mResource, parent, false);
			helper.songCover = (TPSquareImage) view.findViewById(R.id.profile_watch_item_cover_image);
			helper.songVariation = (TPFontableTextView) view.findViewById(R.id.profile_watch_item_variation);
			helper.songPlayButton = (ImageView) view.findViewById(R.id.profile_watch_item_play_button);
			helper.songTitle = (TPFontableTextView) view.findViewById(R.id.profile_watch_item_title);
			helper.songArtist = (TPFontableTextView) view.findViewById(R.id.profile_watch_item_subtitle);
			helper.investButton = (RelativeLayout) view.findViewById(R.id.profile_watch_item_invest_button);
			helper.moreButton = (ImageView) view.findViewById(R.id.profile_watch_item_more_button);
			helper.variationArrow = (ImageView) view.findViewById(R.id.profile_watch_item_variation_image);
			helper.loadingProgressBar = (ProgressBar) view.findViewById(R.id.profile_watch_item_play_button_loading);
			view.setTag(helper);
		}
		final ViewHelper helper = (ViewHelper) view.getTag();

		// The cover loads asynchronously; only load failures are logged, and the other listener
		// callbacks do nothing.
		TPImageService.imageLoader.displayImage(Utils.getMyImage(mContext, song.getImages()), helper.songCover,
				CalmerixApplication.coverImagesLoader, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View loadingView) {

						// Nothing to do
					}

					@Override
					public void onLoadingFailed(String imageUri, View loadingView, FailReason reason) {

						Log.e("Calmerix Error", "failReason: " + reason);
					}

					@Override
					public void onLoadingComplete(String imageUri, View loadingView, Bitmap loadedImage) {

						// Nothing to do
					}

					@Override
					public void onLoadingCancelled(String imageUri, View loadingView) {

						// Nothing to do
					}
				});

		// INVISIBLE keeps the button's space, so row layout does not shift between market and
		// non-market songs.
		if (song.isInMarket())
			helper.investButton.setVisibility(View.VISIBLE);
		else
			helper.investButton.setVisibility(View.INVISIBLE);

		if (song.getMarketInfo() != null) {
			// The value is cast to int, so the fraction is dropped before display, e.g. 12.9 shows
			// as "12".
			helper.songVariation.setText(String.valueOf((int) song.getMarketInfo().getValue()));
			if (isSquareLayout) {
				// Progress is matched case-insensitively, so "UP" counts as up; any value other
				// than up or down gets the grey arrow.
				if (song.getMarketInfo().getProgress().equalsIgnoreCase("up"))
					helper.variationArrow.setImageResource(R.drawable.variation_seta_verde);
				else if (song.getMarketInfo().getProgress().equalsIgnoreCase("down"))
					helper.variationArrow.setImageResource(R.drawable.variation_seta_vermelha);
				else
					helper.variationArrow.setImageResource(R.drawable.variation_seta_cinza);
			} else {
				if (song.getMarketInfo().getProgress().equalsIgnoreCase("up"))
					helper.variationArrow.setImageResource(R.drawable.variation_seta_verde_small);
				else if (song.getMarketInfo().getProgress().equalsIgnoreCase("down"))
					helper.variationArrow.setImageResource(R.drawable.variation_seta_vermelha_small);
				else
					helper.variationArrow.setImageResource(R.drawable.variation_seta_cinza_small);
			}
		} else {
			// Both the text and the arrow are cleared so a recycled row does not keep the previous
			// song's values.
			helper.songVariation.setText("");
			helper.variationArrow.setImageDrawable(null);
		}

		// The pause image is shown only on the row whose ID matches the playing song; every other
		// row gets play.
		if (currentPlayingSong != null && currentPlayingSong.getId() == song.getId()) {
			if (isSquareLayout)
				helper.songPlayButton.setImageResource(R.drawable.botao_cover_pause);
			else
				helper.songPlayButton.setImageResource(R.drawable.botao_cover_pause_small);

		} else {
			if (isSquareLayout)
				helper.songPlayButton.setImageResource(R.drawable.botao_cover_play);
			else
				helper.songPlayButton.setImageResource(R.drawable.botao_cover_play_small);
		}

		// The spinner shows only on the row whose ID matches the buffering song.
		if (currentBufferSong != null && currentBufferSong.getId() == song.getId()) {
			helper.loadingProgressBar.setVisibility(View.VISIBLE);
		} else {
			helper.loadingProgressBar.setVisibility(View.GONE);
		}

		helper.songTitle.setText(song.getTitle());
		helper.songArtist.setText(song.getArtist().getName());
		helper.moreButton.setLongClickable(true);

		// Listeners are reset on every bind so a recycled row reports this song and position, not
		// an earlier one.
		helper.songPlayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mCallback.playButtonClicked(song, position);
			}
		});

		helper.songCover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallback.songCoverClicked(song, position, helper.songCover);
			}
		});

		// The song ID goes on the play button and spinner tags. The holder lives on the row view's
		// tag, so the two uses do not clash.
		helper.songPlayButton.setTag(song.getId());
		helper.loadingProgressBar.setTag(song.getId());

		helper.investButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cover is the shared element, named "album:cover". The activity is started
				// for a result with request code 1.
				ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mContext, helper.songCover, "album:cover");
				Intent intent = new Intent(mContext, InvestActivity.class);
				intent.putExtra("extra_song_invest", song);
				ActivityCompat.startActivityForResult(mContext, intent, 1, options.toBundle());
			}

		});

		helper.moreButton.setOnClickListener(new View.OnClickListener() {

			private ArrayAdapter<String> mAdapter;
			private CalmerixFloatingMenu mFloatingMenu;

			@Override
			public void onClick(View view) {

				// The same option value goes to both the popup adapter and its click listener, so
				// the listed items and their handling match.
				int popOptions = 1;

				mAdapter = new PopupSongAdapter(mContext, popOptions);
				mFloatingMenu = new CalmerixFloatingMenu(mContext, view);
				mFloatingMenu.setAdapter(mAdapter);
				// The popup is sized to the measured width of its adapter's content.
				mFloatingMenu.setWidth(Utils.measureContentWidth(mContext, mAdapter));
				mFloatingMenu.setOnItemClickListener(new SongPopupClickListener(mContext, song, mFloatingMenu, mCallback, popOptions));
				mFloatingMenu.setBackgroundDrawable(ProfileWatchListAdapter.this.getContext().getResources()
						.getDrawable(R.drawable.popup_background));
				mFloatingMenu.show();
			}
		});

		// Only the exact string "1" shows reinvest; any other value shows invest. The label is the
		// first child of the invest layout.
		if (song.getIsInvested().equals("1"))
			((TextView) helper.investButton.getChildAt(0)).setText(R.string.reinvest);
		else
			((TextView) helper.investButton.getChildAt(0)).setText(R.string.invest);

		return view;
	}

	/**
	 * Row view holder kept in each inflated view's tag.
	 */
	private class ViewHelper {

		public TPSquareImage songCover, songVariationBackground;
		public ImageView songPlayButton;
		public TPFontableTextView songVariation;
		public TPFontableTextView songTitle;
		public TPFontableTextView songArtist;
		public RelativeLayout investButton;
		private ImageView variationArrow, moreButton;
		private ProgressBar loadingProgressBar;
	}

}
