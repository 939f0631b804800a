/*
 * Shows either the followers or the followed users of one user, as chosen through initData before
 * the view is created. On each resume, initView rebuilds a loading overlay and an error overlay,
 * checks connectivity and requests the first page of users. The success callback copies the
 * returned array into a list. setContent then chains a user adapter, a swing-in animation adapter
 * and an endless adapter that loads further pages from the same endpoint. Follow and unfollow taps
 * from rows send a request; on success they adjust the signed-in user's following count and save
 * it locally. Tapping a row opens a new profile screen for that user.
 */
package com.calmerix.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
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
import com.calmerix.CalmerixApplication;
import com.calmerix.database.User;
import com.calmerix.services.AppWebServiceCallback;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.tools.Utils;

import java.util.ArrayList;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.utils.TPNetworkUtils;
import pt.fenvenor.views.TPFontableTextView;

public class ProfileUsersListFragment extends Fragment {

	/**
	 * Filled by the list success callback, then handed to the row adapter as its backing list.
	 */
	private ArrayList<User> initialUsers;

	private ListView mUsersList;

	private FrameLayout mRootView;

	private ProfileActivity mActivity;

	private User mCurrentUser;

	private View mLoadingView;

	private View errorLayout;

	/**
	 * Set only by initData. It picks both the toolbar title and the endpoint; null is treated like
	 * FOLLOWING in both places.
	 */
	private UserFriends mType;

	/**
	 * Built in initView from the user ID, e.g. ID "abc" with FOLLOWERS gives
	 * "v1.2/user/abc/followers"; passed to the endless adapter for later pages.
	 */
	private String mEndpointToUse;

	private ProfileUserListAdapter userListAdapter;

	private AnimationAdapter animAdapter;

	/**
	 * Outermost adapter in the chain, and the one actually set on the ListView.
	 */
	private ProfileUserEndlessAdapter adapterEndless;

	public enum UserFriends {

		FOLLOWERS, FOLLOWING;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = (FrameLayout) inflater.inflate(R.layout.fragment_users_list_view, container, false);

		// The cast requires the host activity to be a ProfileActivity; any other host fails here
		// with a ClassCastException.
		mActivity = (ProfileActivity) getActivity();

		if (mType == UserFriends.FOLLOWERS)
			mActivity.setActionBarTitleText(getString(R.string.profile_action_bar_followers));
		else
			mActivity.setActionBarTitleText(getString(R.string.profile_action_bar_following));
		mActivity.setActionBarMenuResource(0);
		mActivity.lockNavigationDrawer();

		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		mActivity.showBackToolBar();
		mActivity.lockNavigationDrawer();

		// Falls back to the activity's user when initData did not supply one, so the endpoint
		// built in initView always has a user ID to use.
		if (mCurrentUser == null) {
			mCurrentUser = mActivity.getCurrentUser();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is requested again on every resume. Each call replaces the loading view and
		// the error view on the root.
		initView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mActivity is set here as well, so it is non-null before onCreateView runs.
		mActivity = (ProfileActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Restores the toolbar and drawer, then clears mActivity. Network callbacks arriving after
		// detach check for null and skip their UI work.
		if (mActivity != null) {
			mActivity.hideBackToolBar();
			mActivity.unlockNavigationDrawer();
		}
		mActivity = null;
	}

	/**
	 * Must be called before the fragment's view is created, because onCreateView reads mType to
	 * set the title.
	 */
	public void initData(UserFriends type, User currentUser) {

		mType = type;
		mCurrentUser = currentUser;
	}

	private void initView() {
		mUsersList = (ListView) mRootView.findViewById(R.id.common_users_list_view);
		mActivity.setShowActivityBackgroundImage(false);

		// Overlays left from an earlier resume are removed first, so repeated resumes do not stack
		// copies on the root.
		if (mLoadingView != null) {
			mRootView.removeView(mLoadingView);
		}
		if (errorLayout != null) {
			mRootView.removeView(errorLayout);
		}
		LayoutInflater inflated = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLoadingView = inflated.inflate(R.layout.black_loading, mRootView, false);
		mRootView.addView(mLoadingView);
		showLoadingView();

		LayoutInflater li = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The error layout is preset to a no-content image and message and starts hidden;
		// showErrorScreen later overwrites its image and texts.
		errorLayout = li.inflate(R.layout.page_error_layout, mRootView, false);

		((ImageView) errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(R.drawable.no_content_error_image);
		errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.GONE);
		((TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_message)).setText(getString(R.string.no_songs_error));
		errorLayout.setVisibility(View.GONE);

		mRootView.addView(errorLayout);

		// When offline, the error screen is shown and no request is sent.
		boolean hasInternetConnection = TPNetworkUtils.checkInternetConnectionToast(mActivity, false, "");
		if (!hasInternetConnection) {
			hideLoadingView();
			mUsersList.setVisibility(View.GONE);
			showErrorScreen(R.drawable.error_net, getString(R.string.error_internet_title),
					getString(R.string.error_internet_message));
		} else {
			errorLayout.setVisibility(View.GONE);
			mUsersList.setVisibility(View.VISIBLE);
			int method;

			// FOLLOWERS uses request method 13 and the followers path. Any other value, including
			// null, uses 14 and the following path.
			if (mType == UserFriends.FOLLOWERS) {
				method = 13;
				mEndpointToUse = String.format("v1.2/user/%s/followers", mCurrentUser.getUserID());
			}
			else {
				method = 14;
				mEndpointToUse = String.format("v1.2/user/%s/following", mCurrentUser.getUserID());
			}

			// Sends the access token, the user ID, the field list, an image size taken from screen
			// density, and the language; the response goes to getUserListCallback.
			AppWebServiceRequester.startRequest(mActivity, method, 0, getUserListCallback, null, new Pair<String, String>(
					"access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()), new Pair<String, String>("user", mCurrentUser.getUserID()),
					new Pair<String, String>("fields", "biography,links,images,artist,market,am_i_following,followers,following,game_status"),
					new Pair<String, String>("image_size", Utils.getMyDensity(mActivity)), new Pair<String, String>("lang", getString(R.string.lang)));
		}
	}

	private AppWebServiceCallback getUserListCallback = new AppWebServiceCallback() {

		@Override
		public <T> void onSucess(Object result, Object tag) {

			// mActivity is null once detached, so a late response is dropped without touching
			// views.
			if (mActivity != null) {

				// The result is expected to be a User array. An empty array still builds an empty
				// list, and the adapters are installed anyway.
				User[] topUsers = (User[]) result;

				initialUsers = new ArrayList<User>();
				for (int i = 0; i < topUsers.length; i++) {
					initialUsers.add(topUsers[i]);
				}

				setContent();
			}
		}

		@Override
		public void onFailure(int failCode, String error, Object tag) {
			// On failure the loading view is hidden and the list is replaced by an error screen.
			hideLoadingView();
			if (mActivity != null) {
				mUsersList.setVisibility(View.GONE);
				showErrorScreen(R.drawable.error_net, getString(R.string.error_internet_title),
						getString(R.string.error_internet_message));
			}
		}

		@Override
		public void onProgress(float percentage, Object tag) {
		}
	};

	private void setContent() {

		// The animation adapter needs its list view set before use. The endless adapter gets the
		// endpoint so it can fetch more pages from the same source.
		userListAdapter = new ProfileUserListAdapter(mActivity, R.layout.users_list_item, initialUsers, userListInterface);
		animAdapter = new SwingBottomInAnimationAdapter(userListAdapter);
		animAdapter.setAbsListView(mUsersList);
		adapterEndless = new ProfileUserEndlessAdapter(mActivity, animAdapter, mEndpointToUse);
		mUsersList.setAdapter(adapterEndless);

		// Set our custom onClick listener

		mUsersList.setOnItemClickListener(itemClickListener);
		mUsersList.setOnScrollListener(TPImageService.listener);
		// The loading overlay is hidden only after the adapter chain is on the list.
		hideLoadingView();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The position is looked up in the inner user adapter, and that user is passed to a
			// new ProfileActivity under the "user:entity" extra.
			User currentUser = userListAdapter.getItem(position);
			Intent it = new Intent(mActivity, ProfileActivity.class);
			it.putExtra("user:entity", currentUser);
			mActivity.startActivity(it);
		}

	};

	private ProfileUserListAdapter.ProfileUserListInterface userListInterface = new ProfileUserListAdapter.ProfileUserListInterface() {

		@Override
		public void followUser(final User user) {

			// Sends follow "1" for the tapped user. On success, the signed-in user's following
			// count goes up by one (e.g. 5 becomes 6), its status is set to 2, and it is saved
			// locally.
			AppWebServiceRequester.startRequest(mActivity, 15, 2, new AppWebServiceCallback() {

				@Override
				public <T> void onSucess(Object response, Object tag) {

					try {
						User currentUser = CalmerixApplication.getCurrentUser();
						currentUser.setFollowing(CalmerixApplication.getCurrentUser().getFollowing() + 1);
						currentUser.setStatus(2);
						CalmerixApplication.databaseBinder.userSet.save(currentUser);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Failures are ignored here, so the row keeps the state the adapter already
				// flipped.
				@Override
				public void onFailure(int failCode, String error, Object tag) {

				}

				@Override
				public void onProgress(float percentage, Object tag) {

				}
			}, null, new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()), new Pair<String, String>(
					"user", user.getUserID()), new Pair<String, String>("lang", getString(R.string.lang)), new Pair<String, String>("follow", "1"));
		}

		@Override
		public void unfollowUser(final User user) {

			// Same request as followUser but with follow "0". On success, the following count goes
			// down by one, e.g. 6 becomes 5.
			AppWebServiceRequester.startRequest(mActivity, 15, 2, new AppWebServiceCallback() {

				@Override
				public <T> void onSucess(Object response, Object tag) {

					try {
						User currentUser = CalmerixApplication.getCurrentUser();
						currentUser.setFollowing(CalmerixApplication.getCurrentUser().getFollowing() - 1);
						currentUser.setStatus(2);
						CalmerixApplication.databaseBinder.userSet.save(currentUser);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int failCode, String error, Object tag) {

				}

				@Override
				public void onProgress(float percentage, Object tag) {

				}
			}, null, new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()), new Pair<String, String>(
					"user", user.getUserID()), new Pair<String, String>("lang", getString(R.string.lang)), new Pair<String, String>("follow", "0"));
		}

	};

	/**
	 * The spinner rotation repeats without end while the overlay is shown. The list is hidden only
	 * if it has already been looked up, because initView assigns mUsersList.
	 */
	public void showLoadingView() {

		ImageView loadingImage = (ImageView) mLoadingView.findViewById(R.id.loading_image);
		Animation rotation = AnimationUtils.loadAnimation(mActivity, R.anim.rotation);
		rotation.setRepeatCount(Animation.INFINITE);
		loadingImage.startAnimation(rotation);

		mLoadingView.setVisibility(View.VISIBLE);
		if (mUsersList != null) {
			mUsersList.setVisibility(View.GONE);
		}
	}

	/**
	 * Requires initView to have created mLoadingView; called before that, it would throw on null.
	 */
	public void hideLoadingView() {

		mLoadingView.setVisibility(View.GONE);
		if (mUsersList != null) {
			mUsersList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null or empty title or message hides that text view instead of showing a blank one; the
	 * layout then fades in upward over 500 ms.
	 */
	private void showErrorScreen(int imageID, String title, String message) {

		((ImageView) errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(imageID);
		if (TextUtils.isEmpty(title)) {
			errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.GONE);
		} else {
			errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.VISIBLE);
			((TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_title)).setText(title);
		}
		if (TextUtils.isEmpty(message)) {
			errorLayout.findViewById(R.id.page_error_layout_message).setVisibility(View.GONE);
		} else {
			errorLayout.findViewById(R.id.page_error_layout_message).setVisibility(View.VISIBLE);
			((TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_message)).setText(message);
		}
		errorLayout.setVisibility(View.VISIBLE);
		YoYo.with(Techniques.FadeInUp).duration(500).interpolate(new DecelerateInterpolator()).playOn(errorLayout);
	}

}
