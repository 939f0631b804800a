/*
 * Fills an artist profile header with image, name, city and an animated follower count, then asks
 * a web service for two ranked user lists. Each request, if it returns at least one user, loads
 * that first user's picture. Only after the picture arrives does it reveal a tappable tile that
 * opens the full list in the host ArtistActivity. currentFollowers is seeded from the artist in
 * setContent and then changed by incrementFollowers. For that reason, incrementFollowers only
 * works after setContent has run.
 */
package com.calmerix.artist;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.Artist;
import com.calmerix.database.User;
import com.calmerix.services.AppWebServiceCallback;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.tools.Utils;

import java.util.ArrayList;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.utils.TPAnimationUtils;
import pt.fenvenor.views.TPFontableTextView;
import pt.fenvenor.views.TPRoundedImageView;

public class ArtistProfileFragment extends Fragment {

	private String mTitle;
	private RelativeLayout mRootView;
	private ArtistActivity mActivity;
	private Artist mArtist;
	
	private TPRoundedImageView mArtistImage;
	private TPFontableTextView mArtistName;
	private TPFontableTextView mArtistLocation;
	private TPFontableTextView mArtistFollowers;
	
	private RelativeLayout mUserMostEarnContainer;
	private TPRoundedImageView mUserMostEarnPic;
	private ArrayList<User> mUserMostEarnList;
	
	private RelativeLayout mUserMostListenContainer;
	private TPRoundedImageView mUserMostListenPic;
	private ArrayList<User> mUserMostListenList;
	
	private ArrayList<User> mUserMostShareList;
	
	/**
	 * Follower count on display. It starts at the artist's value and then moves by one per
	 * incrementFollowers call. The artist object itself is never updated.
	 */
	private int currentFollowers;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = (RelativeLayout) inflater.inflate(
				R.layout.fragment_artist_profile, container, false);
		return mRootView;
	}

	/**
	 * onAttach has already stored the host activity. initView must come before setContent, which
	 * fills the looked-up views and starts requests whose callbacks use them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mArtist = mActivity.getArtist();
		initView();
		setContent();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = (ArtistActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.mActivity = null;
	}
	
	public void setTitle(String title) {
		this.mTitle = title;
	}

	@Override
	public String toString() {
		return mTitle;
	}

	private void initView() {
		mArtistImage = (TPRoundedImageView) mRootView.findViewById(R.id.artist_profile_image);
		mArtistName = (TPFontableTextView) mRootView.findViewById(R.id.artist_profile_name);
		mArtistLocation = (TPFontableTextView) mRootView.findViewById(R.id.artist_profile_location);
		mArtistFollowers = (TPFontableTextView) mRootView.findViewById(R.id.artist_profile_followers);
		mUserMostEarnContainer = (RelativeLayout) mRootView.findViewById(R.id.artist_profile_friends_most_earn);
		mUserMostEarnPic = (TPRoundedImageView) mRootView.findViewById(R.id.artist_profile_friends_most_earn_user_pic);
		
		mUserMostListenContainer = (RelativeLayout) mRootView.findViewById(R.id.artist_profile_friends_most_listen);
		mUserMostListenPic = (TPRoundedImageView) mRootView.findViewById(R.id.artist_profile_friends_most_listen_user_pic);
	}
	
	private void setContent() {
		
		if (mArtist != null) {
			
			// Request params
			ArrayList<Pair> params = new ArrayList<Pair>();
			// One parameter array is built and shared by both requests below. Every request
			// therefore sends the same token, artist id, field list, language and image density.
			params.add(new Pair("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()));
			params.add(new Pair("artist", String.valueOf(mArtist.getArtistId())));
			params.add(new Pair("fields", "images,game_status,am_i_following,followers,following"));
			params.add(new Pair("lang", getString(R.string.lang)));
			params.add(new Pair("image_size",Utils.getMyDensity(mActivity)));
			Pair[] paramsArray = params.toArray(new Pair[params.size()]);
			
			// Artist image
			TPImageService.imageLoader.displayImage(Utils.getMyImage(mActivity,mArtist.getImages().getProfileImage()), mArtistImage, CalmerixApplication.userImagesLoader);
			
			// Artist name
			mArtistName.setText(mArtist.getName());

			// Artist location
			if (mArtist.getLocation() != null && !TextUtils.isEmpty(mArtist.getLocation().getCity())) {
				// Without a city, the location view keeps the layout's default text.
				mArtistLocation.setText(mArtist.getLocation().getCity());
			}

			// Followers
			currentFollowers = mArtist.getFollowers();
			// Counts up on screen from 0 to the follower total with a duration of 500. The plural
			// form is picked from currentFollowers, so a total of 1 uses the singular resource.
			TPAnimationUtils.tweenIntValue(mArtistFollowers,getResources().getQuantityString(R.plurals.artist_profile_num_of_followers, currentFollowers).toUpperCase(), 0, mArtist.getFollowers(), 500, null);
		
			// Top believers
			AppWebServiceRequester.startRequest(mActivity, 28, 1, new AppWebServiceCallback() {

				// The response is cast straight to User[]. An empty array leaves the top-believers
				// tile with its layout visibility, and onFailure below does nothing either.
				@Override
				public <T> void onSucess(Object response, Object tag) {
					User[] users = (User[]) response;
					if (users.length > 0) {
						// Copied into an ArrayList because openUserListFragment takes a list. The
						// list is final so the click listener can capture it.
						final ArrayList<User> usersList = new ArrayList<User>();
						for (int i=0; i<users.length; i++) {
							usersList.add(users[i]);
						}
						// Only the first user's picture is loaded. The tile becomes visible only
						// in onLoadingComplete, so a failed or cancelled image load keeps it from
						// ever appearing.
						TPImageService.imageLoader.loadImage(Utils.getMyImage(mActivity,users[0].getImages().getProfileImage()), new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								mUserMostEarnPic.setImageBitmap(loadedImage);
								mUserMostEarnContainer.setVisibility(View.VISIBLE);
								
								mUserMostEarnContainer.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// The path and title tell the list screen which ranking it
										// shows. The same artist id from mArtist is used in the
										// path.
										mActivity.openUserListFragment(usersList, "v1.2/artist/" + mArtist.getArtistId() + "/top/believers", getString(R.string.artist_action_bar_top_believers));
									}
								});
								
								// Fades the tile in over 1000 with deceleration, right after it is
								// made visible.
								YoYo.with(Techniques.FadeIn).duration(1000).interpolate(new DecelerateInterpolator()).playOn(mUserMostEarnContainer);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
					}
				}

				@Override
				public void onProgress(float percentage, Object tag) {}

				@Override
				public void onFailure(int failCode, String message, Object tag) {}
			}, null, paramsArray);
			
			// Top listeners
			AppWebServiceRequester.startRequest(mActivity, 29, 1, new AppWebServiceCallback() {

				// Same flow as the believers callback, but it drives the top-listeners tile and
				// path.
				@Override
				public <T> void onSucess(Object response, Object tag) {
					User[] users = (User[]) response;
					if (users.length > 0) {
						final ArrayList<User> usersList = new ArrayList<User>();
						for (int i=0; i<users.length; i++) {
							usersList.add(users[i]);
						}
						// As above, the listeners tile appears only if this image load completes.
						TPImageService.imageLoader.loadImage(Utils.getMyImage(mActivity,users[0].getImages().getProfileImage()), new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								mUserMostListenPic.setImageBitmap(loadedImage);
								mUserMostListenContainer.setVisibility(View.VISIBLE);
								
								mUserMostListenContainer.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										mActivity.openUserListFragment(usersList, "v1.2/artist/" + mArtist.getArtistId() + "/top/listeners", getString(R.string.artist_action_bar_top_listeners));
									}
								});
								
								YoYo.with(Techniques.FadeIn).duration(1000).interpolate(new DecelerateInterpolator()).playOn(mUserMostListenContainer);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
					}
				}

				@Override
				public void onProgress(float percentage, Object tag) {}

				@Override
				public void onFailure(int failCode, String message, Object tag) {}
			}, null, paramsArray);
		}
	}
    
    /**
     * Changes the shown count by exactly one, with no lower bound. It needs mArtistFollowers from
     * initView, so calling it before onActivityCreated would fail on a null view.
     */
    public void incrementFollowers(boolean increment) {
    	if (increment) {
    		currentFollowers++;
    	} else {
    		currentFollowers--;
    	}
    	// The count is passed twice: once to choose the plural form and once as the format
    	// argument. For example, going from 1 to 2 switches from the singular to the plural
    	// string.
    	mArtistFollowers.setText(getResources().getQuantityString(R.plurals.artist_profile_num_of_followers, currentFollowers, currentFollowers).toUpperCase());
    }
}
