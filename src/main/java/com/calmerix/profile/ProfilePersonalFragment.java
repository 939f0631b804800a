/*
 * Shows the header of a user profile: photo, name, level and category, follower and following
 * counts animated up from zero, and up to three active badges with a "+N" count. onActivityCreated
 * picks the user: the logged-in user is reloaded from the application, otherwise the user set
 * through setCurrentUser or taken from the activity is used. setContent fills the views and
 * requests the badges, and getBadgesCallback fills the badge slots and mBadgeList. Clicks on the
 * badge row or the counts ask the activity to open other fragments.
 */
package com.calmerix.profile;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.Badge;
import com.calmerix.database.Pagination;
import com.calmerix.database.User;
import com.calmerix.services.AppWebServiceCallback;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.tools.Utils;
import com.calmerix.util.TLog;

import java.util.ArrayList;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.utils.TPAnimationUtils;
import pt.fenvenor.views.TPFontableTextView;
import pt.fenvenor.views.TPRoundedImageView;

public class ProfilePersonalFragment extends Fragment{

	private RelativeLayout mRootView;
	
	private ProfileActivity mActivity;
	
	private TPRoundedImageView mProfileImage;
	private TPFontableTextView mProfileName;
	private TPFontableTextView mProfileLevel;
	private TPFontableTextView mProfileCategory;
	private TPFontableTextView mProfileFollowers;
	private TPFontableTextView mProfileFollowing;
	
	private LinearLayout mBadgeContainer;
	
	private String mTitle;
	
	/**
	 * Every badge from the last response, active or not. It stays null until the badge request
	 * succeeds.
	 */
	private ArrayList<Badge> mBadgeList;
	
	/**
	 * Follower count kept separately from the user object so incrementFollower can adjust the
	 * shown number without reloading.
	 */
	private int currentFollowers;
	
	private User mCurrentUser;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_profile_personal, container, false); 
		return mRootView;
	};
	
	/**
	 * initView must run before setContent, because setContent writes into the views it looks up.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TLog.d(this, "Criado o ProfilePersonalFragment!!");
		initView();
		String userId = "";

		if (CalmerixApplication.getCurrentUser() != null) {
			userId = CalmerixApplication.getCurrentUser().getUserID();
		}

		// Normalises a missing logged-in ID to an empty string, so the comparison below is with a
		// non-null value.
		if (TextUtils.isEmpty(userId)) {
			userId = "";
		}

		// When the profile is the logged-in user's own, the application's copy of that user
		// replaces the stored one before the views are filled.
		if (mCurrentUser != null && mCurrentUser.getUserID().compareTo(userId) == 0) {
			refreshCurrentUser();
		} else {
			if(mCurrentUser == null){
				mCurrentUser = mActivity.getCurrentUser();

				if(mCurrentUser == null){
					TLog.d(this, "Current user is still null :/");
				}
			}
			setContent();
		}
	};
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (ProfileActivity) activity;
	};
	
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	};
	
	/**
	 * Has effect only if called before onActivityCreated, which reads mCurrentUser.
	 */
	public void setCurrentUser(User currentUser){
		mCurrentUser = currentUser;
	}
	
	public void refreshCurrentUser(){
		mCurrentUser = CalmerixApplication.getCurrentUser();
		setContent();
	}
	
	public void setTitle(String title){
		mTitle = title;
	}
	
	private void initView(){
		mProfileImage = (TPRoundedImageView) mRootView.findViewById(R.id.profile_personal_image);
		mProfileName = (TPFontableTextView) mRootView.findViewById(R.id.profile_personal_name);
		mProfileLevel = (TPFontableTextView) mRootView.findViewById(R.id.profile_personal_level);
		mProfileCategory = (TPFontableTextView) mRootView.findViewById(R.id.profile_personal_category);
		mProfileFollowers = (TPFontableTextView) mRootView.findViewById(R.id.profile_personal_followers_num);
		mProfileFollowing = (TPFontableTextView) mRootView.findViewById(R.id.profile_personal_following_num);
		
		mBadgeContainer = (LinearLayout) mRootView.findViewById(R.id.profile_personal_user_badge_container);
		
		mActivity.setShowActivityBackgroundImage(true);
		mActivity.setActionBarColor(getResources().getColor(R.color.action_bar_transparent_color));
	}
	
	/**
	 * Does nothing while mCurrentUser is null, so no views are filled and no badges are requested.
	 */
	private void setContent(){
		
		if(mCurrentUser != null){
			
			TPImageService.imageLoader.displayImage(Utils.getMyImage(mActivity, mCurrentUser.getImages().getProfileImage()), mProfileImage, 
					CalmerixApplication.userImagesLoader);
	
			mProfileName.setText(mCurrentUser.getFirstName() + " " + mCurrentUser.getLastName());
			// The level line is always set; the category row is shown only when the game status
			// has a title.
			if (TextUtils.isEmpty(mCurrentUser.getGameStatus().getTitle())) {
				mRootView.findViewById(R.id.profile_personal_category_container).setVisibility(View.GONE);
				mProfileLevel.setText(getString(R.string.profile_level_description, mCurrentUser.getGameStatus().getLevel()).toUpperCase());
			}else{
				mRootView.findViewById(R.id.profile_personal_category_container).setVisibility(View.VISIBLE);
				mProfileLevel.setText(getString(R.string.profile_level_description, mCurrentUser.getGameStatus().getLevel()).toUpperCase());
				
				mProfileCategory.setText(mCurrentUser.getGameStatus().getTitle().toUpperCase());
				
			}
			
			// Counts from 0 up to the follower total over 500 ms, using the plural label for that
			// total.
			TPAnimationUtils.tweenIntValue(
					mProfileFollowers, 
					getResources().getQuantityString(R.plurals.profile_num_of_followers, mCurrentUser.getFollowers()).toUpperCase(),
					0, 
					mCurrentUser.getFollowers(), 
					500, 
					null
					);
			
			TPAnimationUtils.tweenIntValue(
					mProfileFollowing, 
					getResources().getString(R.string.profile_num_of_following).toUpperCase(),
					0, 
					mCurrentUser.getFollowing(), 
					500, 
					null
					);
			
			mBadgeContainer.setOnClickListener(onBadgeClickListener);
			
			// Seeds the counter that incrementFollower later adjusts.
			currentFollowers = mCurrentUser.getFollowers();
			
			mProfileFollowers.setOnClickListener(onFollowersClickListener);
			mProfileFollowing.setOnClickListener(onFollowingClickListener);
			
			//Chamar o serviço que busca as badges!
			ArrayList<Pair> params = new ArrayList<Pair>();
			
			params.add(new Pair("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()));
			
			params.add(new Pair("user", mCurrentUser.getUserID()));
			
			params.add(new Pair("page", String.valueOf(0)));
			params.add(new Pair("limit", String.valueOf(20)));
			
			params.add(new Pair("lang", getString(R.string.lang)));
			params.add(new Pair("fields", "images"));
			params.add(new Pair("image_size", Utils.getMyDensity(mActivity)));
			
			Pair[] paramsArray = params.toArray(new Pair[params.size()]);
			
			AppWebServiceRequester.startRequest(mActivity, 41, 1, getBadgesCallback, null, paramsArray);
			
			
		}
		
	}
	
	private View.OnClickListener onBadgeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
				
			// Before the badge response arrives, or when it is empty, a tap does nothing.
			if(mBadgeList != null){
				if(mBadgeList.size() > 0){
					//Abrir fragment
					mActivity.openBadgeFragment(mBadgeList);		
				}
			}
		}
	};
	
	private AppWebServiceCallback getBadgesCallback = new AppWebServiceCallback() {
		@Override
		public <T> void onSucess(Object response, Object tag) {
			if (mActivity != null) {

				Object[] resposta = (Object[])response;
				Badge[] badges = (Badge[]) resposta[0];
				Pagination pagination = (Pagination)resposta[1];
				mBadgeList = new ArrayList<Badge>();
				// count is the number of active badges seen so far. It picks the slot view, with 0
				// and 1 going to the first two and 2 or more going to the third.
				int count = 0;
				for(int i = 0 ; i < badges.length ; i++){
					if(badges[i].getActive() == 1){
						TPRoundedImageView imgView;
						if(count == 0){
							imgView = (TPRoundedImageView) mRootView.findViewById(R.id.profile_personal_user_badge_0);
						}else if(count == 1){
							imgView = (TPRoundedImageView) mRootView.findViewById(R.id.profile_personal_user_badge_1);
						}else{
							imgView = (TPRoundedImageView) mRootView.findViewById(R.id.profile_personal_user_badge_2);
						}
						
						imgView.setVisibility(View.VISIBLE);
						TPImageService.imageLoader.displayImage(Utils.getMyImage(mActivity, badges[i].getImages()), imgView, CalmerixApplication.badgeItemImagesLoader);
						YoYo.with(Techniques.FadeIn).duration(1000).interpolate(new DecelerateInterpolator()).playOn(imgView);
						
						count++;
					}
					// Every badge goes into mBadgeList, not only the active ones that get a slot.
					mBadgeList.add(badges[i]);
				}
				
				// The extra count is the server total minus the active badges shown, so a total of
				// 8 with 3 active shows "+5". No label appears when the difference is 0 or less.
				if(pagination.getTotal() - count > 0){
					TPFontableTextView plusText = (TPFontableTextView) mRootView.findViewById(R.id.profile_personal_user_badge_plus);
					plusText.setVisibility(View.VISIBLE);
					plusText.setText("+" + (pagination.getTotal() - count));
					
					YoYo.with(Techniques.FadeIn).duration(1000).interpolate(new DecelerateInterpolator()).playOn(plusText);
				}
			}
		}

		@Override
		public void onProgress(float percentage, Object tag) {}

		@Override
		public void onFailure(int failCode, String message, Object tag) {}
	};
	
	/**
	 * Changes the stored count by one and rewrites the label at once, without the tween. It uses
	 * the artist plural with the count as both the quantity and the format argument.
	 */
	public void incrementFollower(boolean increment){
		if(increment){
			currentFollowers++;
		}else{
			currentFollowers--;
		}
		
		mProfileFollowers.setText(getResources().getQuantityString(R.plurals.artist_profile_num_of_followers, currentFollowers, currentFollowers).toUpperCase());
		
	}
	
	@Override
	public String toString() {
		return mTitle;
	}
	
	private View.OnClickListener onFollowersClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mActivity.openFragment(18, true); //Fragment followers
		}
	};
	
	private View.OnClickListener onFollowingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mActivity.openFragment(19, true); //Fragment following
		}
	};
	
}
