/*
 * Builds the artist screen as a pager with four tabs, in order: tracks, about, feed and related.
 * The Artist is read from the host ArtistActivity when the fragment attaches. It is read again
 * when the view is created if it is still missing.
 */
package com.calmerix.artist;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.calmerix.R;
import com.calmerix.database.Artist;
import com.calmerix.main.BaseViewpagerFragment;
import com.calmerix.main.TabsAdapter;

public class ArtistFragment extends BaseViewpagerFragment {

    private Artist mArtist;
    public static final String EXTRA_IMAGE = "album:cover";
    private ArtistActivity mActivity;

    @Override
    public void setupViewpager() {
        // The child fragment manager owns the tab fragments, so they are tied to this fragment's
        // lifecycle.
        adapter = new TabsAdapter(getChildFragmentManager());
        adapter.addFragment(new ArtistTracksFragment(), getString(R.string.artist_fragment_title_tracks));
        adapter.addFragment(new ArtistAboutFragment(), getString(R.string.artist_fragment_title_about));
        adapter.addFragment(new ArtistFeedFragment(), getString(R.string.artist_fragment_title_feed));
        adapter.addFragment(new ArtistRelatedFragment(), getString(R.string.artist_fragment_title_related));
        viewPager.setAdapter(adapter);
    }

    @Override
    public void mOnCreateView(RelativeLayout v) {
        mActivity = (ArtistActivity) getActivity();

        if (mArtist == null && mActivity.getArtist() != null) {
            mArtist = mActivity.getArtist();
        }

        // With four tabs, a limit of three keeps every page alive while any one is shown.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void onTabSelected(int position) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ArtistActivity) activity;
        // The artist is read here, before mOnCreateView runs.
        mArtist = mActivity.getArtist();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Uses mActivity, so this works only while the fragment is attached.
     */
    public void incrementArtist(boolean increment){
        mActivity.incrementFollower(increment);
    }

}
