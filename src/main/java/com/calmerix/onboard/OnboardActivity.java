/*
 * Lets the current user pick song genres from tappable buttons, then posts the chosen ids to the
 * web service. onCreate requests the main genres; when that succeeds, the full list is requested,
 * reduced to the genres not already shown, and offered behind a "more" control. Parsing happens in
 * backgroundPostExecute, and button creation is posted to the UI thread through addViews. The
 * tapped ids collect in selectedGenres, which onGenreSelect updates and onContinue joins for the
 * post. isSaving blocks a second post until postGenresCallback either saves the genres on the user
 * and finishes with RESULT_OK or restores the button.
 */
package com.calmerix.onboard;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.SongGenre;
import com.calmerix.database.User;
import com.calmerix.network.SimpleTask;
import com.calmerix.services.AppWebServiceCallback;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.tools.Utils;
import com.calmerix.util.CropCircleTransformation;
import com.calmerix.util.TLog;
import com.calmerix.widget.MultiColumnStackLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Onboarding genre select screen
 */
public class OnboardActivity extends AppCompatActivity {

	/**
	 * ALL and MAIN select both the endpoint fetchGenres calls and how its result is handled.
	 */
	public final static int ALL = 1;
	public final static int MAIN = 2;

	@Bind(R.id.tvContinue) TextView tvContinue;
	@Bind(R.id.llContainer) MultiColumnStackLinearLayout mContainer;
	@Bind(R.id.hsvContainer) HorizontalScrollView hsvContainer;
	@Bind(R.id.tvSelectedGenres) TextView tvSelectedGenres;
	@Bind(R.id.ivAvatar) ImageView ivAvatar;
	@Bind(R.id.tvName) TextView tvName;
	@Bind(R.id.rlMoreContainer) RelativeLayout rlMoreContainer;

	@Bind(R.id.vLoading) ProgressBar mLoading;
	
	/**
	 * mGenresMain is also used to filter the full list, so it must be loaded before the ALL result
	 * is parsed.
	 */
	ArrayList<SongGenre> mGenresMain;
	ArrayList<SongGenre> mGenresAll;
	ArrayList<String> selectedGenres;
	/**
	 * addedAll becomes true in showMore so a later ALL result does not reveal the more control
	 * again.
	 */
	boolean addedAll = false;
	boolean isSaving = false;
	SongGenre[] allGenres;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_onboard_genre);
		ButterKnife.bind(this);
		selectedGenres = new ArrayList<String>();
		// Only the main genres are requested here; the full list is chained from the MAIN success
		// handler.
		fetchGenres(OnboardActivity.MAIN);
		Glide.with(this)
			.load(CalmerixApplication.getCurrentUser().getImages().getProfileImage().getHdpi())
			.bitmapTransform(new CropCircleTransformation(this))
			.into(ivAvatar);
		
		tvName.setText(getString(R.string.onboard_title_hello, CalmerixApplication.getCurrentUser().getFirstName()));
		// The counter starts at a quantity of 0, matching the empty selection.
		tvSelectedGenres.setText(getResources().getQuantityString(R.plurals.onboard_selected_genres, 0, 0));
	}
	
	@OnClick(R.id.tvNoThanks)
	public void onNoThanks() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	@OnClick(R.id.bContinue)
	public void onContinue() {
		// With nothing selected, the title shakes and nothing is posted.
		if(selectedGenres.size() == 0) {
			YoYo.with(Techniques.Shake)
						.duration(500)
						.playOn(findViewById(R.id.tvGenreSelectTitle));
		} else {
			// isSaving stays true until postGenresCallback resets it, so repeated taps while a
			// post is pending are ignored.
			if(!isSaving) {

				isSaving = true;
				// The ids are joined with commas, e.g. ["3","7"] gives "3,7," and then "3,7" once
				// the trailing comma is dropped.
				String genres = "";
				for (int i = 0; i < selectedGenres.size(); i++) {
					genres += selectedGenres.get(i) + ",";
				}

				// Drop the trailing separator
				if(genres.lastIndexOf(",") == genres.length() - 1) {
					genres = TextUtils.substring(genres, 0, genres.length() - 1);
				}

				tvContinue.setVisibility(View.GONE);
				mLoading.setVisibility(View.VISIBLE);

				// The access token, language and joined genre ids are sent as request parameters,
				// and the result is delivered to postGenresCallback.
				AppWebServiceRequester.startRequest(OnboardActivity.this, 47, 2, postGenresCallback, null, new Pair<>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()), new Pair<>("lang", getString(R.string.lang)), new Pair<>("genres", genres));
			}
		}
	}
	
	boolean hasAnimatedGenres = false;
	/**
	 * The genre strip appears after a 300 ms delay and slides in from the right over 800 ms with a
	 * strong deceleration.
	 */
	public void initViewWithAnimation() {
		hasAnimatedGenres = true;
		hsvContainer.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				hsvContainer.setVisibility(View.VISIBLE);
				YoYo.with(Techniques.SlideInRight)
					.interpolate(new DecelerateInterpolator(15.0f))
					.duration(800)
					.playOn(hsvContainer);
			}
		}, 300);
	}
	
	/**
	 * Any value other than ALL uses the main-genres endpoint.
	 */
	public void fetchGenres(final int which) {
		String endpoint;
		if(which == OnboardActivity.ALL) {
			endpoint = String.format(AppWebServiceRequester.CALMERIX_API, "v1.2/genres");
		} else {
			endpoint = String.format(AppWebServiceRequester.CALMERIX_API, "v1.2/genres/main");	
		}
		new SimpleTask((CalmerixApplication)getApplication(), new SimpleTask.SimpleTaskHelper() {
			
			@Override
			public void onPreExecute() {
				
			}
			
			@Override
			public void mainPostExecute(int responseCode, String result) {
				// A response code of 0 shows the no-internet view only for MAIN; failures of the
				// ALL request are silent.
				if(responseCode == 200) {
					hideNoInternet();
					if(which == OnboardActivity.MAIN) {
						// Main genres loaded, now load the rest
						fetchGenres(OnboardActivity.ALL);
						// hasAnimatedGenres ensures the slide-in plays at most once.
						if(!hasAnimatedGenres)
							initViewWithAnimation();
					} else {
						// The more control is revealed only if the user has not expanded yet and
						// the remaining-genres list has been built.
						if(!addedAll && mGenresAll != null) {
							rlMoreContainer.setVisibility(View.VISIBLE);
						}
					}
				} else if(responseCode == 0) {
					if(which == OnboardActivity.MAIN) {
						showNoInternet();
					}
				}
				
			}
			
			@Override
			public void backgroundPreExecute() {
				
			}
			
			@Override
			public void backgroundPostExecute(int responseCode, String result) {
				TLog.d(OnboardActivity.this, "Result(" + responseCode + "): " + result);
				try {
					// Non-200 responses are ignored here; a JSON error is printed, and fields not
					// yet assigned keep their previous values.
					if(responseCode == 200) {
						JSONObject obj = new JSONObject(result);
						JSONArray jarray = obj.getJSONArray("data");
						if(which == OnboardActivity.MAIN) {
							mGenresMain = new ArrayList<>();
							mGenresMain.addAll(Arrays.asList(new Gson().fromJson(jarray.toString(), SongGenre[].class)));
							// addViews is called from this background callback, which is why it
							// posts its work to the UI thread.
							addViews(mGenresMain);
						} else {
							allGenres = new Gson().fromJson(jarray.toString(), SongGenre[].class);
							mGenresAll = new ArrayList<>();
							// Keep only the genres not already shown as main genres
							for(int i = 0; i < allGenres.length; i++) {
								// Genres already shown as main genres are skipped through
								// SongGenre equality. If mGenresMain is null, nothing is added and
								// mGenresAll stays empty.
								if(mGenresMain != null && !mGenresMain.contains(allGenres[i])) {
									mGenresAll.add(allGenres[i]);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}, endpoint, 1).execute();
	}
	
	/**
	 * Each genre becomes an inflated button with an 8 dp margin on every side, and its song id is
	 * stored as the tag that onGenreSelect reads back as a String.
	 */
	public void addViews(final ArrayList<SongGenre> genres) {
		
		OnboardActivity.this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

				for(int i = 0; i < genres.size(); i++) {
					RelativeLayout newButton = (RelativeLayout) getLayoutInflater().inflate(R.layout.onboard_genre_button, null, false);
					
					TextView newButtonText = (TextView) newButton.findViewById(R.id.tvTitle);
					
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					int pxMargin = Utils.convertDpToPixel(8, OnboardActivity.this);
					layoutParams.setMargins(pxMargin, pxMargin, pxMargin, pxMargin);
					newButton.setLayoutParams(layoutParams);
					newButtonText.setText(genres.get(i).getTitle());
					
					newButton.setTag(genres.get(i).getSongId());
					newButton.setOnClickListener(onGenreSelect);
					
					mContainer.addGenre(newButton);
				}
			}
		});
		
	}
	
	@OnClick(R.id.rlMoreContainer)
	public void showMore() {
		// Setting addedAll first keeps a later ALL success from showing the control again.
		addedAll = true;
		rlMoreContainer.setVisibility(View.GONE);
		addViews(mGenresAll);
	}
	
	public void scaleView(View v) {
		v.setVisibility(View.VISIBLE);
		// The view grows from 75% to full size around its centre in 50 ms, giving a quick pop for
		// the check mark.
		Animation anim = new ScaleAnimation(
	            0.75f, 1f, 0.75f, 1f,
	            Animation.RELATIVE_TO_SELF, .5f,
	            Animation.RELATIVE_TO_SELF, .5f);
		anim.setDuration(50);
		v.startAnimation(anim);
	}
	
	public void showNoInternet() {
		findViewById(R.id.rlNetContainer).setVisibility(View.VISIBLE);
	}
	
	public void hideNoInternet() {
		findViewById(R.id.rlNetContainer).setVisibility(View.GONE);
	}
	
	public View.OnClickListener onGenreSelect = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Membership is tested by string equality on the tag, so tapping the same button twice
			// removes its id again.
			String id = (String) v.getTag();
			if(selectedGenres.contains(id)) {
				selectedGenres.remove(id);
				v.findViewById(R.id.rlContainer).setSelected(false);
				v.findViewById(R.id.ivCheck).setVisibility(View.GONE);
			} else {
				selectedGenres.add(id);
				v.findViewById(R.id.rlContainer).setSelected(true);
				scaleView(v.findViewById(R.id.ivCheck));
			}
			
			tvSelectedGenres.setText(getResources().getQuantityString(R.plurals.onboard_selected_genres, selectedGenres.size(), selectedGenres.size()));
			// The Continue label is dimmed while nothing is selected and shown at full white
			// otherwise.
			if(selectedGenres.size() == 0) {
				tvContinue.setTextColor(getResources().getColor(R.color.calmerix_white_30));
			} else {
				tvContinue.setTextColor(getResources().getColor(R.color.calmerix_white));
			}
		}
	};

	private AppWebServiceCallback postGenresCallback = new AppWebServiceCallback() {
		@Override
		public <T> void onSucess(Object response, Object extras) {
			// The saved genre string is rebuilt from the server response, not from selectedGenres,
			// joining each item's toString with commas and dropping the last character.
			Object[] items = (Object[]) response;
			String genres = "";
			for(int i = 0; i < items.length; i++) {
				genres += items[i].toString() + ",";
			}

			genres = genres.substring(0, genres.length() - 1);

			User currentUser = CalmerixApplication.getCurrentUser();
			currentUser.setGenres(genres);

			// The updated user is saved before the screen finishes with RESULT_OK.
			CalmerixApplication.me.saveMe(currentUser);

			isSaving = false;

			setResult(Activity.RESULT_OK);
			finish();
		}

		@Override
		public void onFailure(int responseCode, String message, Object extras) {
			// Resetting isSaving and restoring the Continue label lets the user retry after the
			// failure message is shown.
			isSaving = false;
			tvContinue.setVisibility(View.VISIBLE);
			mLoading.setVisibility(View.GONE);
			Toast.makeText(OnboardActivity.this, message, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onProgress(float percentage, Object extras) {

		}
	};
}
