package com.calmerix.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter for BaseViewpagerFragment's tabs: fragments in the order added, each with a title
 * and, for image tabs, an icon and a selected icon.
 * A state adapter, so a new adapter set on the same pager (HomeFragment.login rebuilds the tabs)
 * shows its own fragments instead of reattaching the previous adapter's ones.
 */
public class TabsAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    private final List<Integer> mImages = new ArrayList<>();
    private final List<Integer> mImagesSelected = new ArrayList<>();

    public TabsAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * A text tab.
     */
    public void addFragment(Fragment fragment, String title) {
        addFragment(fragment, title, 0, 0);
    }

    /**
     * An image tab; 0 for both icons makes it a text tab.
     */
    public void addFragment(Fragment fragment, String title, int image, int imageSelected) {
        mFragments.add(fragment);
        mTitles.add(title);
        mImages.add(image);
        mImagesSelected.add(imageSelected);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    public int getImage(int position) {
        return mImages.get(position);
    }

    public int getImageSelected(int position) {
        return mImagesSelected.get(position);
    }

    /**
     * True when any tab has an icon.
     */
    public boolean hasImage() {
        for (int image : mImages) {
            if (image != 0)
                return true;
        }
        return false;
    }
}
