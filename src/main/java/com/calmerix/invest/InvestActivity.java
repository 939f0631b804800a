/*
 * Lets the user pick an amount to invest in one song, confirm it in a dialog, and return a boolean
 * result to the caller. The song comes from a parcelled intent extra, from a server lookup by id,
 * or from the bound music service's current song. Once the song is known, setContent fills the
 * views and requests the investment limits and, for songs not yet invested in, the user's boost
 * items. Seek bar progress is mapped through getAmountSelected onto the limit range, and the
 * approve request sends that amount plus an optional boost item. While resumed, the screen also
 * binds the music service, moves the parallax background with the sensors, and listens on a
 * Firebase path for popups to show.
 */
package com.calmerix.invest;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.nvanbenschoten.motion.ParallaxImageView;
import com.calmerix.ICalmerixMusicService;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.InvestmentLimit;
import com.calmerix.database.Popup;
import com.calmerix.database.StoreItem;
import com.calmerix.database.User;
import com.calmerix.database.UserToken;
import com.calmerix.services.AppWebServiceCallback;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.services.CalmerixMusicService;
import com.calmerix.tools.CalmerixDialog;
import com.calmerix.tools.Utils;
import com.calmerix.util.TLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.views.TPFontableButton;
import pt.fenvenor.views.TPFontableTextView;
import pt.fenvenor.views.TPSquareImage;

public class InvestActivity extends ActionBarActivity {

	/**
	 * Intent extra key for a parcelled song. When the extra is present and non-null, the music
	 * service is not asked for the current song.
	 */
	public static final String EXTRA_SONG_INVEST = "extra_song_invest";
	/**
	 * Intent extra key for a song id string. It is read only when the parcel extra is absent, and
	 * the song is then fetched from the server.
	 */
	public static final String EXTRA_SONG_ID = "song:id";
	/**
	 * Key of the boolean in the result intent. It is true after a completed investment is
	 * acknowledged and false when the screen is closed or cancelled.
	 */
	public static final String INVEST_ACTIVITY_RESULT = "invest:result";
	/**
	 * Self reference used inside the anonymous listeners, where this would mean the listener
	 * rather than the activity.
	 */
	private InvestActivity mainActivity;
	private SongData mCurrentPlayingSong;
	private InvestmentLimit mInvestmentLimit;
	private UserToken mUserToken;
	private User mUser;
	/**
	 * Recomputed on every seek bar change by updateInvestmentValues. It is shown in the
	 * confirmation text and sent as the amount parameter.
	 */
	private int mCurrentInvestAmount;
	private RelativeLayout mLoadingView;
	private ArcSeekBar mAmountSeekBar;
	private TextSwitcher mAmount;
	private TPFontableTextView mSongVariation;
	private TPFontableTextView mWallet;
	private ImageView mInvestOutcome;
	private TPFontableTextView mSongTitle, mArtistName;
	private TPSquareImage mSongCover;
	private ParallaxImageView mInvestBackground;
	private LinearLayout mSongDataContainer;
	private ImageView closeBtn, cancelBtn, confirmBtn;
	private FrameLayout mFrameContent;
	private LinearLayout mLayoutOperations, mLayoutBtns;
	private TPFontableButton boostPanelButton;
	private TPFontableTextView boostPanelText;
	private LinearLayout boostPanel;

	/**
	 * Codes for addErrorLayout, valued 1, 2 and 3. Only INVEST_MAX_LIMIT changes the error title;
	 * the other codes leave it blank.
	 */
	private static final int INVEST_EMPTY_WALLET = 1;
	private static final int INVEST_MAX_LIMIT = INVEST_EMPTY_WALLET + 1;
	private static final int INVEST_SONG_NOT_MARKET = INVEST_EMPTY_WALLET + 2;

	/**
	 * Created anew in each onResume and detached in onPause, so onPause depends on onResume having
	 * assigned it.
	 */
	private Firebase refPopups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invest);
		mainActivity = this;
		// Read once here. The token authorises every request, and the user's wallet clamps the
		// limit and gives the remaining balance.
		mUserToken = CalmerixApplication.getCalmerixCredentials();
		mUser = CalmerixApplication.getCurrentUser();
		mLoadingView = (RelativeLayout) findViewById(R.id.invest_loading);

		// Three sources for the song. A non-null parcel is used directly. A song id starts a
		// server load and leaves getDataFromService at its default false, so the service will not
		// override it. With neither extra, or a null parcel, the song comes from the service.
		if (getIntent().hasExtra(EXTRA_SONG_INVEST)) {
			mCurrentPlayingSong = getIntent().getParcelableExtra(EXTRA_SONG_INVEST);
			TLog.d(this, "Current Playing Song: " + mCurrentPlayingSong);
			if (mCurrentPlayingSong != null) {
				getDataFromService = false;
			} else {
				getDataFromService = true;
			}
		} else if (getIntent().hasExtra(EXTRA_SONG_ID)) {
			TLog.d(this, "Loading from Song id");
			// This can show the loading overlay before initView only because mLoadingView is
			// assigned above.
			loadSongFromServer(getIntent().getStringExtra(EXTRA_SONG_ID));
		} else {
			getDataFromService = true;
		}

		// initView calls setContent only in the parcel case. Otherwise content waits for the
		// server callback or the service connection.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Binds on every resume, paired with the unbind in onPause. A song is loaded from the
		// connection only while getDataFromService is true.
		bindService(new Intent(this, CalmerixMusicService.class), mConnection, Context.BIND_AUTO_CREATE);

		ParallaxImageView backgroundImage = (ParallaxImageView) findViewById(R.id.invest_background);
		// Sensor updates for the parallax effect run only between this call and the unregister in
		// onPause.
		backgroundImage.registerSensorManager();

		// Stays empty when no user is stored or the lookup throws; the popup path is then built
		// without a user hash.
		String user_md5 = "";

		try {
			// Takes the first stored user. Any exception is logged and swallowed so that resume
			// still completes.
			if (CalmerixApplication.databaseBinder.userSet.size() > 0) {
				User mUser = (User) CalmerixApplication.databaseBinder.userSet.get(0);
				user_md5 = Utils.MD5(mUser.getUserID());
			}
		} catch (Exception e) {
			Log.e("Calmerix Error", "initFirebase: " + e.getMessage());
		}

		// The path is the base location, then the hashed user id, then popups. Adding the listener
		// here and removing it in onPause keeps exactly one registration while the screen is
		// resumed.
		refPopups = new Firebase(String.format("%s/%s/popups", "https://beta-data.example", user_md5));
		refPopups.addValueEventListener(refPopupsEventListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Balances the bindService in onResume.
		releaseService();

		ParallaxImageView backgroundImage = (ParallaxImageView) findViewById(R.id.invest_background);
		backgroundImage.unregisterSensorManager();

		refPopups.removeEventListener(refPopupsEventListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	private void releaseService() {
		unbindService(mConnection);
	}

	private void initView() {
		mInvestBackground = (ParallaxImageView) findViewById(R.id.invest_background);
		mSongCover = (TPSquareImage) findViewById(R.id.invest_song_cover_image);
		mSongVariation = (TPFontableTextView) findViewById(R.id.invest_song_variation);
		mInvestOutcome = (ImageView) findViewById(R.id.invest_song_outcome);
		mSongTitle = (TPFontableTextView) findViewById(R.id.invest_music_title);
		mArtistName = (TPFontableTextView) findViewById(R.id.invest_music_artist);
		mAmountSeekBar = (ArcSeekBar) findViewById(R.id.invest_seek_bar);
		mAmount = (TextSwitcher) findViewById(R.id.invest_amount);
		// TextSwitcher asks the factory for its two children. Each child is inflated with mAmount
		// as the layout parent but is not attached, so the switcher can add it itself.
		mAmount.setFactory(new ViewSwitcher.ViewFactory() {

			@Override
			public View makeView() {
				TPFontableTextView myText = (TPFontableTextView) getLayoutInflater().inflate(R.layout.invest_text_view, mAmount, false);
				return myText;
			}
		});

		final Animation in = AnimationUtils.loadAnimation(this, R.anim.overshoot_in);
		in.setDuration(150);

		final Animation out = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);

		mWallet = (TPFontableTextView) findViewById(R.id.invest_wallet);
		mSongDataContainer = (LinearLayout) findViewById(R.id.invest_song_data_panel);
		closeBtn = (ImageView) findViewById(R.id.invest_close);
		cancelBtn = (ImageView) findViewById(R.id.invest_cancel_investment);
		confirmBtn = (ImageView) findViewById(R.id.invest_confirm_investment);
		mFrameContent = (FrameLayout) findViewById(R.id.invest_frame_content);
		mLayoutOperations = (LinearLayout) findViewById(R.id.invest_layout_operations);
		boostPanelText = (TPFontableTextView) findViewById(R.id.boosts_panel_number);
		boostPanelButton = (TPFontableButton) findViewById(R.id.player_choose_addon_btn);
		// The button stays disabled until getMyStoreAddons returns at least one item.
		boostPanelButton.setEnabled(false);

		mAmountSeekBar.setThumb(getResources().getDrawable(R.drawable.invest_seek_bar_thumb));
		mAmountSeekBar.setColors(getResources().getColor(R.color.calmerix_gray_light), getResources().getColor(R.color.calmerix_white));
		mAmountSeekBar.setOnSeekBarChangeListener(seekBarListener);
		mAmountSeekBar.setProgress(0);

		// Close and cancel both finish with a false result and send no request.
		closeBtn.setOnClickListener(closeActivity);
		cancelBtn.setOnClickListener(closeActivity);

		confirmBtn.setOnClickListener(confirmInvestment);

		mLayoutBtns = (LinearLayout) findViewById(R.id.investment_panel);
		boostPanel = (LinearLayout) findViewById(R.id.boosts_panel);
		// The overlay stays until getSongLimitCallback or one of the failure callbacks hides it.
		showLoadingView();

		// Only the parcel extra has set the song by this point.
		if (mCurrentPlayingSong != null) {
			setContent();
		}
	}

	private void loadSongFromServer(String songId) {
		showLoadingView();
		// Requests the song details, with the listed fields and image densities, for
		// getSongDetailsCallback. Credentials are fetched again from the application instead of
		// using mUserToken.
		AppWebServiceRequester.startRequest(this, 4, 1, getSongDetailsCallback, null,
				new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
				new Pair<String, String>("song", songId),
				new Pair<String, String>("fields",
						"images,market,artist,rankings,stats,am_i_following,level,game_status,html5url,in_market,is_invested,links"),
				new Pair<String, String>("image_size", "@ldpi,@mdpi,@hdpi,@xhdpi,@xxhdpi,@xxxhdpi"),
				new Pair<String, String>("lang", getString(R.string.lang)));
	}

	/**
	 * Handles the song details. A non-empty array supplies the song as its first element and
	 * triggers setContent; a null, non-array or empty result changes nothing.
	 */
	private AppWebServiceCallback getSongDetailsCallback = new AppWebServiceCallback() {

		@Override
		public <T> void onSucess(Object object, Object tag) {
			if (object != null) {
				if (object instanceof Object[]) {
					Object[] songList = (Object[]) object;
					if (songList.length > 0) {
						mCurrentPlayingSong = (SongData) songList[0];
						setContent();
					}
				}
			}
		}

		@Override
		public void onProgress(float percent, Object tag) {

		}

		// On failure the amount and button panels are hidden and the server message is shown under
		// the empty wallet code, which leaves the error title blank.
		@Override
		public void onFailure(int errorCode, String errorMsg, Object tag) {
			Log.e("Calmerix Error", "getUserCallback onFailure: " + errorCode);
			mLayoutOperations.setVisibility(View.INVISIBLE);
			mLayoutBtns.setVisibility(View.INVISIBLE);
			addErrorLayout(INVEST_EMPTY_WALLET, errorMsg);
			hideLoadingView();
		}

	};

	private View.OnClickListener closeActivity = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			finishActivityWithResult(false);
		}
	};

	/**
	 * Runs when the user approves the confirmation. It starts the investment request and dismisses
	 * the dialog at once. The loading overlay stays up until confirmInvestmentCallback reports
	 * back.
	 */
	private CalmerixDialog.CalmerixDialogCallback confirmCallback = new CalmerixDialog.CalmerixDialogCallback() {

		@Override
		public void onPositiveButtonClick(Dialog dialog) {
			showLoadingView();
			// A value of -1 means no boost item. The first item marked toUse wins, and when
			// userAddons is still null the request goes without one.
			int addon_id = -1;
			if (userAddons != null) {
				for (int i = 0; i < userAddons.size(); i++) {
					if (userAddons.get(i).isToUse()) {
						addon_id = userAddons.get(i).getGameItemId();
						break;
					}
				}
			}
			// The two requests are the same except that game_item_id is added only when a boost
			// item was chosen.
			if (addon_id == -1) {
				AppWebServiceRequester.startRequest(mainActivity, 34, 2,
						confirmInvestmentCallback, null,
						new Pair<String, String>("access_token", mUserToken.getAccessToken()),
						new Pair<String, String>("amount", String.valueOf(mCurrentInvestAmount)),
						new Pair<String, String>("lang", getString(R.string.lang)),
						new Pair<String, String>("song", String.valueOf(mCurrentPlayingSong.getId())),
						new Pair<String, String>("approve", String.valueOf(1)));
			} else {
				AppWebServiceRequester.startRequest(mainActivity, 34, 2,
						confirmInvestmentCallback, null,
						new Pair<String, String>("access_token", mUserToken.getAccessToken()),
						new Pair<String, String>("amount", String.valueOf(mCurrentInvestAmount)),
						new Pair<String, String>("lang", getString(R.string.lang)),
						new Pair<String, String>("song", String.valueOf(mCurrentPlayingSong.getId())),
						new Pair<String, String>("game_item_id", String.valueOf(addon_id)),
						new Pair<String, String>("approve", String.valueOf(1)));
			}
			dialog.dismiss();
		}

		@Override
		public void onNegativeButtonClick(Dialog dialog) {
			dialog.dismiss();
		}

	};

	/**
	 * Nothing is sent on this click. The dialog formats the current amount into its text and hands
	 * the user's answer to confirmCallback.
	 */
	private View.OnClickListener confirmInvestment = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			CalmerixDialog.showCommonDialog(
					mainActivity,
					getString(R.string.invest_confirmation_title),
					getString(R.string.popup_invest_confirm_text, mCurrentInvestAmount),
					getString(R.string.popup_confirm_btn_text).toUpperCase(),
					getString(R.string.popup_cancel_btn_text).toUpperCase(),
					confirmCallback);

		}
	};

	/**
	 * Attached to the single-button success dialog. Acknowledging it finishes with a true result;
	 * the negative handler has nothing to do.
	 */
	private CalmerixDialog.CalmerixDialogCallback okCallback = new CalmerixDialog.CalmerixDialogCallback() {

		@Override
		public void onPositiveButtonClick(Dialog dialog) {
			mainActivity.finishActivityWithResult(true);
		}

		@Override
		public void onNegativeButtonClick(Dialog dialog) {

		}
	};

	/**
	 * On success the loading overlay is left visible behind the dialog, because the activity
	 * finishes once the user presses OK.
	 */
	private AppWebServiceCallback confirmInvestmentCallback = new AppWebServiceCallback() {

		@Override
		public <T> void onSucess(Object object, Object tag) {
			CalmerixDialog.showCommonDialog(
					mainActivity,
					getString(R.string.popup_invest_close_title),
					getString(R.string.popup_invest_close_message),
					getString(R.string.popup_ok_btn_text).toUpperCase(),
					okCallback);

		}

		@Override
		public void onProgress(float percent, Object tag) {
		}

		// On failure the server message is shown and the overlay is hidden, so the user can change
		// the amount and try again.
		@Override
		public void onFailure(int errorCode, String errorMsg, Object tag) {
			Toast.makeText(mainActivity, errorMsg, Toast.LENGTH_SHORT).show();
			hideLoadingView();
		}
	};

	/**
	 * Receives the investment limits and clamps the maximum to the wallet. For example, a server
	 * max of 500 with 300 available becomes 300. A resulting max of 0 disables the controls and
	 * shows the max limit error. Both branches call updateInvestmentValues(0) so the amount starts
	 * at the minimum.
	 */
	private AppWebServiceCallback getSongLimitCallback = new AppWebServiceCallback() {

		@Override
		public <T> void onSucess(Object object, Object tag) {
			hideLoadingView();
			// Expects an array whose first element is the limit.
			Object[] resposta = (Object[]) object;
			mInvestmentLimit = (InvestmentLimit) resposta[0];
			if (mInvestmentLimit.getMax() > mUser.getWallet().getAvailable()) {
				mInvestmentLimit.setMax(mUser.getWallet().getAvailable());
			}
			if (mInvestmentLimit.getMax() == 0) {
				mAmountSeekBar.setEnabled(false);
				confirmBtn.setEnabled(false);
				cancelBtn.setEnabled(false);
				mAmount.setEnabled(false);
				mLayoutOperations.setVisibility(View.INVISIBLE);
				mLayoutBtns.setVisibility(View.INVISIBLE);
				addErrorLayout(INVEST_MAX_LIMIT, getString(R.string.investment_cant_invest_again));
				// With min and max both 0, getAmountSelected returns 0 for any progress, so the
				// amount shows 0 and the wallet shows the full balance.
				mInvestmentLimit.setMin(0);
				updateInvestmentValues(0);
			} else {
				updateInvestmentValues(0);
			}
		}

		@Override
		public void onProgress(float percent, Object tag) {

		}

		@Override
		public void onFailure(int errorCode, String errorMsg, Object tag) {
			mLayoutOperations.setVisibility(View.INVISIBLE);
			mLayoutBtns.setVisibility(View.INVISIBLE);
			addErrorLayout(INVEST_EMPTY_WALLET, errorMsg);
			hideLoadingView();
		}
	};

	/**
	 * Fills the boost panel from the user's store items. An empty array shows the zero label and
	 * keeps the button disabled. A non-empty one shows the plural label and enables the chooser.
	 */
	private AppWebServiceCallback getMyStoreAddons = new AppWebServiceCallback() {

		@Override
		public <T> void onSucess(Object object, Object tag) {
			if (object != null) {
				if (object instanceof Object[]) {
					boostPanel.setVisibility(View.VISIBLE);
					StoreItem[] myAddonsArray = (StoreItem[]) object;
					// Arrays.asList gives a fixed-size list backed by the array. The chooser and
					// confirmCallback then share the same item objects and their flags.
					userAddons = Arrays.asList(myAddonsArray);
					if (myAddonsArray.length == 0) {
						boostPanelText.setText(getResources().getString(R.string.invest_addons_label_zero, myAddonsArray.length).toUpperCase(Locale.US));
						boostPanelButton.setEnabled(false);
					} else {
						boostPanelText.setText(getResources().getQuantityString(R.plurals.invest_addons_label, myAddonsArray.length, myAddonsArray.length)
								.toUpperCase(Locale.US));
						boostPanelButton.setEnabled(true);
						boostPanelButton.setOnClickListener(chooseAddonsToInvestClick);
					}
				}
			}
		}

		@Override
		public void onProgress(float percent, Object tag) {

		}

		// On failure the panel is hidden and userAddons stays null, so confirmCallback sends no
		// game item.
		@Override
		public void onFailure(int errorCode, String errorMsg, Object tag) {
			boostPanel.setVisibility(View.GONE);
		}
	};
	/**
	 * Null until the store items load. Each item's selected flag is working state for the chooser
	 * dialog, and toUse is the committed choice that confirmCallback reads.
	 */
	private List<StoreItem> userAddons;

	/**
	 * Opens a list dialog over userAddons. Save commits the selected flags into toUse. Cancel
	 * rolls the selected flags back to the last committed toUse values.
	 */
	private View.OnClickListener chooseAddonsToInvestClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			InvestBoostItemAdapter adapter = new InvestBoostItemAdapter(mainActivity, R.layout.invest_boost_item_row, userAddons);
			CalmerixDialog.showListViewDialog(mainActivity, getString(R.string.invest_addon_select), "", getString(R.string.save),
					getString(R.string.popup_cancel_btn_text), adapter, new CalmerixDialog.CalmerixDialogCallback() {

						@Override
						public void onPositiveButtonClick(Dialog dialog) {
							// SAVE
							boolean validated = false;
							// Every selected item is marked toUse, so the button ends up showing
							// the title of the last selected item in list order. Unselected items
							// are cleared.
							for (int i = 0; i < userAddons.size(); i++) {
								if (userAddons.get(i).isSelected()) {
									userAddons.get(i).setToUse(true);
									boostPanelButton.setText(userAddons.get(i).getTitle());
									validated = true;
								} else {
									userAddons.get(i).setSelected(false);
									userAddons.get(i).setToUse(false);
								}
							}
							// With nothing selected, the button goes back to its prompt text and
							// no item is used.
							if (!validated) {
								boostPanelButton.setText(getString(R.string.invest_addon_choose_one));
							}

						}

						@Override
						public void onNegativeButtonClick(Dialog dialog) {
							// CANCEL
							for (int i = 0; i < userAddons.size(); i++) {
								// Items already committed are reselected and the rest are cleared,
								// so changes made in the dialog are discarded.
								if (userAddons.get(i).isToUse()) {
									userAddons.get(i).setSelected(true);
								} else {
									userAddons.get(i).setToUse(false);
									userAddons.get(i).setSelected(false);
								}
							}

						}
					});

		}
	};

	/**
	 * Only progress changes matter. Each one recomputes the amount and the remaining wallet; touch
	 * start and stop are ignored.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			updateInvestmentValues(progress);
		}

	};
	/**
	 * True when the song must come from the music service. onServiceConnected clears it after
	 * loading a song from there.
	 */
	private boolean getDataFromService;

	private void setContent() {
		// The same song image is loaded twice, into the cover and into the parallax background,
		// with different loader options.
		TPImageService.imageLoader.displayImage(Utils.getMyImage(mainActivity, mCurrentPlayingSong.getImages()), mSongCover,
				CalmerixApplication.coverImagesLoader);
		TPImageService.imageLoader.displayImage(Utils.getMyImage(mainActivity, mCurrentPlayingSong.getImages()), mInvestBackground,
				TPImageService.optionsListLoader);
		mArtistName.setText(mCurrentPlayingSong.getArtist().getName());
		mSongTitle.setText(mCurrentPlayingSong.getTitle());
		// Without market info the variation text is blanked and the outcome arrow is left as it
		// was.
		if (mCurrentPlayingSong.getMarketInfo() != null) {
			mSongVariation.setText(String.valueOf((int) mCurrentPlayingSong.getMarketInfo().getValue()));
			// The comparison ignores case. A progress of up picks one arrow drawable, and any
			// other value picks the other.
			if (mCurrentPlayingSong.getMarketInfo().getProgress().equalsIgnoreCase("up")) {
				mInvestOutcome.setImageResource(R.drawable.variation_seta_verde);
			} else {
				mInvestOutcome.setImageResource(R.drawable.variation_seta_vermelha);
			}
		} else {
			mSongVariation.setText("");
		}
		// An isInvested value of "0" shows the boost panel and requests the store items; any other
		// value hides the panel, so no game item can be chosen.
		if(mCurrentPlayingSong.getIsInvested().compareTo("0") == 0){
			TLog.d(this, "Boost Panel Visible");
			boostPanel.setVisibility(View.VISIBLE);
			TLog.d(this, "Calling Get My Store Addons");
			AppWebServiceRequester.startRequest(mainActivity, 45, 0, getMyStoreAddons, null,
					new Pair<String, String>("access_token", mUserToken.getAccessToken()),
					new Pair<String, String>("investment_type", "1"),
					new Pair<String, String>("lang", getString(R.string.lang)));
		}else{
			TLog.d(this, "Boost Panel INVisible");
			boostPanel.setVisibility(View.GONE);
		}
		// Always sent. Its callback hides the loading overlay and sets the first amount.
		AppWebServiceRequester.startRequest(mainActivity, 33, 0, getSongLimitCallback, null,
				new Pair<String, String>("access_token", mUserToken.getAccessToken()),
				new Pair<String, String>("lang", getString(R.string.lang)),
				new Pair<String, String>("song", String.valueOf(mCurrentPlayingSong.getId())));
		// Rows are appended to whatever the container already holds.
		populateSongDataContainer();
	}

	/* INVESTMENT DATA ITEMS */

	private void populateSongDataContainer() {
		LayoutInflater inflater = getLayoutInflater();

		// RANKINGS
		if (mCurrentPlayingSong.getRanking() != null) {
			try {
				LinearLayout dataView = (LinearLayout) inflater.inflate(R.layout.fragment_invest_song_data_item_layout, null);
				((TPFontableTextView) dataView.findViewById(R.id.invest_song_data_item_number_value)).setText("#" + mCurrentPlayingSong.getRanking().getGlobal());
				((TPFontableTextView) dataView.findViewById(R.id.invest_song_data_item_text_value)).setText(getString(R.string.invest_song_data_global));

				mSongDataContainer.addView(dataView);
			} catch (Exception ex) {
				Log.e("Calmerix Error", ex.getMessage());
				ex.printStackTrace();
			}

			try {
				// The genre row's label comes from the song's genre title instead of a string
				// resource.
				LinearLayout dataView = (LinearLayout) inflater.inflate(R.layout.fragment_invest_song_data_item_layout, null);
				((TPFontableTextView) dataView.findViewById(R.id.invest_song_data_item_number_value)).setText("#" + mCurrentPlayingSong.getRanking().getGenre());
				((TPFontableTextView) dataView.findViewById(R.id.invest_song_data_item_text_value)).setText(mCurrentPlayingSong.getSongGenre().getTitle());

				mSongDataContainer.addView(dataView);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		if (mCurrentPlayingSong.getStats() != null) {
			try {
				LinearLayout dataView = (LinearLayout) inflater.inflate(R.layout.fragment_invest_song_data_item_layout, null);
				((TPFontableTextView) dataView.findViewById(R.id.invest_song_data_item_number_value)).setText(String.valueOf(mCurrentPlayingSong.getStats()
						.getInvestors()));
				((TPFontableTextView) dataView.findViewById(R.id.invest_song_data_item_text_value)).setText(getString(R.string.invest_song_data_investors));

				mSongDataContainer.addView(dataView);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				LinearLayout dataView = (LinearLayout) inflater.inflate(R.layout.fragment_invest_song_data_item_layout, null);
				((TPFontableTextView) dataView.findViewById(R.id.invest_song_data_item_number_value)).setText(String.valueOf(mCurrentPlayingSong.getStats()
						.getListeners()));
				((TPFontableTextView) dataView.findViewById(R.id.invest_song_data_item_text_value))
						.setText(getString(R.string.invest_song_data_listeners));

				mSongDataContainer.addView(dataView);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				LinearLayout dataView = (LinearLayout) inflater.inflate(R.layout.fragment_invest_song_data_item_layout, null);
				((TPFontableTextView) dataView.findViewById(R.id.invest_song_data_item_number_value)).setText(String.valueOf(mCurrentPlayingSong.getStats()
						.getWatchers()));
				((TPFontableTextView) dataView.findViewById(R.id.invest_song_data_item_text_value))
						.setText(getString(R.string.invest_song_data_watchers));

				mSongDataContainer.addView(dataView);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				LinearLayout dataView = (LinearLayout) inflater.inflate(R.layout.fragment_invest_song_data_item_layout, null);
				((TPFontableTextView) dataView.findViewById(R.id.invest_song_data_item_number_value))
						.setText(String.valueOf(mCurrentPlayingSong.getStats().getPlays()));
				((TPFontableTextView) dataView.findViewById(R.id.invest_song_data_item_text_value)).setText(getString(R.string.invest_song_data_plays));

				mSongDataContainer.addView(dataView);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				LinearLayout dataView = (LinearLayout) inflater.inflate(R.layout.fragment_invest_song_data_item_layout, null);
				((TPFontableTextView) dataView.findViewById(R.id.invest_song_data_item_number_value)).setText(String.valueOf(mCurrentPlayingSong.getStats()
						.getShares()));
				((TPFontableTextView) dataView.findViewById(R.id.invest_song_data_item_text_value)).setText(getString(R.string.invest_song_data_shares));

				mSongDataContainer.addView(dataView);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/* UTILITIES */

	private void updateInvestmentValues(int selectedPercentage) {
		// Stores the snapped amount and updates both texts. For example, 300 available with 120
		// selected shows 120 and 180.
		int amountSelected = getAmountSelected(selectedPercentage);
		mCurrentInvestAmount = amountSelected;
		int amountLeftOnWallet = mUser.getWallet().getAvailable() - mCurrentInvestAmount;

		mAmount.setText(String.valueOf(mCurrentInvestAmount));

		mWallet.setText(String.valueOf(amountLeftOnWallet));
	}

	/**
	 * This method will return the amount selected on the seek bar
	 * 
	 * @param percentage seek bar progress, from 0 to 100
	 * @return the amount snapped to the investment step
	 */
	private int getAmountSelected(int percentage) {

		// When the seek bar moves before the limits arrive, an all-zero limit is used. The
		// difference is then 0, the first branch runs, and the result is 0 with no division by the
		// step.
		if (mInvestmentLimit == null) {
			mInvestmentLimit = new InvestmentLimit();
			mInvestmentLimit.setMax(0);
			mInvestmentLimit.setStep(0);
			mInvestmentLimit.setMin(0);
		}

		// Worked example with min 10, max 310, step 25 and progress 50: the difference is 300 and
		// valuePercentage is 150, so parcel is 6 and the result is 160. At progress 33,
		// valuePercentage is 99 and integer division gives parcel 3, so the value snaps down to
		// 85.
		int amountDiference = mInvestmentLimit.getMax() - mInvestmentLimit.getMin();
		int valuePercentage = (amountDiference * percentage) / 100;

		int finalValue;

		// The ends skip snapping, so 0 gives exactly min and full range gives exactly max even
		// when the range is not a multiple of the step. With min 10, max 300 and step 25, progress
		// 100 gives 300, where snapping would give 285.
		if (valuePercentage == 0 || valuePercentage == amountDiference) {
			finalValue = mInvestmentLimit.getMin() + valuePercentage;
		} else {
			int parcel = valuePercentage / mInvestmentLimit.getStep();
			parcel = Math.round(parcel);
			finalValue = mInvestmentLimit.getMin() + (mInvestmentLimit.getStep() * parcel);

			// Keeps the snapped value from passing the maximum.
			if (finalValue > mInvestmentLimit.getMax()) {
				finalValue = mInvestmentLimit.getMax();
			}
		}

		return finalValue;
	}

	private void finishActivityWithResult(boolean result) {
		Bundle conData = new Bundle();
		conData.putBoolean(INVEST_ACTIVITY_RESULT, result);

		Intent intent = new Intent();
		intent.putExtras(conData);

		// RESULT_OK is set in both cases, so the caller tells success from cancel only by the
		// boolean extra.
		setResult(RESULT_OK, intent);

		finish();
	}

	private void showLoadingView() {
		ImageView loadingImage = (ImageView) mLoadingView.findViewById(R.id.loading_image);
		// A new infinitely repeating rotation is started on each call. hideLoadingView only hides
		// the container and leaves the animation in place.
		Animation anim = AnimationUtils.loadAnimation(mainActivity, R.anim.rotation);
		anim.setRepeatCount(Animation.INFINITE);
		loadingImage.startAnimation(anim);

		mLoadingView.setVisibility(View.VISIBLE);
	}

	private void hideLoadingView() {
		mLoadingView.setVisibility(View.GONE);
	}

	private void addErrorLayout(int errorCode, String errorMsg) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View errorLayout = inflater.inflate(R.layout.page_error_layout, mFrameContent, false);
		((ImageView) errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(R.drawable.invest_empty_wallet);
		String title = "";
		switch (errorCode) {
		case INVEST_EMPTY_WALLET:
			break;
		case INVEST_MAX_LIMIT:
			title = getString(R.string.invest_max_limit_title);
			break;
		case INVEST_SONG_NOT_MARKET:
			break;
		default:
			break;
		}

		((TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_title)).setText(title);
		((TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_message)).setText(errorMsg);

		errorLayout.setVisibility(View.VISIBLE);

		// The fade-in is set up before the view is added. Each call stacks another error layer on
		// mFrameContent.
		YoYo.with(Techniques.FadeInUp).duration(500).interpolate(new DecelerateInterpolator()).playOn(errorLayout);
		mFrameContent.addView(errorLayout);
	}

	private ICalmerixMusicService mpInterface;
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Turns the binder into the service interface. The reference is cleared again on
			// disconnect.
			mpInterface = ICalmerixMusicService.Stub.asInterface(service);

			try {

				// Reads the player's current song only when neither intent extra supplied one.
				// This runs on each bind until a song has been shown.
				if (getDataFromService) {
					mCurrentPlayingSong = mpInterface.getCurrentPlayingSong();
					setContent();
					getDataFromService = false;
				}
			} catch (Exception e) {
				// A failure is only logged; if it happens before the flag is cleared, the next
				// bind tries again.
				Log.e("Calmerix Error", "onServiceConnected: " + e.getMessage());
			}

			Log.d("Calmerix", "onServiceConnected: " + className.getClassName());
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mpInterface = null;
			Log.e("Calmerix Error", "onServiceDisconnected: " + className.getClassName());
		}

	};

	private ValueEventListener refPopupsEventListener = new ValueEventListener() {

		@Override
		public void onDataChange(DataSnapshot snapshot) {
			// Each data change, including the first value delivered after registration, shows at
			// most one popup dialog.
			if (snapshot.getValue() != null && snapshot != null) {
				if (snapshot.getValue() != null) {
					Log.d("Calmerix", snapshot.getValue().toString());
					Popup popup = new Popup();

					// The snapshot is a map keyed by popup id. The id is the first key iterated and
					// the data is the first value, so both come from the same popup.
					Iterator<String> hashMapsKeysIterator = ((HashMap<String, Object>) snapshot.getValue()).keySet().iterator();
					if (hashMapsKeysIterator.hasNext()) {
						String key = hashMapsKeysIterator.next().toString();
						popup.setId(key);
					}

					// Map values are copied into a list so that the first one can be taken by
					// index.
					ArrayList<HashMap<String, Object>> myArray = new ArrayList<HashMap<String, Object>>(((HashMap) snapshot.getValue())
							.values());
					HashMap<String, Object> mData = myArray.get(0);

					if (mData != null) {
						// The type and title entries are read without a presence check.
						// first_paragraph is read only for challenge popups, and the remaining
						// fields are optional.
						String popupType = mData.get("type").toString();

						popup.setTitle(mData.get("title").toString());

						if (popupType.equalsIgnoreCase("challenge")) {
							popup.setFirstParagraph(mData.get("first_paragraph").toString());
						}

						if (mData.containsKey("second_paragraph")) {
							popup.setSecondParagraph(mData.get("second_paragraph").toString());
						}

						if (mData.containsKey("third_paragraph")) {
							popup.setThirdParagraph(mData.get("third_paragraph").toString());
						}

						if (mData.containsKey("image")) {
							popup.setImage(mData.get("image").toString());
						}

						if (mData.containsKey("coins")) {
							popup.setCoins(mData.get("coins").toString());
						}

						if (mData.containsKey("level")) {
							popup.setLevel(mData.get("level").toString());
						}

						// The dialog is shown on this activity with whatever fields were found.
						CalmerixDialog.showPopupDialog(InvestActivity.this, popup);
					}
				}
			}
		}

		@Override
		public void onCancelled(FirebaseError firebaseError) {
			// A failed or cancelled read is only logged, and no popup appears.
			Log.d("Calmerix", "The read failed: " + firebaseError.getMessage());
		}
	};

}
