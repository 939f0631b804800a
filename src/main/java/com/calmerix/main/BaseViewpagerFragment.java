/*
 * Base for fragments that page through content under the hosting activity's TabLayout.
 * onCreateView inflates a generic pager layout and lets the subclass fill the pager in
 * setupViewpager, which must also set adapter. It then picks text or image tabs from
 * adapter.hasImage and binds the tabs to the pager. A listener recolors or swaps the image of the
 * selected and unselected tabs. Each tab gets a custom view, and finally the root goes to
 * mOnCreateView. The listener is removed in onDestroyView because the TabLayout belongs to the
 * activity and outlives this view.
 */
package com.calmerix.main;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmerix.R;

import java.util.ArrayList;

public abstract class BaseViewpagerFragment extends Fragment {

    public RelativeLayout mRootView;
    public TabLayout tab;
    /**
     * Set by the subclass in setupViewpager; setupType and both tab styles read it, so it must not
     * be null after that call.
     */
    public TabsAdapter adapter;
    public ViewPager viewPager;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public int tabType;
    /**
     * Only one of these two lists is filled, depending on tabType; index i holds the custom view
     * of tab i.
     */
    public ArrayList<TextView> tabs;
    public ArrayList<ImageView> tabsImage;
    private TabLayout.OnTabSelectedListener mTabListener;

    public BaseViewpagerFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_generic_viewpager, container, false);

        viewPager = (ViewPager) mRootView.findViewById(R.id.viewpager);


        // Looked up in the activity rather than in this fragment's layout, so the activity's
        // layout must contain R.id.tabs.
        tab = (TabLayout) getActivity().findViewById(R.id.tabs);
        tab.setVisibility(View.VISIBLE);

        if (viewPager != null) {
            setupViewpager();
        }
        // Reads adapter.hasImage, so it has to follow setupViewpager.
        setupType();

        // Creates one tab per adapter page; the custom views are attached afterwards, in
        // setupCustomTabs, once these tabs exist.
        tab.setupWithViewPager(viewPager);

        mTabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Skipped when the fragment isn't attached, since getResources would then throw.
                if (isAdded()) {
                    viewPager.setCurrentItem(tab.getPosition(), true);
                    if (tabType == TYPE_TEXT) {
                        tabs.get(tab.getPosition()).setTextColor(getResources().getColor(R.color.black));
                    }
                    else{

                        tabsImage.get(tab.getPosition()).setImageResource(adapter.getImageSelected(tab.getPosition()));
                    }
                    // Lets the subclass react after the tab's look has been updated.
                    BaseViewpagerFragment.this.onTabSelected(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                // A removed tab reports position -1, which would make the list lookup below fail.
                if (isAdded() && tab != null && tab.getPosition() > -1) {
                    if (tabType == TYPE_TEXT) {
                        tabs.get(tab.getPosition()).setTextColor(getResources().getColor(R.color.primaryDarker));
                    }
                    else {
                        tabsImage.get(tab.getPosition()).setImageResource(adapter.getImage(tab.getPosition()));
                    }
                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        tab.addOnTabSelectedListener(mTabListener);

        setupCustomTabs();

        mOnCreateView(mRootView);

        return mRootView;
    }

    public void setupCustomTabs() {

        if (tabType == TYPE_TEXT) {
            tabs = new ArrayList<>();
            setupCustomTextTabs();
        }
        else {
            tabsImage = new ArrayList<>();
            setupCustomImageTabs();
        }
    }

    public void setupCustomImageTabs() {

        for (int i = 0; i < tab.getTabCount(); i++) {
            ImageView tabView = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.tab_custom_view_image, null);
            // Tab 0 gets the selected image at start, matching the pager's first page.
            if (i==0) {
                tabView.setImageResource(adapter.getImageSelected(i));
            }
            else {
                tabView.setImageResource(adapter.getImage(i));
            }
            tab.getTabAt(i).setCustomView(tabView);
            tabsImage.add(tabView);
        }
    }

    public void setupCustomTextTabs() {
        for (int i = 0; i < tab.getTabCount(); i++) {
            TextView tabView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.tab_custom_view, null);
            tabView.setText(adapter.getPageTitle(i));

            // Text tabs start in the layout's default color; only tab 0 starts black, as the
            // selected one.
            if (i == 0) {
                tabView.setTextColor(getResources().getColor(R.color.black));
            }
            tab.getTabAt(i).setCustomView(tabView);
            tabs.add(tabView);
        }
    }

    public abstract void mOnCreateView(RelativeLayout mRootView);

    public abstract void setupViewpager();

    @Override
    public void onResume() {
        super.onResume();
        // Makes the shared TabLayout visible again each time the fragment resumes.
        tab.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Without this, the activity's TabLayout would keep calling a listener that points at this
        // destroyed view.
        if (tab != null && mTabListener != null) {
            tab.removeOnTabSelectedListener(mTabListener);
            mTabListener = null;
        }
        super.onDestroyView();
    }

    /**
     * Text tabs are the default; an adapter reporting images switches all tabs to image views.
     */
    public void setupType() {
        tabType = TYPE_TEXT;
        if (adapter.hasImage())
            tabType = TYPE_IMAGE;
    }

    public abstract void onTabSelected(int position);
}
