/*
 * Top-level tabbed page inside HomeActivity, with Home, Discover and Feed tabs plus a profile tab
 * that is HomeProfileFragment when logged in and HomeProfileGuestFragment otherwise. The selected
 * tab index is kept in HomeActivity.currentPage. login() uses it to rebuild the tabs after login
 * and return to the same tab. Activity results are forwarded to the guest profile tab.
 */
package com.calmerix.home;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.RelativeLayout;

import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.discover.DiscoverFragment;
import com.calmerix.main.BaseViewpagerFragment;
import com.calmerix.main.TabsAdapter;

public class HomeFragment extends BaseViewpagerFragment {

    HomeActivity mActivity;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = (HomeActivity) getActivity();
        // Marks the activity as showing the main fragment, on attach and again on each resume.
        mActivity.mCurrentFragment = HomeActivity.FRAGMENT_MAIN;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so mActivity is only usable between onAttach and onDetach.
        mActivity = null;
    }

     @Override
    public void onResume() {
        super.onResume();
        mActivity.mCurrentFragment = HomeActivity.FRAGMENT_MAIN;
    }

    @Override
    public void setupViewpager() {
        adapter = new TabsAdapter(getChildFragmentManager());

        // Tab order is fixed: 0 Home, 1 Discover, 2 Feed, 3 profile; onActivityResult depends on
        // index 3.
        adapter.addFragment(new FeaturedFragment(),  getString(R.string.menu_home), R.drawable.ico_home, R.drawable.ico_home_selected);
        adapter.addFragment(new DiscoverFragment(),  getString(R.string.menu_discover), R.drawable.ico_discover, R.drawable.ico_discover_selected);
        adapter.addFragment(new FeedFragment(),  getString(R.string.menu_feed), R.drawable.ico_feed, R.drawable.ico_feed_selected);

        //PICK PORTFOLIO TAB AT RUNTIME
        if(CalmerixApplication.isLogged()) {
            adapter.addFragment(new HomeProfileFragment(), getString(R.string.menu_portfolio), R.drawable.ico_profile, R.drawable.ico_profile_selected);
        } else {
            adapter.addFragment(new HomeProfileGuestFragment(), getString(R.string.menu_portfolio), R.drawable.ico_profile, R.drawable.ico_profile_selected);

        }

        ((TabLayout)getActivity().findViewById(R.id.tabs)).setTabMode(TabLayout.MODE_FIXED);

        viewPager.setAdapter(adapter);
    }

    public void login(){
        // Read before the rebuild so the new adapter and tabs reopen on the page the user was on.
        int pos = mActivity.currentPage;
        setupViewpager();
        setupCustomTabs();
        viewPager.setCurrentItem(pos);
    }



    @Override
    public void onTabSelected(int position) {
        mActivity.currentPage = position;
        mActivity.setPage(position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        // Only the guest profile tab at index 3 receives results; the logged-in profile tab does
        // not.
        if (adapter.getItem(3) != null) {
            if (adapter.getItem(3) instanceof HomeProfileGuestFragment) {
                adapter.getItem(3).onActivityResult(requestCode,resultCode,data);
            }
        }

    }

    /**
     *Hook to setup elements that need to be setup with oncreateview
     */
    @Override
    public void mOnCreateView(RelativeLayout v){
        // With four tabs and a limit of 5 pages on each side, every tab stays alive once created.
        viewPager.setOffscreenPageLimit(5);


    }

}
