/*
 * Lets the user pick preferred genres and saves them. After the activity is created, the fragment
 * builds error and spinner overlays, takes the first stored user, and requests the genre list
 * (request code 31). On success it adds a disabled button per genre plus an "all" button at the
 * top, then requests the user's saved genre slugs (code 46). When those arrive, matching buttons
 * are marked selected, all buttons are enabled with toggle handlers, and the content is shown.
 * saveGenres posts the chosen ids (code 47); on success the returned list is written to the local
 * user record and the screen goes back. Attaching shows a back toolbar and locks the navigation
 * drawer; detaching reverses both.
 */
package com.calmerix.discovery;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.SongGenre;
import com.calmerix.database.User;
import com.calmerix.services.AppWebServiceCallback;
import com.calmerix.services.AppWebServiceRequester;

import java.util.ArrayList;

import pt.fenvenor.views.TPFontableTextView;
import com.calmerix.widget.MultiColumnStackLinearLayout;

public class DiscoveryGenresFragment extends Fragment {

	private DiscoveryActivity mActivity;
	private RelativeLayout mRootView;

	/**
	 * Kept in the same order as the panel; after setGenresViews, index 0 is always the "all"
	 * button, which the click handler relies on when it deselects it.
	 */
	private ArrayList<View> genresViews;
	private MultiColumnStackLinearLayout genresPanel;
	private LinearLayout contentPanel;

	/**
	 * Holds the real genres chosen; the "all" pseudo-genre is never added, so a full selection has
	 * genresViews.size() - 1 entries.
	 */
	private ArrayList<SongGenre> selectedGenres;
	private View loadingView;

	/**
	 * Stays null if the user set is empty or reading it throws.
	 */
	private User currentUser;

	private View errorLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_discovery_genres, container, false);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity.setActionBarTitleText(getString(R.string.genres));
		mActivity.setActionBarMenuResource(R.menu.menu_discover_genres_save);
		mActivity.lockNavigationDrawer();

		initView();
		setContent();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (DiscoveryActivity) activity;
		// Locking the drawer here as well as in onActivityCreated covers the time between attach
		// and activity creation.
		if (mActivity != null) {
			mActivity.showBackToolBar();
			mActivity.lockNavigationDrawer();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Undoes the toolbar and drawer changes from onAttach before the reference is dropped.
		if (mActivity != null) {
			mActivity.hideBackToolBar();
			mActivity.unlockNavigationDrawer();
		}
		mActivity = null;
	}

	private void initView() {

		genresPanel = (MultiColumnStackLinearLayout) mRootView.findViewById(R.id.fragment_discovery_genres_stack_linear_layout);

		contentPanel = (LinearLayout) mRootView.findViewById(R.id.fragment_discovery_genres_content_panel);

		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		errorLayout = inflater.inflate(R.layout.page_error_layout, mRootView, false);
		ImageView con = (ImageView) errorLayout.findViewById(R.id.page_error_layout_image);
		con.setImageResource(R.drawable.error_net);

		TPFontableTextView conText = (TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_title);
		conText.setText(getString(R.string.error_internet_title));

		conText = (TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_message);
		conText.setText(getString(R.string.error_internet_message));

		errorLayout.setVisibility(View.GONE);

		mRootView.addView(errorLayout);

		// Loading overlay whose spinner rotates forever; loadGenres, saveGenres and the callbacks
		// show and hide it.
		loadingView = inflater.inflate(R.layout.transparent_loading, mRootView, false);
		mRootView.addView(loadingView);

		ImageView loadingImage = (ImageView) loadingView.findViewById(R.id.loading_image);
		Animation animationRotate = AnimationUtils.loadAnimation(mActivity, R.anim.rotation);
		animationRotate.setRepeatCount(Animation.INFINITE);
		loadingImage.startAnimation(animationRotate);

	}

	private void setContent() {
		// Any failure reading the local user set is ignored, leaving currentUser null, and loading
		// continues anyway.
		try {
			if (CalmerixApplication.databaseBinder.userSet.size() > 0) {
				currentUser = CalmerixApplication.databaseBinder.userSet.get(0);
			}
		} catch (Exception e) {
		}

		loadGenres();
	}

	private void loadGenres() {

		loadingView.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the panel's layout space while the spinner covers it.
		contentPanel.setVisibility(View.INVISIBLE);

		AppWebServiceRequester.startRequest(mActivity, 31, 1,
				loadGenresCallback, null, new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
				new Pair<String, String>("lang", getString(R.string.lang)));
	}

	private void loadUserGenres() {
		AppWebServiceRequester.startRequest(mActivity, 46, 1,
				loadMeGenresCallback, null, new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
				new Pair<String, String>("lang", getString(R.string.lang)));
	}

	private AppWebServiceCallback loadGenresCallback = new AppWebServiceCallback() {

		@Override
		public <T> void onSucess(Object result, Object requestTag) {
			Log.d("Calmerix", "loadGenresCallback: " + result.toString());

			// The result is expected to be an array of SongGenre objects; each element is cast in
			// setGenresViews.
			setGenresViews((Object[]) result);
		}

		@Override
		public void onProgress(float percentage, Object tag) {

		}

		@Override
		public void onFailure(int opCode, String urlString, Object tag) {
			Log.e("Calmerix Error", "loadGenresCallback onFailure: " + opCode);
			// If either load fails, the content and spinner are removed and only the error page
			// fades in.
			contentPanel.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);

			errorLayout.setVisibility(View.VISIBLE);

			YoYo.with(Techniques.FadeInUp).duration(500).interpolate(new DecelerateInterpolator()).playOn(errorLayout);
		}
	};

	private AppWebServiceCallback loadMeGenresCallback = new AppWebServiceCallback() {

		@Override
		public <T> void onSucess(Object result, Object requestTag) {
			Log.d("Calmerix", "loadMeGenresCallback: " + result.toString());

			// The second load returns the user's saved genre ids as plain strings.
			setUserGenres((String[]) result);
		}

		@Override
		public void onProgress(float percentage, Object tag) {

		}

		@Override
		public void onFailure(int opCode, String urlString, Object tag) {
			Log.e("Calmerix Error", "loadMeGenresCallback onFailure: " + opCode);
			contentPanel.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);

			errorLayout.setVisibility(View.VISIBLE);

			YoYo.with(Techniques.FadeInUp).duration(500).interpolate(new DecelerateInterpolator()).playOn(errorLayout);

		}
	};

	/**
	 * Returns if the fragment has detached, because inflating the buttons needs the activity. The
	 * genre buttons are added in server order, then the "all" button is inserted at index 0 of
	 * both the panel and genresViews. Only after that does it request the user's saved genres, so
	 * the two loads always run in sequence.
	 */
	private void setGenresViews(Object[] genres) {
		if (mActivity == null)
			return;
		genresViews = new ArrayList<>();
		selectedGenres = new ArrayList<>();

		for (int i = 0; i < genres.length; i++) {
			createGenreButton((SongGenre) genres[i]);
		}

		// The id "all" is the marker that the click handler and selectAllGenres compare against.
		SongGenre allGenres = new SongGenre("all", getString(R.string.all_genres));

		// Unlike the genre buttons, this one is added with addView at position 0 and header
		// margins, centred horizontally, rather than through addGenre.
		RelativeLayout newButton = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.genre_selection_button, genresPanel, false);
		TPFontableTextView newButtonText = (TPFontableTextView) newButton.findViewById(R.id.genre_selection_text_view);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int pxMargin = getResources().getDimensionPixelSize(R.dimen.genre_header_item_margin_top_bottom);
		layoutParams.topMargin = pxMargin;
		layoutParams.bottomMargin = pxMargin;
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

		newButton.setLayoutParams(layoutParams);
		newButton.setTag(allGenres);

		newButtonText.setText(allGenres.getTitle());

		genresPanel.addView(newButton, 0);
		genresViews.add(0, newButton);

		loadUserGenres();
	}

	private void createGenreButton(SongGenre songGenre) {
		// Inflated without a parent, so the layout params are set by hand before addGenre places
		// the button.
		RelativeLayout newButton = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.genre_selection_button, null, false);
		TPFontableTextView newButtonText = (TPFontableTextView) newButton.findViewById(R.id.genre_selection_text_view);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int pxMargin = getResources().getDimensionPixelSize(R.dimen.genre_item_margin);
		layoutParams.setMargins(pxMargin, pxMargin, pxMargin, pxMargin);

		newButton.setLayoutParams(layoutParams);
		newButton.setTag(songGenre);

		// Disabled until the user genres load...
		newButton.setEnabled(false);

		newButtonText.setText(songGenre.getTitle());

		genresPanel.addGenre(newButton);
		genresViews.add(newButton);
	}

	/**
	 * Marks each button whose genre id matches a saved slug, ignoring case, stopping at the first
	 * match. The pop animation is staggered by view index: the button at index 3 starts after 300
	 * ms.
	 */
	private void setUserGenres(String[] genresSlugs) {

		loadingView.setVisibility(View.GONE);

		for (int i = 0; i < genresViews.size(); i++) {
			View genreView = genresViews.get(i);
			SongGenre genre = (SongGenre) genreView.getTag();

			if (genre != null)
				for (int j = 0; j < genresSlugs.length; j++) {
					if (genre.getSongId().equalsIgnoreCase(genresSlugs[j])) {
						genreView.setSelected(true);
						selectedGenres.add(genre);

						YoYo.with(Techniques.RubberBand).duration(500).delay(i * 100).playOn(genreView);
						break;
					}
				}
		}

		// Buttons are enabled and given click handlers only now, so no selection can change before
		// the saved genres are applied.
		for (View viewChild : genresViews) {

			viewChild.setEnabled(true);
			viewChild.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SongGenre genre = (SongGenre) v.getTag();

					if (genre.getSongId().equalsIgnoreCase("all")) {
						selectAllGenres();
					} else {

						if (!v.isSelected()) {
							// After "all" is tapped, every real genre is in the list while none of
							// the buttons shows as selected. Tapping one then (for example with 8
							// views and 7 genres listed) clears the list and keeps just that
							// genre.
							if (selectedGenres.size() == genresViews.size() - 1) {
								selectedGenres.clear();
							}

							selectedGenres.add(genre);
							YoYo.with(Techniques.RubberBand).duration(500).playOn(v);

						} else {
							selectedGenres.remove(genre);
						}

						// Remove the "all" selection.
						genresViews.get(0).setSelected(false);

						// Toggle between selections.
						v.setSelected(!v.isSelected());

					}
				}
			});
		}

		contentPanel.setVisibility(View.VISIBLE);
	}

	/**
	 * Puts every real genre in the list but visually selects only the "all" button.
	 */
	private void selectAllGenres() {
		selectedGenres.clear();
		for (View viewChild : genresViews) {

			SongGenre genre = (SongGenre) viewChild.getTag();
			if (genre.getSongId().equalsIgnoreCase("all")) {
				viewChild.setSelected(true);
			} else {
				viewChild.setSelected(false);
				selectedGenres.add(genre);
			}
		}

		Log.d("Calmerix", "selectedGenres: " + selectedGenres.size());
	}

	/**
	 * Joins the selected ids with commas and cuts the trailing one, so ids "pop" and "rock" give
	 * "pop,rock". With nothing selected, the screen just goes back without a request.
	 */
	public void saveGenres() {
		String genres = "";
		if (mActivity != null) {
			if (selectedGenres != null && selectedGenres.size() > 0) {
				for (SongGenre g : selectedGenres) {
					genres = genres + g.getSongId() + ",";
				}

				genres = genres.substring(0, genres.length() - 1);

				Log.d("Calmerix", "SaveGenres: " + genres);

				loadingView.setVisibility(View.VISIBLE);
				contentPanel.setVisibility(View.INVISIBLE);

				AppWebServiceRequester.startRequest(mActivity, 47, 2,
						setGenresCallback, null, new Pair<String, String>("genres", genres), new Pair<String, String>("lang", getString(R.string.lang)),
						new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()));
			} else {
				// No genres, just close the panel...
				mActivity.onBackPressed();
			}
		}

	}

	private AppWebServiceCallback setGenresCallback = new AppWebServiceCallback() {

		@Override
		public <T> void onSucess(Object result, Object requestTag) {
			Log.d("Calmerix", "setGenresCallback: " + result.toString());

			// The server's reply is joined the same way, using each element's toString, and
			// becomes the stored genre list.
			Object[] genres = (Object[]) result;
			String genresList = "";

			for (int i = 0; i < genres.length; i++) {
				genresList = genresList + genres[i].toString() + ",";
			}
			genresList = genresList.substring(0, genresList.length() - 1);

			// Any failure while updating the local record, including when no user was loaded, is
			// only logged; the back navigation below runs either way.
			try {
				currentUser.setGenres(genresList);
				currentUser.setStatus(2);
				CalmerixApplication.databaseBinder.userSet.save(currentUser);

				if (mActivity != null)
					Toast.makeText(mActivity, getString(R.string.genres_saved), Toast.LENGTH_SHORT).show();

			} catch (Exception e) {
				Log.e("Calmerix Error", "setGenresCallback: " + e.getMessage());
			}

			// successfully saved genres
			if (mActivity != null) {
				mActivity.onBackPressed();
			}

		}

		@Override
		public void onProgress(float percentage, Object tag) {

		}

		@Override
		public void onFailure(int opCode, String urlString, Object tag) {
			Log.e("Calmerix Error", "setGenresCallback onFailure: " + opCode);

			// On a save failure, the spinner is hidden and the content is shown again so the user
			// can retry.
			if (mActivity != null) {
				Toast.makeText(mActivity, getString(R.string.genres_saved_error), Toast.LENGTH_SHORT).show();
				loadingView.setVisibility(View.GONE);
				contentPanel.setVisibility(View.VISIBLE);
			}

		}
	};

}
