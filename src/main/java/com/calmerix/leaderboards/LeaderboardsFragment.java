/*
 * Shows a two-tab leaderboard screen inside a LeaderboardsActivity host. onAttach stores the host,
 * and onCreateView uses it to inflate the layout and unlock the navigation drawer.
 * onActivityCreated then sets the title, finds the pager and tab strip, and fills the pager. The
 * two ranking child fragments and their adapter are built only once per fragment instance and
 * reused on later calls. The tab strip is bound to the pager in a posted task.
 */
package com.calmerix.leaderboards;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.User;
import com.calmerix.main.GenericTabsPagerAdapter;

import java.util.ArrayList;

public class LeaderboardsFragment extends Fragment
{
    public static final String EXTRA_IMAGE = "album:cover";

    private LinearLayout mRootView;
    /**
     * Set in onAttach and cleared in onDetach; onCreateView and initView dereference it, so they
     * rely on onAttach having run first.
     */
    private LeaderboardsActivity mActivity;
    private User mCurrentUser;

    private LeaderboardRankingFragment mLBWorldFragment, mLBFriendsFragment;

    private ViewPager mViewPager;
    private PagerSlidingTabStrip mSlidingTabLayout;
    private GenericTabsPagerAdapter genericPager;
    private Typeface tabsFont;

    /**
     * Built lazily by setContent; because it lives on the fragment instance, a recreated view
     * reuses the same children and adapter instead of building new ones.
     */
    ArrayList<Fragment> mLBFragments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = (LinearLayout) inflater.inflate(R.layout.fragment_leaderboards, container, false);
        mActivity.unlockNavigationDrawer();
        return mRootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        mCurrentUser = CalmerixApplication.getCurrentUser();
        mActivity.setActionBarTitleText(getString(R.string.menu_leaderboards));
        // initView must run before setContent, which uses the pager and tab strip that initView
        // looks up.
        initView();
        setContent();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = (LeaderboardsActivity) activity;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mActivity = null;
    }

    private void initView()
    {
        mViewPager = (ViewPager) mRootView.findViewById(R.id.leaderboards_activity_pager);
        mSlidingTabLayout = (PagerSlidingTabStrip) mRootView.findViewById(R.id.leaderboards_activity_tabs);
        // The font is loaded from the host's assets each time the view is initialised and applied
        // to every tab label.
        tabsFont = Typeface.createFromAsset(mActivity.getAssets(), "fonts/GothamRnd-Medium.otf");
        mSlidingTabLayout.setTypeface(tabsFont, Typeface.NORMAL);
    }

    private void setContent()
    {
        // Skips all pager setup when the host is gone or finishing, which leaves the pager without
        // an adapter.
        if(null != mActivity && !mActivity.isFinishing())
        {
            if(null == mLBFragments) {
                mLBFragments = new ArrayList<Fragment>();

                mLBWorldFragment = new LeaderboardRankingFragment();
                mLBWorldFragment.setTitle(getString(R.string.leaderboard_header_world));

                Bundle mWorldArgs = new Bundle();
                // The int stored under "ranking_type" is the only thing that tells the two
                // otherwise identical child fragments apart: 1 for the world tab here, 2 for the
                // following tab below.
                mWorldArgs.putInt("ranking_type", 1);
                mLBWorldFragment.setArguments(mWorldArgs);

                mLBFriendsFragment = new LeaderboardRankingFragment();
                mLBFriendsFragment.setTitle(getString(R.string.leaderboard_header_following));

                Bundle mFriendArgs = new Bundle();
                mFriendArgs.putInt("ranking_type", 2);
                mLBFriendsFragment.setArguments(mFriendArgs);

                // Insertion order fixes the tab order: world at position 0 and following at
                // position 1.
                mLBFragments.add(mLBWorldFragment);
                mLBFragments.add(mLBFriendsFragment);

                // The child fragment manager makes the ranking pages children of this fragment
                // rather than of the activity.
                genericPager = new GenericTabsPagerAdapter(getChildFragmentManager(), mLBFragments);
            }

            // The adapter is set again on every call, including when the cached one is reused.
            mViewPager.setAdapter(genericPager);

            // Bind the tabs once the pager has been laid out
            mViewPager.post(new Runnable() {
                @Override
                public void run()
                {
                    // With only two pages, a limit of 2 keeps both of them alive, so switching
                    // tabs does not recreate the other ranking page.
                    mViewPager.setOffscreenPageLimit(2);
                    mSlidingTabLayout.setViewPager(mViewPager);
                    mSlidingTabLayout.invalidate();
                }
            });
        }
    }
}
