/*
 * Shows a user's badges in a grid and, when the user is the logged-in one, lets them pick which
 * badges are active and save that choice. setInfo must run before the view is created, because
 * onCreateView reads isSameUser to choose the action bar menu. onActivityCreated then calls
 * initView and setContent in that order. setContent loads badges from the web service only when
 * none were passed in, and setContentAgain binds the list to the grid. Badge taps change the
 * active flags and mSelectedList, which saveBadges sends to the server.
 */
package com.calmerix.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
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
import java.util.List;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.utils.TPNetworkUtils;
import pt.fenvenor.views.TPFontableTextView;

public class ProfileBadgesFragment extends Fragment{
	
	/**
	 * Host activity. It is set in onAttach and cleared in onDetach, so the async callbacks test it
	 * for null to skip work once the fragment has left.
	 */
	private ProfileActivity mActivity;
	private RelativeLayout mRootView;
	
	private ArrayList<Badge> mBadgesList;
	
	private GridView mGridList;
	
	private ProfileBadgesAdapter mAdapter;
	private AnimationAdapter mAnimAdapter;
	private ProfileBadgesEndlessAdapter mAdapterEndless;
	
	private User mCurrentUser;
	
	private View errorLayout;

	private boolean isSameUser;

	/**
	 * Badges currently marked active. It is filled only for the logged-in user, and the click
	 * listener keeps its size between 1 and 3.
	 */
	private List<Badge> mSelectedList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		
		mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_profile_badges, container, false);
		mActivity = (ProfileActivity)getActivity();
		
		mActivity.lockNavigationDrawer();
		mActivity.setActionBarTitleText(getString(R.string.profile_action_bar_badges));
		
		// isSameUser comes from setInfo; if setInfo was not called it stays false and a menu
		// resource of 0 is passed.
		if(isSameUser){
			mActivity.setActionBarMenuResource(R.menu.menu_profile_badges_save);
		}else{
			mActivity.setActionBarMenuResource(0);
		}
		
		return mRootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mActivity.showBackToolBar();
		mActivity.lockNavigationDrawer();
		initView();
		setContent();
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (ProfileActivity) activity;

		if (mActivity != null) {
			mActivity.showBackToolBar();
			mActivity.lockNavigationDrawer();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		if (mActivity != null) {
			mActivity.hideBackToolBar();
			mActivity.unlockNavigationDrawer();
		}
		
		mActivity = null;
	}

	/**
	 * Builds the hidden error overlay once and adds it to the root, so showErrorScreen only has to
	 * fill it in and show it.
	 */
	private void initView() {
		mGridList = (GridView) mRootView.findViewById(R.id.profile_badges_grid_view);
		if(mGridList == null){
			TLog.d(this, "Grid list a null!!!");
		}else{
			TLog.d(this, "Grid list nao está a null!!");
		}
		
		mActivity.setShowActivityBackgroundImage(false);
		
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		errorLayout = inflater.inflate(R.layout.page_error_layout, mRootView, false);
		
		((ImageView) errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(R.drawable.no_content_error_image);
		errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.GONE);
		((TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_message)).setText(getString(R.string.no_songs_error));

		errorLayout.setVisibility(View.GONE);
		mRootView.addView(errorLayout);
	}

	/**
	 * Must run after initView, because both the error screen and setContentAgain rely on the views
	 * it looks up.
	 */
	private void setContent() {
		if(mCurrentUser == null){
			mCurrentUser = mActivity.getCurrentUser();
		}

		// Without a connection no request is made and the error overlay is shown instead.
		if (!TPNetworkUtils.checkInternetConnectionToast(mActivity, false, "")) {
			showErrorScreen(R.drawable.error_net, getString(R.string.error_internet_title), getString(R.string.error_internet_message));
		} else if (mBadgesList == null) {

			ArrayList<Pair> params = new ArrayList<Pair>();
			params.add(new Pair("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()));
			
			params.add(new Pair("user", mCurrentUser.getUserID()));
			
			params.add(new Pair("page", String.valueOf(0)));
			params.add(new Pair("limit", String.valueOf(20)));
			
			params.add(new Pair("lang", getString(R.string.lang)));
			params.add(new Pair("fields", "images"));
			params.add(new Pair("image_size", Utils.getMyDensity(mActivity)));

			Pair[] paramsArray = params.toArray(new Pair[params.size()]);
			AppWebServiceRequester.startRequest(mActivity, 41, 1, new AppWebServiceCallback() {
				@Override
				public <T> void onSucess(Object response, Object tag) {
					if (mActivity != null) {
						Object[] resposta = (Object[])response;
						Badge[] badges = (Badge[]) resposta[0];
						Pagination pagination = (Pagination)resposta[1];
						// Builds a new list from the response array and then binds it through
						// setContentAgain.
						mBadgesList = new ArrayList<Badge>();
						for(int i = 0 ; i < badges.length ; i++){
							mBadgesList.add(badges[i]);
						}
						setContentAgain();
					}
				}

				@Override
				public void onProgress(float percentage, Object tag) {}

				@Override
				public void onFailure(int failCode, String message, Object tag) {
					if (mActivity != null) {
						// If the server gives no message, the generic no-content text is shown.
						showErrorScreen(R.drawable.no_content_error_image, null, TextUtils.isEmpty(message) ? getString(R.string.no_songs_error) : message);
					}
				}
			}, null, paramsArray);
		} else {
			setContentAgain();
		}
	}
	
	/**
	 * Chains three adapters: the item adapter, a swing-in animation wrapper tied to the grid, and
	 * an endless adapter built with the path for this user's badges. The grid gets the outermost
	 * one.
	 */
	public void setContentAgain(){
		mAdapter = new ProfileBadgesAdapter(mActivity, R.layout.fragment_profile_badge_item, mBadgesList, isSameUser);
		mAnimAdapter = new SwingBottomInAnimationAdapter(mAdapter);
		mAnimAdapter.setAbsListView(mGridList);
		mAdapterEndless = new ProfileBadgesEndlessAdapter(mActivity, mAnimAdapter, String.format("v1.2/user/%s/badges", mCurrentUser.getUserID()));
		
		mGridList.setAdapter(mAdapterEndless);
		
		// Only the logged-in user can toggle badges; for anyone else the grid gets no item
		// listener.
		if(isSameUser){
			mGridList.setOnItemClickListener(badgeClickListener);
		}else{
			mGridList.setClickable(false);
		}
		
		mGridList.setOnScrollListener(TPImageService.listener);
	}
	
	/**
	 * Copies the given badges into a new list, so later changes do not touch the caller's list. It
	 * marks the profile as the logged-in user's when the user IDs compare equal, and for that user
	 * it seeds mSelectedList with every badge whose active flag is 1.
	 */
	public void setInfo(ArrayList<Badge> badgeList, User currentUser){
		mBadgesList = new ArrayList<Badge>();
		mBadgesList.addAll(badgeList);
		mCurrentUser = currentUser;
		
		if(mCurrentUser.getUserID().compareTo(CalmerixApplication.getCurrentUser().getUserID()) == 0){
			//Se é o utilizador atual
			isSameUser = true;
		}else{
			isSameUser = false;
		}
		
		mSelectedList = new ArrayList<Badge>();
		
		if(isSameUser){ //Apenas se for para guardar
			for(Badge b : mBadgesList){
				if(b.getActive() == 1)
					mSelectedList.add(b);
			}
		}
		
	}
	
	/**
	 * Toggles a badge while keeping 1 to 3 selected. For example, with 3 selected a tap on an
	 * inactive badge only shows the max toast, and with 1 selected a tap on the active one only
	 * shows the min toast. The position is looked up in mAdapter, the innermost adapter.
	 */
	private AdapterView.OnItemClickListener badgeClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Badge b = (Badge) mAdapter.getItem(position);

			if(b.getActive() == 1){
				if(mSelectedList.size() > 1){
					b.setActive(0);
					mSelectedList.remove(b);
					view.setActivated(false);
					mAdapter.notifyDataSetChanged();
				}else{
					Toast.makeText(mActivity, getString(R.string.fragment_profile_badges_min_1), Toast.LENGTH_SHORT).show();
				}
			}else{
				if(mSelectedList.size() < 3){
					b.setActive(1);
					mSelectedList.add(b);
					view.setActivated(true);
					mAdapter.notifyDataSetChanged();
				}else{
					Toast.makeText(mActivity, getString(R.string.fragment_profile_badges_max_3), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Joins the selected IDs with commas and drops the trailing one, so IDs 4 and 7 become "4,7,",
	 * then "4,7". With nothing selected the string stays empty and no request is sent.
	 */
	public void saveBadges() {
		String ids = "";
		
		for(Badge b : mSelectedList){
			ids += b.getId() + ",";
		}
		
		if(!TextUtils.isEmpty(ids)){
			ids = ids.substring(0, ids.length() - 1); //Tirar a ultima virgula
			
			Log.d("Calmerix", ids);
			
			AppWebServiceRequester.startRequest(mActivity, 62, 2, setBadgesCallback, null, new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()), 
					new Pair<String, String>("add", "1"), new Pair<String, String>("badge_id", ids));
			
		}
	}
	
	/**
	 * On a successful save it leaves the screen through the activity's back handling. Failures are
	 * ignored.
	 */
	private AppWebServiceCallback setBadgesCallback = new AppWebServiceCallback() {
		@Override
		public <T> void onSucess(Object response, Object tag) {
			if (mActivity != null) {
				mActivity.onBackPressed();
			}
		}

		@Override
		public void onProgress(float percentage, Object tag) {}

		@Override
		public void onFailure(int failCode, String message, Object tag) {}
	};

	/**
	 * An empty title or message hides that text view instead of showing blank text. The overlay
	 * then fades in upward over 500 ms.
	 */
	private void showErrorScreen(int resourceId, String errorTitle, String errorMessage) {
		((ImageView) errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(resourceId);

		if (TextUtils.isEmpty(errorTitle)) {
			errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.GONE);
		} else {
			errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.VISIBLE);
			((TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_title)).setText(errorTitle);
		}

		if (TextUtils.isEmpty(errorMessage)) {
			errorLayout.findViewById(R.id.page_error_layout_message).setVisibility(View.GONE);
		} else {
			errorLayout.findViewById(R.id.page_error_layout_message).setVisibility(View.VISIBLE);
			((TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_message)).setText(errorMessage);
		}

		errorLayout.setVisibility(View.VISIBLE);

		YoYo.with(Techniques.FadeInUp).duration(500).interpolate(new DecelerateInterpolator()).playOn(errorLayout);
	}
	

}
