/*
 * Shows user search results in a list that shares its frame with a spinner overlay and a hidden
 * "no content" overlay. The host SearchActivity is captured on attach, the overlays are built once
 * the activity exists, and setUsers then installs an animated adapter and row click handling.
 * Tapping a row opens ProfileActivity for that user.
 */
package com.calmerix.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.calmerix.R;
import com.calmerix.database.User;
import com.calmerix.profile.ProfileActivity;
import com.calmerix.tools.TPToolTipRelativeLayout;

import java.util.List;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.views.TPFontableTextView;

public class SearchFragmentUsers extends Fragment {

	private FrameLayout mRootView;
	private SearchActivity mActivity;
	private String title;
	//LOCAL DATA
	private ListView mSearchResultsList;
	private SearchUserAdapter adapter;
	private TPToolTipRelativeLayout tpToolTipRelativeLayout;
	private List<User> users;
	/**
	 * Covers the list from initView until setUsers hides it.
	 */
	private View loadingView;
	private AnimationAdapter animAdapter;
	private View errorLayout;

	public SearchFragmentUsers() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates here; initView adds the overlays later because it needs mActivity for the
		// inflater.
		mRootView = (FrameLayout) inflater.inflate(
				R.layout.fragment_search_child, container, false);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onAttach and onCreateView have set the fields that initView dereferences.
		initView();
		setContent();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (SearchActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	private void initView() {
		mSearchResultsList = (ListView) mRootView
				.findViewById(R.id.fragment_discovery_search_child_list);
		tpToolTipRelativeLayout = (TPToolTipRelativeLayout) mRootView
				.findViewById(R.id.activity_main_tooltipRelativeLayout);
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadingView = inflater.inflate(R.layout.transparent_loading,
				mRootView, false);
		mRootView.addView(loadingView);
		ImageView loadingImage = (ImageView) loadingView
				.findViewById(R.id.loading_image);
		Animation anim = AnimationUtils.loadAnimation(mActivity,
				R.anim.rotation);
		anim.setRepeatCount(Animation.INFINITE);
		loadingImage.startAnimation(anim);
		// Added last, so FrameLayout draws it above the list and the spinner. It gets a default
		// image and message and stays hidden until a result set comes back empty.
		errorLayout = inflater.inflate(R.layout.page_error_layout, mRootView, false);
		((ImageView)errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(R.drawable.no_content_error_image);
		errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.GONE);
		((TPFontableTextView)errorLayout.findViewById(R.id.page_error_layout_message)).setText(getString(R.string.no_songs_error));
		errorLayout.setVisibility(View.GONE);
		mRootView.addView(errorLayout);


	}

	private void setContent() {
		
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Unlike the songs fragment, this touches views directly on the calling thread, so it belongs
	 * on the UI thread and after initView. The users list must not be null, since its size is
	 * read.
	 */
	public void setUsers(List<User> users) {
		loadingView.setVisibility(View.GONE);
		this.users = users;
		adapter = new SearchUserAdapter(mActivity,
				R.layout.search_users_list_item, users);
		// Each result set gets a new adapter wrapped so rows swing in from the bottom, plus the
		// TPImageService scroll listener and the click handler.
		animAdapter = new SwingBottomInAnimationAdapter(adapter);
		animAdapter.setAbsListView(mSearchResultsList);
		mSearchResultsList.setAdapter(animAdapter);
		mSearchResultsList.setOnScrollListener(TPImageService.listener);
		mSearchResultsList.setOnItemClickListener(userClickCallback );
		// Zero users shows the users-specific empty image with the search-error title and message;
		// otherwise the overlay is hidden.
		if (this.users.size() == 0){
			showErrorScreen(R.drawable.no_content_users, getString(R.string.error_search_title), getString(R.string.error_search_message));
		}else{
			hideErrorScreen();
		}
	}

	/**
	 * setUsers installs this handler, so users is already set when it fires. The chosen User goes
	 * to ProfileActivity as "user:entity" through the fragment's own startActivity.
	 */
	private AdapterView.OnItemClickListener userClickCallback = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
			User user = (User) users.get(position);
			Intent intent = new Intent(mActivity, ProfileActivity.class);
			intent.putExtra("user:entity", user);
			startActivity(intent);
		}
	};

	/**
	 * Returns the title passed to setTitle, or null until then.
	 */
	@Override
	public String toString() {
		return title;
	}
	/**
	 * An empty or null title or message hides its text view. The overlay is then shown and fades
	 * up over 500 ms with deceleration.
	 */
	private void showErrorScreen(int res,String title, String message){
		((ImageView)errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(res);
		if (TextUtils.isEmpty(title)){
			errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.GONE);
		}else{
			errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.VISIBLE);
			((TPFontableTextView)errorLayout.findViewById(R.id.page_error_layout_title)).setText(title);
		}
		if (TextUtils.isEmpty(message)){
			errorLayout.findViewById(R.id.page_error_layout_message).setVisibility(View.GONE);
		}else{
			errorLayout.findViewById(R.id.page_error_layout_message).setVisibility(View.VISIBLE);
			((TPFontableTextView)errorLayout.findViewById(R.id.page_error_layout_message)).setText(message);
		}		
		errorLayout.setVisibility(View.VISIBLE);
		YoYo.with(Techniques.FadeInUp).duration(500).interpolate(new DecelerateInterpolator()).playOn(errorLayout);
	}
	/**
	 * Hides only the error overlay; setUsers handles the spinner separately.
	 */
	private void hideErrorScreen(){
		errorLayout.setVisibility(View.GONE);
	}
}
