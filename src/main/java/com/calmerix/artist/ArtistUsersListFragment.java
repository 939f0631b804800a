/*
 * Shows a scrollable list of users inside an ArtistActivity and lets the user open a profile or
 * follow and unfollow from each row. initData must be called before the fragment is shown, because
 * onCreateView uses the action bar text and setContent uses the initial users and endpoint.
 * onAttach stores the activity, shows the back toolbar and locks the drawer, and onDetach undoes
 * both and drops the reference. In onActivityCreated the list adapter is wrapped in a swing-in
 * animation adapter and then in ArtistUserEndlessAdapter, which gets the endpoint. Follow changes
 * go to the server through AppWebServiceRequester, and on success the cached current user's
 * following count is adjusted and saved.
 */
package com.calmerix.artist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.User;
import com.calmerix.profile.ProfileActivity;
import com.calmerix.services.AppWebServiceCallback;
import com.calmerix.services.AppWebServiceRequester;

import java.util.ArrayList;

import pt.fenvenor.application.TPImageService;

public class ArtistUsersListFragment extends Fragment {

	private FrameLayout mRootView;
	private ListView mUsersList;
	private ArtistActivity mActivity;
	private ArrayList<User> initialUsers;
	private String mEndpointToUse;
	private String mActionBarText;

	private ArtistUserListAdapter userListAdapter;
	private ArtistUserEndlessAdapter adapterEndless;
	private AnimationAdapter animAdapter;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = (FrameLayout) inflater.inflate(R.layout.fragment_users_list_view, container, false);
		// mActivity is available here because onAttach runs before onCreateView; passing 0 as the
		// menu resource sets no specific menu.
		mActivity.setActionBarTitleText(mActionBarText);
		mActivity.setActionBarMenuResource(0);

		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		initView();
		setContent();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// The cast throws ClassCastException if the host is any other activity type.
		mActivity = (ArtistActivity)activity;

		if (mActivity != null)
		{
			mActivity.showBackToolBar();
			mActivity.lockNavigationDrawer();
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();

		if (mActivity != null)
		{
			mActivity.hideBackToolBar();
			mActivity.unlockNavigationDrawer();
		}

		// Cleared after the activity is restored, so callbacks that arrive later see null here.
		mActivity = null;
	}

	// User Interface

	public void initData(ArrayList<User> users, String endpoint, String actionBarText)
	{
		// This same list object goes to the adapter in setContent, so follow toggles in rows
		// change these User instances.
		initialUsers = users;
		mEndpointToUse = endpoint;
		mActionBarText = actionBarText;
	}

	private void initView()
	{
		// The list lives in the fragment layout, while the background panel below is looked up in
		// the activity's own layout.
		mUsersList = (ListView) mRootView.findViewById(R.id.common_users_list_view);

		mActivity.findViewById(R.id.activity_background_panel).setVisibility(View.INVISIBLE);
		mActivity.setActivityActionBarColor(getResources().getColor(R.color.primary));
	}

	private void setContent()
	{
		// The list interface below must already be assigned; it is a field initializer, so it
		// exists before any lifecycle method runs.
		userListAdapter = new ArtistUserListAdapter(mActivity, R.layout.users_list_item, initialUsers, userListInterface);
		animAdapter = new SwingBottomInAnimationAdapter(userListAdapter);
		// The animation adapter needs the ListView set before the chain is attached to it.
		animAdapter.setAbsListView(mUsersList);

		adapterEndless = new ArtistUserEndlessAdapter(mActivity, animAdapter, mEndpointToUse);

		// The list's adapter is the outermost wrapper, and its positions are used in the click
		// listener.
		mUsersList.setAdapter(adapterEndless);
		mUsersList.setOnScrollListener(TPImageService.listener);
		mUsersList.setOnItemClickListener(userClicklListener);
	}

	// User Actions

	private AdapterView.OnItemClickListener userClicklListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent it = new Intent(mActivity, ProfileActivity.class);
			// The position is used to index userListAdapter's list directly, and the whole User is
			// put in the extra under "user:entity".
			it.putExtra("user:entity", userListAdapter.getItem(position));

			mActivity.startActivity(it);
		}
	};

	private ArtistUserListAdapter.ArtistUserListInterface userListInterface = new ArtistUserListAdapter.ArtistUserListInterface() {

		@Override
		public void followUser(User user) {
			// Sends the access token, the target user's ID, the language string and follow "1";
			// the row has already shown the new state before this request starts.
			AppWebServiceRequester.startRequest(mActivity, 15, 2, new AppWebServiceCallback() {
																@Override
																public <T> void onSucess(Object response, Object tag) {

																	try {
																		// This local user is the signed-in user, which
																		// shadows the followed user passed to the method.
																		User user = CalmerixApplication.getCurrentUser();
																		user.setFollowing(CalmerixApplication.getCurrentUser().getFollowing() + 1 );
																		user.setStatus(2);
																		// Any exception from the update or the save is
																		// caught and printed, so the success path never
																		// throws back into the requester.
																		CalmerixApplication.databaseBinder.userSet.save(user);
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																}

																@Override
																public void onProgress(float percentage, Object tag) {
																}

																@Override
																public void onFailure(int failCode, String message, Object tag) {

																}
															},
					null,
					new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
					new Pair<String, String>("user", user.getUserID()),
					new Pair<String, String>("lang", getString(R.string.lang)),
					new Pair<String, String>("follow", "1"));
		}

		@Override
		public void unfollowUser(User user) {
			// Same request as followUser except follow "0", and success lowers the signed-in
			// user's following count by one.
			AppWebServiceRequester.startRequest(mActivity, 15, 2, new AppWebServiceCallback() {
																@Override
																public <T> void onSucess(Object response, Object tag) {
																	try {
																		User user = CalmerixApplication.getCurrentUser();
																		user.setFollowing(CalmerixApplication.getCurrentUser().getFollowing() - 1 );
																		user.setStatus(2);
																		CalmerixApplication.databaseBinder.userSet.save(user);
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																}

																@Override
																public void onProgress(float percentage, Object tag) {
																}

																@Override
																public void onFailure(int failCode, String message, Object tag) {

																}
															},
					null,
					new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
					new Pair<String, String>("user", user.getUserID()),
					new Pair<String, String>("lang", getString(R.string.lang)),
					new Pair<String, String>("follow", "0"));
		}
	};
}
