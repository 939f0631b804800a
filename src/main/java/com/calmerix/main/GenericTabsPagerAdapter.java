package com.calmerix.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a ready list of fragments. Each tab's title is its fragment's toString(),
 * which the tab fragments return as the title given to their setTitle.
 */
public class GenericTabsPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public GenericTabsPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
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
        return String.valueOf(mFragments.get(position));
    }
}
