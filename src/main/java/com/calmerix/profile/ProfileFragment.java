/*
 * Hosts the profile screen's three tabs, artists, playlists and about, in a view pager, and sets
 * the host activity's action bar menu and title for the profile being shown. The host activity is
 * captured in onAttach and cleared in onDetach; mOnCreateView, onActivityCreated and
 * incrementFollower all read it, so they depend on the fragment being attached.
 */
package com.calmerix.profile;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.User;
import com.calmerix.main.BaseViewpagerFragment;
import com.calmerix.main.TabsAdapter;

public class ProfileFragment extends BaseViewpagerFragment {

    public static final String EXTRA_IMAGE = "album:cover";

    private ProfileActivity mActivity;
    private User mCurrentUser;

    @Override
    public void setupViewpager() {
        adapter = new TabsAdapter(getChildFragmentManager());

        adapter.addFragment(new ProfileArtistsFragment(), getString(R.string.profile_fragment_artists_title));
        adapter.addFragment(new ProfilePlaylistFragment(), getString(R.string.profile_fragment_playlists_title));
        adapter.addFragment(new ProfileAboutFragment(), getString(R.string.profile_fragment_about_title));

        // Fixed mode gives the three tabs equal shares of the bar's width instead of letting it
        // scroll.
        tab.setTabMode(TabLayout.MODE_FIXED);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void mOnCreateView(RelativeLayout v) {
        // A limit of 3 keeps all three pages alive, so each tab's fragment is not recreated when
        // the user swipes away and back.
        viewPager.setOffscreenPageLimit(3);
        // The activity's startPage picks the tab shown first.
        viewPager.setCurrentItem(mActivity.startPage);
    }

    @Override
    public void onTabSelected(int position) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mCurrentUser = mActivity.getCurrentUser();

        // The signed-in user's id falls back to an empty string when nobody is signed in, so the
        // comparison below always has a non-null argument.
        String userId = "";
        if (CalmerixApplication.getCurrentUser() != null) {
            userId = CalmerixApplication.getCurrentUser().getUserID();
        }
        // TextUtils.isEmpty is also true for null, so a null id from a signed-in user becomes an
        // empty string as well.
        if (TextUtils.isEmpty(userId)) userId = "";

        // The own-profile menu is chosen only when the shown user's id equals the signed-in id;
        // for example, ids "42" and "42" give the own-profile menu, and "42" against "" gives the
        // other-user menu.
        if (mCurrentUser != null && mCurrentUser.getUserID().compareTo(userId) == 0) {
            mActivity.setActionBarMenuResource(R.menu.menu_profile_me);
        } else {
            mActivity.setActionBarMenuResource(R.menu.menu_profile_user);
        }

        if (mCurrentUser != null)
            mActivity.setActionBarTitleText(mCurrentUser.getFirstName() + " " + mCurrentUser.getLastName());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = (ProfileActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mActivity = null;
    }

    /**
     * Forwards the follow or unfollow to the host activity, which keeps the follower count.
     */
    public void incrementFollower(boolean follow) {
        mActivity.incrementFollower(follow);
    }
}
