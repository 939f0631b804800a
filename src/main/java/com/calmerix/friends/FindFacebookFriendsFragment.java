/*
 * Shows which of the user's Facebook friends are on the service, in a vertical RecyclerView with
 * pull-to-refresh, a loading indicator and an error layout. onActivityCreated builds the views,
 * then setContent requests the friends through the host activity's apiBase. A reply with a body
 * fills a fresh adapter, and any failure or empty list shows one of two error screens, picked by
 * whether the stored credentials record a Facebook login. Follow and unfollow taps in the adapter
 * come back through mCallback and send requests of their own. mActivity is cleared on detach and
 * checked by the callbacks before they touch the activity.
 */
package com.calmerix.friends;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.User;
import com.calmerix.network.api.models.DataListEntity;
import com.calmerix.services.AppWebServiceCallback;
import com.calmerix.services.AppWebServiceRequester;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FindFacebookFriendsFragment extends Fragment {

    private FrameLayout mRootView;
    private FindFriendsActivity mActivity;
    private FindFriendsUserListAdapter adapterFriends;
    private RecyclerView findFriendsList;
    private View loadingView;
    private View errorLayout;
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * Passed to every adapter built in setUsers. Follow sends the access token, the user's ID and
     * follow=1; unfollow sends the same with follow=0. The success callback does nothing, so only
     * failures show, as a toast, and only while the fragment is attached.
     */
    private FindFriendsUserListAdapter.UserListInterface mCallback = new FindFriendsUserListAdapter.UserListInterface() {
        @Override
        public void followUser(User user) {

                // make follow call
                AppWebServiceRequester.startRequest(mActivity, 15, 2, new AppWebServiceCallback() {

                    @Override
                    public <T> void onSucess(Object successObject, Object tag) {

                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage, Object tag) {
                        if (mActivity != null) {
                            Toast.makeText(mActivity, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onProgress(float progress, Object tag) {

                    }

                }, null, new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()), new Pair<String, String>("user", String.valueOf(user.getUserID())), new Pair<String, String>("follow", "1"));

        }

        @Override
        public void unfollowUser(User user) {


                // make follow call
                AppWebServiceRequester.startRequest(mActivity, 15, 2, new AppWebServiceCallback() {

                    @Override
                    public <T> void onSucess(Object successObject, Object tag) {

                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage, Object tag) {
                        if (mActivity != null) {
                            Toast.makeText(mActivity, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onProgress(float progress, Object tag) {

                    }

                }, null, new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()), new Pair<String, String>("user", String.valueOf(user.getUserID())), new Pair<String, String>("follow", "0"));

            }

    };

    private AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem == 0 && visibleItemCount > 0 && absListView.getChildAt(0).getTop() >= 0) {
                mRefreshLayout.setEnabled(true);
            } else {
                mRefreshLayout.setEnabled(false);
            }

        }
    };

    /**
     * Pull-to-refresh reruns the whole request, and a successful reply replaces the adapter rather
     * than appending to it.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            setContent();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle data) {
        // Cast to FrameLayout because initView later adds the error layout as an extra child on
        // top of the list.
        mRootView = (FrameLayout) inflater.inflate(R.layout.fragment_find_friends, container, false);
        // Assumes the host is FindFriendsActivity, since setContent calls its apiBase.
        mActivity = (FindFriendsActivity) getActivity();
        return mRootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must come first: the request callbacks use loadingView, mRefreshLayout and
        // errorLayout, which it assigns.
        initView();
        setContent();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that request callbacks arriving after detach skip their UI work.
        mActivity = null;
    }


    private void initView() {

        findFriendsList = (RecyclerView) mRootView.findViewById(R.id.fragment_find_friends_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        findFriendsList.setLayoutManager(layoutManager);

        mRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.fragment_find_friends_swipe_refresh);
        mRefreshLayout.setOnRefreshListener(refreshListener);
        mRefreshLayout.setColorSchemeResources(R.color.calmerix_red);

        // Loading view
        loadingView = mRootView.findViewById(R.id.vLoading);
        // Stays visible until the first reply, success or failure, hides it.
        showLoadingView();

        // Error layout
        LayoutInflater inflater = mActivity.getLayoutInflater();
        // attachToRoot is false, so layout params come from mRootView while the view is added by
        // hand below and hidden until showErrorScreen.
        errorLayout = inflater.inflate(R.layout.page_error_layout, mRootView, false);
        ((ImageView) errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(R.drawable.no_content_users_facebook);
        errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        mRootView.addView(errorLayout);

    }

    /**
     * Builds the query for the friends request: the requested fields, the app's language string
     * and two image densities. It runs on first show and on each refresh.
     */
    private void setContent() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fields", "images,location,user_stats,rankings,am_i_following,followers,following");
        params.put("lang", getString(R.string.lang));
        params.put("image_size", "@mdpi,@hdpi");
        // Retrofit delivers these callbacks on the Android main thread, so views are updated
        // directly.
        mActivity.apiBase.getFacebookFriendsOnCalmerix(params).enqueue(new Callback<DataListEntity<User>>() {
            @Override
            public void onResponse(Call<DataListEntity<User>> call, Response<DataListEntity<User>> response) {
                Log.d("Calmerix", "getFacebookFriends: " + response);
                loadingView.setVisibility(View.GONE);
                mRefreshLayout.setRefreshing(false);
                if (mActivity != null) {
                    // Retrofit yields a null body for unsuccessful HTTP replies. That case reuses
                    // onFailure with a null throwable, so it shows the same error screen as a
                    // failed call.
                    if (response.body() != null)
                        setUsers(response.body().getData());
                    else
                        onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<DataListEntity<User>> call, Throwable t) {
                if (mActivity != null) {
                    loadingView.setVisibility(View.GONE);
                    mRefreshLayout.setRefreshing(false);
                    // The error screen depends on whether the credentials record a Facebook login.
                    // If so, it shows the no-content image and texts; if not, it shows the
                    // Facebook image with the no-login title and message.
                    if (CalmerixApplication.getCalmerixCredentials().getFacebookLogin()) {
                        //found no users
                        showErrorScreen(R.drawable.no_content_users, getString(R.string.friends_facebook_no_content_title), getString(R.string.friends_facebook_no_content_message));
                    } else {
                        //facebook not logged in
                        showErrorScreen(R.drawable.no_content_users_facebook, getString(R.string.friends_facebook_no_login_content_title), getString(R.string.friends_facebook_no_login_content_message));
                    }


                }
            }
        });
    }


    /**
     * Creates a new adapter on each call, so a refresh replaces the whole list.
     */
    private void setUsers(List<User> listFriendsObject) {

        adapterFriends = new FindFriendsUserListAdapter(mActivity, R.layout.users_list_item, listFriendsObject, mCallback);
        findFriendsList.setAdapter(adapterFriends);

        // An empty list still gets its adapter set. The error layout is then shown over it, chosen
        // the same way as in onFailure.
        if (listFriendsObject.size() == 0) {
            // check if facebook login
            if (CalmerixApplication.getCalmerixCredentials().getFacebookLogin()) {
                //found no users
                showErrorScreen(R.drawable.no_content_users, getString(R.string.friends_facebook_no_content_title), getString(R.string.friends_facebook_no_content_message));
            } else {
                //facebook not logged in
                showErrorScreen(R.drawable.no_content_users_facebook, getString(R.string.friends_facebook_no_login_content_title), getString(R.string.friends_facebook_no_login_content_message));
            }
        }
    }

    /*************
     * Misc Methods
     **************/
    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Fills the error layout and fades it in. An empty title or message hides that text view
     * instead of leaving a blank line.
     */
    private void showErrorScreen(int imageResourceId, String errorTitle, String errorMessage) {

        ((ImageView) errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(imageResourceId);

        // TextUtils.isEmpty treats null and the empty string alike, so callers may pass either one
        // to hide the title.
        if (TextUtils.isEmpty(errorTitle)) {
            errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.GONE);
        } else {
            errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.VISIBLE);
            ((TextView) errorLayout.findViewById(R.id.page_error_layout_title)).setText(errorTitle);
        }

        if (TextUtils.isEmpty(errorMessage)) {
            errorLayout.findViewById(R.id.page_error_layout_message).setVisibility(View.GONE);
        } else {
            errorLayout.findViewById(R.id.page_error_layout_message).setVisibility(View.VISIBLE);
            ((TextView) errorLayout.findViewById(R.id.page_error_layout_message)).setText(errorMessage);
        }

        errorLayout.setVisibility(View.VISIBLE);
        // Fades the layout up into view over 500 ms, slowing toward the end.
        YoYo.with(Techniques.FadeInUp).duration(500).interpolate(new DecelerateInterpolator()).playOn(errorLayout);
    }

}
