/*
 * Shows users from the activity's getFacebookFriendsOnCalmerix call in a RecyclerView, under a
 * header built in code that holds a Facebook button and a suggestions label. The root FrameLayout
 * also holds a loading view and a hidden error layout, stacked over the list. onAttach stores the
 * host activity, and onActivityCreated builds the follow/unfollow callback before setContent
 * starts the asynchronous request. A body with users goes to setUsers. A null body, a failed
 * request or an empty list shows the error screen, whose texts depend on whether the stored
 * credentials record a Facebook login.
 */
package com.calmerix.friends;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FindFriendsFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so the request callbacks can check it for null and
     * skip UI work after the fragment has left its activity.
     */
    private FindFriendsActivity mActivity;
    /**
     * Because the root is a FrameLayout, views added later in initView are drawn over the list
     * inflated from the layout.
     */
    private FrameLayout mRootView;
    private View.OnClickListener facebookButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the Facebook friends finder screen
            mActivity.openFragment(11, true, null);
        }
    };

    /**
     * A new adapter is created in setUsers for every successful response.
     */
    private FindFriendsUserListAdapter adapterFriends;
    /**
     * Assigned in onActivityCreated before setContent runs, so it is already set when setUsers
     * passes it to the adapter.
     */
    private FindFriendsUserListAdapter.UserListInterface mCallback;

    private RecyclerView findFriendsList;

    /**
     * Visible from the start and hidden in both request callbacks, whatever the outcome.
     */
    private View loadingView;
    /**
     * Hidden until showErrorScreen fills in its image and texts and fades it in.
     */
    private View errorLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the root of fragment_find_friends to be a FrameLayout; attachToRoot is
        // false because the fragment manager attaches the returned view itself.
        mRootView = (FrameLayout) inflater.inflate(R.layout.fragment_find_friends, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The two methods build the same request and differ only in the follow value, "1" or "0".
        // Success is ignored and a failure's error text is shown as a toast. The adapter has
        // already flipped the user's flag and button before it calls these.
        mCallback = new FindFriendsUserListAdapter.UserListInterface() {
            @Override
            public void followUser(User user) {
                // Sends the access token from the application credentials, the target user's ID as
                // a string, and follow "1".
                AppWebServiceRequester.startRequest(
                        mActivity,
                        15,
                        2,
                        new AppWebServiceCallback() {
                            @Override
                            public <T> void onSucess(Object response, Object tag) {
                            }

                            @Override
                            public void onFailure(int statusCode, String error, Object tag) {
                                Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onProgress(float progress, Object tag) {

                            }
                        },
                        null,
                        new Pair<>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
                        new Pair<>("user", String.valueOf(user.getUserID())),
                        new Pair<>("follow", "1")
                );
            }

            @Override
            public void unfollowUser(User user) {
                // Same request as followUser but with follow "0".
                AppWebServiceRequester.startRequest(
                        mActivity,
                        15,
                        2,
                        new AppWebServiceCallback() {
                            @Override
                            public <T> void onSucess(Object response, Object tag) {

                            }

                            @Override
                            public void onFailure(int statusCode, String error, Object tag) {
                                Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onProgress(float progress, Object tag) {

                            }
                        },
                        null,
                        new Pair<>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
                        new Pair<>("user", String.valueOf(user.getUserID())),
                        new Pair<>("follow", "0")
                );
            }
        };

        // initView must run first, because setContent's callbacks use loadingView, errorLayout and
        // findFriendsList, which initView creates.
        initView();
        setContent();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if another activity hosts this fragment; openFragment
        // and apiBase are only available on FindFriendsActivity.
        mActivity = (FindFriendsActivity) activity;
    }

    @Override
    public void onDetach() {

        super.onDetach();
        mActivity = null;
    }

    private void initView() {
        findFriendsList = (RecyclerView) mRootView.findViewById(R.id.fragment_find_friends_list);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // 1 is the value of LinearLayoutManager.VERTICAL.
        mLayoutManager.setOrientation(1);

        findFriendsList.setLayoutManager(mLayoutManager);

        LayoutInflater vi = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingView = vi.inflate(R.layout.discovery_loading, mRootView, false);
        // Added after the list and shown immediately, so it covers the list until a callback hides
        // it.
        mRootView.addView(loadingView);

        // Prepared with a default image, its title hidden and the whole layout hidden;
        // showErrorScreen later sets the real image and texts.
        errorLayout = vi.inflate(R.layout.page_error_layout, mRootView, false);

        ((ImageView) errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(R.drawable.no_content_users);
        errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);

        mRootView.addView(errorLayout);
    }

    private void setContent() {
        LayoutInflater mLiInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Built in code and placed in the fragment_find_friends_header container; it stacks the
        // Facebook button above the suggestions label.
        LinearLayout headerPanel = new LinearLayout(mActivity);
        headerPanel.setOrientation(LinearLayout.VERTICAL);

        View facebookButton = mLiInflater.inflate(R.layout.facebook_button_layout, headerPanel, false);
        TextView facebookButtonText = (TextView) facebookButton.findViewById(R.id.facebook_button_text);
        // Upper-casing with a fixed locale makes the result independent of the device's default
        // locale.
        facebookButtonText.setText(getString(R.string.find_facebook_friends).toUpperCase(Locale.US));

        facebookButton.findViewById(R.id.facebook_button_panel).setOnClickListener(facebookButtonClick);
        headerPanel.addView(facebookButton);

        Typeface type = Typeface.createFromAsset(mActivity.getAssets(), "fonts/GothamRnd-Book.otf");

        TextView sugestionText = new TextView(mActivity);
        sugestionText.setTypeface(type);
        sugestionText.setText(getString(R.string.sugestions_for_you).toUpperCase(Locale.UK));
        // getDimension already returns pixels, so COMPLEX_UNIT_PX stops the size being scaled a
        // second time.
        sugestionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sugestions_for_you_text_size));
        sugestionText.setTextColor(getResources().getColor(R.color.sugestions_text_color));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The pixel dimensions are truncated to int for the margins.
        params.leftMargin = (int) getResources().getDimension(R.dimen.sugestions_for_you_margin_left);
        params.topMargin = (int) getResources().getDimension(R.dimen.sugestions_for_you_margin_top);
        sugestionText.setLayoutParams(params);

        headerPanel.addView(sugestionText);
        ((ViewGroup) mRootView.findViewById(R.id.fragment_find_friends_header)).addView(headerPanel);

        // Query parameters: the list of user fields to return, a language taken from the lang
        // string resource, and the requested image densities.
        HashMap<String, String> mParams = new HashMap<>();

        mParams.put("fields", "images,location,market,artist,rankings,user_stats,stats,biography,links,am_i_following,followers,following");
        mParams.put("lang", getString(R.string.lang));
        mParams.put("image_size", "@mdpi,@hdpi");

        // Retrofit's enqueue runs the call off the main thread and delivers both callbacks on the
        // Android main thread, so they may touch views directly.
        mActivity.apiBase.getFacebookFriendsOnCalmerix(mParams).enqueue(new Callback<DataListEntity<User>>() {
            @Override
            public void onResponse(Call<DataListEntity<User>> call, Response<DataListEntity<User>> response) {
                Log.d("Calmerix", "getFacebookFriends: " + response);

                loadingView.setVisibility(View.GONE);

                if (mActivity != null) {
                    // A response with no body is handled exactly like a failed call by invoking
                    // onFailure with a null Throwable, which onFailure never reads.
                    if (response.body() != null)
                        setUsers(response.body().getData());
                    else
                        onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<DataListEntity<User>> call, Throwable t) {
                loadingView.setVisibility(View.GONE);

                if (mActivity == null)
                    return;

                // With a Facebook login recorded, the no_content texts and image are shown;
                // otherwise the no_login texts are shown with the no_content_users_facebook image.
                if (CalmerixApplication.getCalmerixCredentials().getFacebookLogin())
                    showErrorScreen(R.drawable.no_content_users,
                            getString(R.string.friends_facebook_no_content_title),
                            getString(R.string.friends_facebook_no_content_message));
                else
                    showErrorScreen(R.drawable.no_content_users_facebook,
                            getString(R.string.friends_facebook_no_login_content_title),
                            getString(R.string.friends_facebook_no_login_content_message));
            }
        });
    }

    private void setUsers(List<User> users) {
        // setAdapter replaces any adapter set earlier.
        adapterFriends = new FindFriendsUserListAdapter(mActivity, R.layout.users_list_item, users, mCallback);

        findFriendsList.setAdapter(adapterFriends);

        // An empty list still gets its empty adapter, and the same login-dependent error screen as
        // onFailure is shown over it.
        if(users.size() == 0) {
            if (CalmerixApplication.getCalmerixCredentials().getFacebookLogin())
                showErrorScreen(R.drawable.no_content_users,
                        getString(R.string.friends_facebook_no_content_title),
                        getString(R.string.friends_facebook_no_content_message));
            else
                showErrorScreen(R.drawable.no_content_users_facebook,
                        getString(R.string.friends_facebook_no_login_content_title),
                        getString(R.string.friends_facebook_no_login_content_message));
        }
    }

    /**
     * A null or empty title or message hides that TextView, so showErrorScreen(id, "", msg) shows
     * only the image and the message. Each call overwrites the previous content and replays a 500
     * ms decelerating fade-in-up animation.
     */
    private void showErrorScreen(int drawableId, String errorTitle, String errorMessage) {
        ((ImageView) errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(drawableId);

        if (TextUtils.isEmpty(errorTitle))
            errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.GONE);
        else {
            errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.VISIBLE);
            ((TextView) errorLayout.findViewById(R.id.page_error_layout_title)).setText(errorTitle);
        }

        if (TextUtils.isEmpty(errorMessage))
            errorLayout.findViewById(R.id.page_error_layout_message).setVisibility(View.GONE);
        else {
            errorLayout.findViewById(R.id.page_error_layout_message).setVisibility(View.VISIBLE);
            ((TextView) errorLayout.findViewById(R.id.page_error_layout_message)).setText(errorMessage);
        }

        errorLayout.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeInUp)
                .duration(500)
                .interpolate(new DecelerateInterpolator())
                .playOn(errorLayout);
    }
}
