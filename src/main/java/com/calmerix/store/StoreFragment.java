/*
 * Builds the store screen as a tab strip over a pager, or shows a network error page when there is
 * no internet connection. After the activity is created, initView finds the pager and tabs, sets
 * the tab font and adds a hidden error layout; setContent then checks connectivity and either
 * reveals the error page or builds one fragment per store_menus entry. The first tab is the addons
 * store, which can be told to open a popup for the item id the activity carries, and the second is
 * the bar items list, which refreshMyAddons reloads on request.
 */
package com.calmerix.store;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calmerix.R;
import com.calmerix.game.GameBarItemsFragment;
import com.calmerix.main.GenericTabsPagerAdapter;

import java.util.ArrayList;

import pt.fenvenor.utils.TPNetworkUtils;
import pt.fenvenor.views.TPFontableTextView;

public class StoreFragment extends Fragment {
    // Object references
    private StoreActivity mActivity;

    // UI componets references
    private RelativeLayout mRootView;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip mSlidingTabLayout;

    // Some vars
    private GenericTabsPagerAdapter adapterTabs;
    private Typeface tabsFont;
    /**
     * Tab fragments in store_menus order; the list is only built in the online branch of
     * setContent, and refreshMyAddons reads it by index.
     */
    private ArrayList<Fragment> fragments;

    // Error layout
    private View errorLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_store, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initView must run first because setContent toggles the pager, tab strip and error views
        // that initView finds and creates.
        initView();
        setContent();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a StoreActivity; the cast throws otherwise, and setContent relies on it
        // for openItemId.
        mActivity = (StoreActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment holds no reference to an activity that is going away.
        mActivity = null;
    }

    private void initView() {
        mViewPager = (ViewPager) mRootView.findViewById(R.id.main_activity_pager);
        mSlidingTabLayout = (PagerSlidingTabStrip) mRootView.findViewById(R.id.main_activity_tabs);
        tabsFont = Typeface.createFromAsset(mActivity.getAssets(), "fonts/GothamRnd-Medium.otf");
        // A style of 0 is Typeface.NORMAL, so the tabs use the loaded font without bold or italic.
        mSlidingTabLayout.setTypeface(tabsFont, 0);

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The root is passed only for layout parameters with attachToRoot false; the view is added
        // explicitly below and stays hidden until an offline check shows it.
        errorLayout = inflater.inflate(R.layout.page_error_layout, mRootView, false);
        ((ImageView) errorLayout.findViewById(R.id.page_error_layout_image))
                .setImageResource(R.drawable.error_net);
        ((TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_title))
                .setText(getString(R.string.error_internet_title));
        ((TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_message))
                .setText(getString(R.string.error_internet_message));
        errorLayout.setVisibility(View.GONE);
        mRootView.addView(errorLayout);
    }

    /**
     * Populates the content
     */
    private void setContent() {

        // Check internet connection
        if (!TPNetworkUtils.checkInternetConnectionToast(mActivity, false, "")) {
            // Offline: hide pager and tabs and fade the error page up into view over 500 ms.
            mViewPager.setVisibility(View.GONE);
            mSlidingTabLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInUp).duration(500L).interpolate(new DecelerateInterpolator())
                    .playOn(errorLayout);
        } else {

            // Online: the pager and tabs are shown and the error page stays hidden.
            mViewPager.setVisibility(View.VISIBLE);
            mSlidingTabLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);

            String[] menus = getResources().getStringArray(R.array.store_menus);

            fragments = new ArrayList<Fragment>();
            Fragment tmpFragment;
            for (int i = 0; i < menus.length; i++) {
                tmpFragment = null;
                // The index decides the fragment type, so the order of entries in store_menus must
                // match: index 0 is the addons tab and index 1 the bar items tab.
                if (i == 0) {
                    tmpFragment = new StoreAddonsFragment();
                    ((StoreAddonsFragment) tmpFragment).setTitle(menus[i]);
                    // The item id the activity was opened with is forwarded so the addons tab
                    // opens that item's popup; a null or empty id opens nothing.
                    if (!TextUtils.isEmpty(mActivity.openItemId)) {
                        ((StoreAddonsFragment) tmpFragment).openPopupForItem(mActivity.openItemId);
                    }
                } else if (i == 1) {
                    tmpFragment = new GameBarItemsFragment();
                    ((GameBarItemsFragment) tmpFragment).setTitle(menus[i]);
                }

                fragments.add(tmpFragment);
            }
            adapterTabs = new GenericTabsPagerAdapter(getChildFragmentManager(), fragments);

            mViewPager.setAdapter(adapterTabs);

            // The tab strip is bound after the adapter is set, so it reads the pages from that
            // adapter.
            mSlidingTabLayout.setViewPager(mViewPager);

            // With the offscreen limit equal to the tab count, every tab fragment stays alive once
            // created, so switching tabs does not destroy them.
            mViewPager.setOffscreenPageLimit(fragments.size());
        }
    }

    /**
     * Reloads the bar items tab; requires that setContent took the online branch, since fragments
     * is otherwise null, and that index 1 holds a GameBarItemsFragment, e.g. with two menus the
     * list is [addons, bar] and get(1) is the bar tab.
     */
    public void refreshMyAddons() {
        GameBarItemsFragment bar = (GameBarItemsFragment) fragments.get(1);
        bar.loadContents();
    }

}
