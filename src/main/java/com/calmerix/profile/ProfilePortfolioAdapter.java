/*
 * Binds a list of songs into expandable portfolio rows, showing cover, title, artist, market
 * variation, profit and any boost item, and routing play, cover and menu taps to the IProfileSong
 * callback. getView inflates a row only when none is recycled, caches its child views in a
 * ViewHelper tag, and rebinds every field on each call so recycled rows never keep another song's
 * state. The host sets the playing and buffering songs from outside; getView reads them to choose
 * play/pause icons and the spinner. The isSameUser flag, fixed at construction, picks between the
 * owner's sell and reinvest controls and a visitor's invest button.
 */
package com.calmerix.profile;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.andexert.expandablelayout.library.ExpandableLayoutItem;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.StoreItem;
import com.calmerix.invest.InvestActivity;
import com.calmerix.main.BaseActivity;
import com.calmerix.popup.PopupSongAdapter;
import com.calmerix.popup.SongPopupClickListener;
import com.calmerix.popup.CalmerixFloatingMenu;
import com.calmerix.tools.Utils;

import java.util.Date;
import java.util.List;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.utils.TPDateUtils;
import pt.fenvenor.views.TPFontableTextView;
import pt.fenvenor.views.TPSquareImage;

public class ProfilePortfolioAdapter extends ArrayAdapter<SongData> {
	private BaseActivity mContext;
	private IProfileSong mCallback;
	private int mResource;
	private List<SongData> mLista;
	private SongData currentPlayingSong;
	private SongData currentBufferSong;
	private boolean isSquareLayout = false;
	private boolean mIsSameUser;

	/**
	 * Keeps the same list passed to the superclass; getCount and getItem read mLista directly, so
	 * the caller's list is the source of rows.
	 */
	public ProfilePortfolioAdapter(BaseActivity context, int layoutResourceId,
			List<SongData> objects, IProfileSong callback, boolean isSameUser) {
		super(context, layoutResourceId, objects);

		this.mContext = context;
		this.mResource = layoutResourceId;
		this.mLista = objects;
		this.mCallback = callback;
		this.mIsSameUser = isSameUser;

	}

	/**
	 * Only stores the song; rows pick it up on their next getView, so the caller has to refresh
	 * the list to see the icon change.
	 */
	public void setCurrentPlayingSong(SongData song) {
		currentPlayingSong = song;
	}

	/**
	 * Like setCurrentPlayingSong, this takes effect only when rows are rebound.
	 */
	public void setCurrentBufferSong(SongData song) {
		currentBufferSong = song;
	}

	@Override
	public int getCount() {
		return mLista.size();
	}

	@Override
	public SongData getItem(int index) {
		return mLista.get(index);
	}

	/**
	 * Holds one row's child views, stored as the row's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	private class ViewHelper {
		public ExpandableLayoutItem listItem;
		public TPSquareImage songCover;
		public TPSquareImage songVariationBackground;
		public ImageView songPlayButton;
		private ImageView variationArrow;
		public TPFontableTextView songVariation;
		public TPFontableTextView songTitle;
		public TPFontableTextView songArtist;
		public RelativeLayout sellButton;
		public TPFontableTextView sellButtonText;
		private ImageView moreButton;
		private ProgressBar loadingProgressBar;
		public TPFontableTextView songProfit;
		public LinearLayout boostPanel;
		public TPFontableTextView boostItem;
		public TPFontableTextView timeInvest;
		public TPFontableTextView amountInvest;
		public RelativeLayout reinvestButton;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final SongData song = mLista.get(position);

		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views looked up once.
		if (row == null) {
			final ViewHelper helper = new ViewHelper();
			row = mContext.getLayoutInflater().inflate(mResource, parent,
					false);

			// ExpandableLayout item
			helper.listItem = (ExpandableLayoutItem) row
					.findViewById(R.id.expandableLayout);

			// Album cover image
			helper.songCover = (TPSquareImage) row
					.findViewById(R.id.profile_portfolio_item_cover_image);

			// Song Variations
			helper.songVariation = (TPFontableTextView) row
					.findViewById(R.id.profile_portfolio_item_variation);
			// Play button image
			helper.songPlayButton = (ImageView) row
					.findViewById(R.id.profile_portfolio_item_play_button);

			// Song title text view
			helper.songTitle = (TPFontableTextView) row
					.findViewById(R.id.profile_portfolio_item_title);

			// Song artist text view
			helper.songArtist = (TPFontableTextView) row
					.findViewById(R.id.profile_portfolio_item_subtitle);

			// Switch song status button
			helper.sellButton = (RelativeLayout) row
					.findViewById(R.id.profile_portfolio_item_sell_button);

			// Switch song status button label
			helper.sellButtonText = (TPFontableTextView) row
					.findViewById(R.id.profile_portfolio_item_sell_text);

			// More options button
			helper.moreButton = (ImageView) row
					.findViewById(R.id.profile_portfolio_item_more_button);

			helper.variationArrow = (ImageView) row
					.findViewById(R.id.profile_portfolio_item_variation_image);

			helper.loadingProgressBar = (ProgressBar) row
					.findViewById(R.id.profile_portfolio_item_play_button_loading);

			helper.songProfit = (TPFontableTextView) row
					.findViewById(R.id.profile_portfolio_profit);

			helper.boostPanel = (LinearLayout) row
					.findViewById(R.id.profile_portfolio_item_content_boost_panel);
			helper.boostItem = (TPFontableTextView) row
					.findViewById(R.id.profile_portfolio_item_content_boost);

			// The time-invested text and reinvest button are looked up only for the owner's view;
			// later code touches them only under the same flag, so they stay null for visitors
			// without being read.
			if (mIsSameUser) {

				// Info panel text
				helper.timeInvest = (TPFontableTextView) row
						.findViewById(R.id.profile_portfolio_item_content_time_invest);

				helper.reinvestButton = (RelativeLayout) row
						.findViewById(R.id.profile_portfolio_item_content_reinvest_button);
			}

			row.setTag(helper);

		}
		// Reached for both new and recycled rows; everything below overwrites the helper's views
		// for the current song.
		final ViewHelper helper = (ViewHelper) row.getTag();

		TPImageService.imageLoader.displayImage(
				Utils.getMyImage(mContext, song.getImages()), helper.songCover,
				CalmerixApplication.coverImagesLoader);

		if (song.getMarketInfo() != null) {
			// The int cast drops any fraction, so a value of 12.7 shows as 12.
			helper.songVariation.setText(String.valueOf((int) song
					.getMarketInfo().getValue()));

			// Progress is matched case-insensitively: "up" and "down" get their own arrows, and
			// any other text gets the fallback drawable.
			if (song.getMarketInfo().getProgress()
					.equalsIgnoreCase("up"))
				helper.variationArrow
						.setImageResource(R.drawable.variation_seta_verde_small);

			else if (song.getMarketInfo().getProgress()
					.equalsIgnoreCase("down"))
				helper.variationArrow
						.setImageResource(R.drawable.variation_seta_vermelha_small);

			else
				helper.variationArrow
						.setImageResource(R.drawable.variation_seta_cinza_small);
		} else {
			// Cleared explicitly so a recycled row does not keep the previous song's variation.
			helper.songVariation.setText("");
			helper.variationArrow.setImageDrawable(null);
		}

		// Matched by id, so only the row of the playing song shows the pause icon; every other row
		// resets to play.
		if (currentPlayingSong != null
				&& currentPlayingSong.getId() == song.getId())
			helper.songPlayButton
					.setImageResource(R.drawable.botao_cover_pause_small);
		else
			helper.songPlayButton
					.setImageResource(R.drawable.botao_cover_play_small);

		// The spinner is shown on the row whose song is buffering and hidden everywhere else,
		// again because rows are recycled.
		if (currentBufferSong != null
				&& currentBufferSong.getId() == song.getId())
			helper.loadingProgressBar.setVisibility(View.VISIBLE);
		else
			helper.loadingProgressBar.setVisibility(View.GONE);

		helper.songTitle.setText(song.getTitle());

		helper.songArtist.setText(song.getArtist().getName());

		// Play button listener
		helper.moreButton.setLongClickable(true);
		helper.songPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position and song are captured per bind, so the listener is replaced on every
				// rebind and always reports the row's current song.
				mCallback.playButtonClicked(song, position);
			}
		});

		// Song cover click listener
		helper.songCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.songCoverClicked(song, position, helper.songCover);
			}
		});

		// Retagged on each bind so the tags follow the song now shown in a recycled row.
		helper.songPlayButton.setTag(song.getId());
		helper.loadingProgressBar.setTag(song.getId());

		if (song.getInvestment() != null) {
			// Profit is the current return minus the amount put in: profit 150 and investment 100
			// give "+50", while 80 and 100 give "-20" in red, since String.valueOf already
			// includes the minus sign.
			int profit = song.getInvestment().getProfit()
					- song.getInvestment().getInvestment();

			if (profit >= 0) {
				helper.songProfit.setText(String.format("+%1$s", profit));
				helper.songProfit
						.setTextColor(mContext.getResources().getColor(
								R.color.calmerix_green));

			} else {
				helper.songProfit.setText(String.valueOf(profit));
				helper.songProfit.setTextColor(mContext.getResources()
						.getColor(R.color.calmerix_red));
			}

			// Only the first game item is shown, and it is read as a StoreItem; an empty or null
			// list hides the boost panel.
			if (song.getInvestment().getGameItems() != null
					&& song.getInvestment().getGameItems().size() > 0) {
				helper.boostPanel.setVisibility(View.VISIBLE);
				helper.boostItem.setText(((StoreItem) song.getInvestment()
						.getGameItems().get(0)).getTitle());
			} else {
				helper.boostPanel.setVisibility(View.GONE);
			}

		} else {
			// With no investment, the profit text and boost panel are cleared so recycled rows
			// show nothing stale.
			helper.songProfit.setText("");
			helper.boostPanel.setVisibility(View.GONE);
		}

		if (mIsSameUser) {
			// Switch song status button listener
			helper.sellButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sell popup lives on ProfileActivity, so any other host only gets a short
					// error toast.
					if (mContext instanceof ProfileActivity) {
						((ProfileActivity) mContext).showSellPopup(song);
					} else {
						Toast.makeText(mContext, "Erro", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
		} else {
			// An invested flag equal to "0" labels the button as invest; any other value labels it
			// as reinvest.
			if (song.getIsInvested().compareTo("0") == 0) {
				helper.sellButtonText.setText(mContext.getString(
						R.string.profile_portfolio_invest).toUpperCase());
			} else {
				helper.sellButtonText.setText(mContext.getString(
						R.string.profile_portfolio_reinvest).toUpperCase());
			}
			helper.sellButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Visitors open InvestActivity with the song as an extra, but only when hosted
					// in ProfileActivity.
					if (mContext instanceof ProfileActivity) {
						Intent voteToProfileIntent = new Intent(mContext,
								InvestActivity.class);
						voteToProfileIntent.putExtra("extra_song_invest", song);
						mContext.startActivity(voteToProfileIntent);
					} else {
						Toast.makeText(mContext, "Erro", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
		}

		helper.moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same type value goes to both the popup adapter and its click listener so the
				// listed entries and their handling agree.
				int type = 1;
				ArrayAdapter<String> mAdapter = new PopupSongAdapter(mContext,
						type);
				CalmerixFloatingMenu mFloatingMenu = new CalmerixFloatingMenu(
						mContext, v);
				mFloatingMenu.setAdapter(mAdapter);
				// The menu width is measured from the adapter's items so the longest entry fits.
				mFloatingMenu
						.setWidth(Utils.measureContentWidth(mContext, mAdapter));
				mFloatingMenu
						.setOnItemClickListener(new SongPopupClickListener(
								mContext, song, mFloatingMenu, mCallback, type));
				mFloatingMenu.setBackgroundDrawable(getContext()
						.getResources().getDrawable(R.drawable.popup_background));
				mFloatingMenu.show();
			}
		});

		if (mIsSameUser && song.getInvestment() != null) {
			// Investment date is given in seconds
			Date data = new Date();
			// The stored date is in seconds, so it is multiplied by 1000 for Date's milliseconds:
			// "1000" becomes 1,000,000 ms. Long.parseLong throws if the string is not numeric.
			data.setTime(Long.parseLong(song.getInvestment().getDate()) * 1000);

			String timePassed = TPDateUtils.getTimepassed(mContext, data);
			String investmentDone = String.valueOf(song.getInvestment()
					.getInvestment());
			String marketInitialValue = String.valueOf(song.getInvestment()
					.getMarketValueInitial());

			// The string resource takes three arguments in order: time passed, amount invested and
			// initial market value.
			Spannable spannedText = new SpannableString(
					mContext.getString(R.string.profile_portfolio_coins_invested,
							timePassed, investmentDone, marketInitialValue));

			// Each value's position is found by text search, and indexOf returns its first
			// occurrence, so the spans below mark wherever each value first appears in the
			// formatted sentence.
			int initTimePassed = TextUtils.indexOf(spannedText, timePassed);
			int initInvestmentDone = TextUtils.indexOf(spannedText,
					investmentDone);
			int initMarketInitialValue = TextUtils.indexOf(spannedText,
					marketInitialValue);

			// Each of the three values gets a bold span and a white colour span over its own
			// length, leaving the rest of the sentence in the view's default style.
			spannedText.setSpan(new StyleSpan(Typeface.BOLD), initTimePassed,
					initTimePassed + timePassed.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannedText
					.setSpan(
							new ForegroundColorSpan(mContext.getResources()
									.getColor(R.color.calmerix_white)),
							initTimePassed, initTimePassed + timePassed.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannedText.setSpan(new StyleSpan(Typeface.BOLD),
					initInvestmentDone, initInvestmentDone
							+ investmentDone.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannedText.setSpan(new ForegroundColorSpan(mContext.getResources()
					.getColor(R.color.calmerix_white)), initInvestmentDone,
					initInvestmentDone + investmentDone.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannedText.setSpan(new StyleSpan(Typeface.BOLD),
					initMarketInitialValue, initMarketInitialValue
							+ marketInitialValue.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannedText.setSpan(new ForegroundColorSpan(mContext.getResources()
					.getColor(R.color.calmerix_white)), initMarketInitialValue,
					initMarketInitialValue + marketInitialValue.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			helper.timeInvest.setText(spannedText);

			helper.reinvestButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cover view is the shared element of the transition into InvestActivity,
					// under the name "album:cover".
					ActivityOptionsCompat options = ActivityOptionsCompat
							.makeSceneTransitionAnimation(mContext,
									helper.songCover, "album:cover");
					Intent investToProfileIntent = new Intent(mContext,
							InvestActivity.class);
					investToProfileIntent.putExtra("extra_song_invest", song);
					ActivityCompat.startActivity(mContext,
							investToProfileIntent, options.toBundle());
				}
			});
		} else if (mIsSameUser) {
			helper.timeInvest.setText("");
			helper.reinvestButton.setOnClickListener(null);
		}

		return row;
	}
}
