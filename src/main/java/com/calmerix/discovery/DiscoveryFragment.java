/*
 * Hosts a tabbed discovery screen. Once the activity exists, it builds a hidden error page and
 * checks connectivity. With no connection it shows only the error page; otherwise it builds three
 * child tabs (two song lists with layout types 1 and 2, then a playlist) in a pager driven by a
 * sliding tab strip. The host activity is captured in onAttach and cleared in onDetach. Playback
 * events and genre or country choices are forwarded to the child tabs, and the current song is
 * cached so it can be re-applied once the tabs exist. Selecting a page swaps the action bar menu.
 */
package com.calmerix.discovery;

import android.app.Activity;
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
import com.calmerix.SongData;
import com.calmerix.database.DiscoverMenu;
import com.calmerix.main.GenericTabsPagerAdapter;
import com.calmerix.util.TLog;

import java.util.ArrayList;

import pt.fenvenor.utils.TPNetworkUtils;
import pt.fenvenor.views.TPFontableTextView;

public class DiscoveryFragment extends Fragment {
	public static final String EXTRA_IMAGE = "album:cover";

	/**
	 * Set in onAttach and cleared in onDetach; initFrags and setDiscoveryTabs check it for null
	 * before touching the pager.
	 */
	private DiscoveryActivity mActivity;
	private RelativeLayout mRootView;

	private ViewPager mViewPager;
	private PagerSlidingTabStrip mSlidingTabLayout;
	private ArrayList<Fragment> mDiscoveryFragments;
	private GenericTabsPagerAdapter adapterFilters;
	private Typeface tabsFont;
	/**
	 * Remembered by setSelectedSong even before the tabs exist, so initFrags can push it to the
	 * children as soon as they are built.
	 */
	private SongData currentPlayingSong;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_discovery, container, false);

		return mRootView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs before initView and setContent, so the title, the filters menu and the unlocked
		// drawer are set even when the error page ends up shown.
		mActivity.setActionBarTitleText(getString(R.string.discover_title));
		mActivity.setActionBarMenuResource(R.menu.menu_discover_filters);
		mActivity.unlockNavigationDrawer();

		initView();
		setContent();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only be attached to a DiscoveryActivity; any other host
		// fails here with a ClassCastException.
		mActivity = (DiscoveryActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	private void initView() {
		mViewPager = (ViewPager) mRootView.findViewById(R.id.main_activity_pager);
		mSlidingTabLayout = (PagerSlidingTabStrip) mRootView.findViewById(R.id.main_activity_tabs);

		tabsFont = Typeface.createFromAsset(mActivity.getAssets(), "fonts/GothamRnd-Medium.otf");
		mSlidingTabLayout.setTypeface(tabsFont, Typeface.NORMAL);

		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		// Inflated with attachToRoot false so it can be added last below, which places it above
		// the pager and tabs in the RelativeLayout; it starts hidden, and setContent decides when
		// it appears.
		errorLayout = inflater.inflate(R.layout.page_error_layout, mRootView, false);
		ImageView con = (ImageView) errorLayout.findViewById(R.id.page_error_layout_image);
		con.setImageResource(R.drawable.error_net);

		TPFontableTextView conText = (TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_title);
		conText.setText(getString(R.string.error_internet_title));

		conText = (TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_message);
		conText.setText(getString(R.string.error_internet_message));

		errorLayout.setVisibility(View.GONE);

		mRootView.addView(errorLayout);

	}

	/**
	 * Depends on initView having run, since every branch toggles errorLayout and the pager views
	 * created there.
	 */
	private void setContent() {
		// check if exists connection to the internet
		if (TPNetworkUtils.checkInternetConnectionToast(mActivity, false, "")) {
			mViewPager.setVisibility(View.VISIBLE);
			mSlidingTabLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
		} else {
			// Without a connection, the pager and tabs are hidden, the error page fades in, and
			// the method returns before any tab is built.
			mViewPager.setVisibility(View.GONE);
			mSlidingTabLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);

			YoYo.with(Techniques.FadeInUp).duration(500).interpolate(new DecelerateInterpolator()).playOn(errorLayout);

			return;
		}

		// A null adapter means the tabs were never built. Otherwise the existing adapter is
		// reattached to the current pager, and the offscreen limit equals the tab count (3 tabs
		// gives limit 3), which keeps every tab alive.
		if (adapterFilters == null) {
			loadDiscoveryFilters();
		} else if (mDiscoveryFragments.size() > 0) {
			errorLayout.setVisibility(View.GONE);
			mViewPager.setAdapter(adapterFilters);
			mSlidingTabLayout.setViewPager(mViewPager);
			mViewPager.setOffscreenPageLimit(mDiscoveryFragments.size());
			mSlidingTabLayout.setOnPageChangeListener(tabsPageChangeListener);

		} else if (!TextUtils.isEmpty(mActivity.discoveryTab)) {
			TLog.d(this,"SUPPOSEDELY NAVIGATE TO TAB ???");
		} else {
			// Reached only when the adapter exists but the tab list is empty and the activity has
			// no discoveryTab value.
			errorLayout.setVisibility(View.VISIBLE);

		}

	}

	private void loadDiscoveryFilters() {
		initFrags();
	}

	/**
	 * Builds the tab list and adapter only once, then binds them to the pager. The order matters:
	 * index 0 is explore (layout_type 1), index 1 is ranking (layout_type 2) and index 2 is the
	 * playlist. setSelectedSong and the buffer notifiers cast by these positions, and both page
	 * jumps below target index 1.
	 */
	public void initFrags() {

		if (mActivity != null && !mActivity.isFinishing()) {
			if (mDiscoveryFragments == null) {
				mDiscoveryFragments = new ArrayList<>();

				DiscoverySongsFragment fragmentExplore = new DiscoverySongsFragment();
				fragmentExplore.setTitle(getString(R.string.discover_header_explore));
				Bundle args = new Bundle();
				args.putInt("layout_type", 1);
				fragmentExplore.setArguments(args);
				mDiscoveryFragments.add(fragmentExplore);

				DiscoverySongsFragment fragmentRanking = new DiscoverySongsFragment();
				fragmentRanking.setTitle(getString(R.string.discover_header_ranking));
				args = new Bundle();
				args.putInt("layout_type", 2);
				fragmentRanking.setArguments(args);
				mDiscoveryFragments.add(fragmentRanking);

				mDiscoveryFragments.add(new DiscoveryPlaylistFragment().setTitle(getString(R.string.discover_header_playlist)));

				adapterFilters = new GenericTabsPagerAdapter(getChildFragmentManager(), mDiscoveryFragments);

			}

			mViewPager.setAdapter(adapterFilters);
			mSlidingTabLayout.setViewPager(mViewPager);
			// With three pages and a limit of 2, every page stays within two of the current one,
			// so no tab is destroyed while swiping.
			mViewPager.setOffscreenPageLimit(2);
			mSlidingTabLayout.setOnPageChangeListener(tabsPageChangeListener);
			mActivity.setActionBarMenuResource(R.menu.menu_discover_filters);

			if (currentPlayingSong != null) {
				setSelectedSong(currentPlayingSong);
			}
			
			if (!TextUtils.isEmpty(mActivity.discoveryTab)) {
				// Posting defers the page switch until the pager has processed the adapter just
				// set. A non-empty discoveryTab, or the open_on_ranking argument, opens the second
				// tab.
				mViewPager.post(new Runnable() {

					@Override
					public void run() {
						TLog.d(this, "Switching to page: 1 on setDiscoveryTabs");

						mViewPager.setCurrentItem(1, true);
					}
				});
			}

			if (getArguments() != null && getArguments().getBoolean("open_on_ranking", false)) {
				mViewPager.post(new Runnable() {

					@Override
					public void run() {
						mViewPager.setCurrentItem(1);
					}
				});
			}

		}
	}

	/**
	 * Shared by both tab-building paths. The first tab gets the filters menu, and any other tab
	 * passes 0 to the activity for its menu resource.
	 */
	private ViewPager.OnPageChangeListener tabsPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {

			if (position == 0) {
				mActivity.setActionBarMenuResource(R.menu.menu_discover_filters);
			} else {
				mActivity.setActionBarMenuResource(0);
			}
		}
	};

	private View errorLayout;

	/**
	 * Builds one song-list tab per menu entry, but only when no tab list exists yet. The first
	 * entry's isListType picks the initial action bar menu, and an empty array leaves the menu
	 * unchanged.
	 */
	private void setDiscoveryTabs(DiscoverMenu[] discoverTabs) {
		if (mActivity != null && !mActivity.isFinishing()) {
			if (mDiscoveryFragments == null) {
				mDiscoveryFragments = new ArrayList<>();
				for (DiscoverMenu filter : discoverTabs) {
					DiscoverySongsFragment frag = new DiscoverySongsFragment();
					mDiscoveryFragments.add(frag);
				}
				adapterFilters = new GenericTabsPagerAdapter(getChildFragmentManager(), mDiscoveryFragments);

			}

			mViewPager.setAdapter(adapterFilters);
			mSlidingTabLayout.setViewPager(mViewPager);
			mViewPager.setOffscreenPageLimit(discoverTabs.length);
			mSlidingTabLayout.setOnPageChangeListener(tabsPageChangeListener);

			if (discoverTabs.length > 0) {
				if (!discoverTabs[0].isListType()) {
					mActivity.setActionBarMenuResource(R.menu.menu_discover_filters);
				} else {
					mActivity.setActionBarMenuResource(0);

				}
			}

			if (currentPlayingSong != null) {
				setSelectedSong(currentPlayingSong);
			}

			if (!TextUtils.isEmpty(mActivity.discoveryTab)) {
				mViewPager.post(new Runnable() {

					@Override
					public void run() {
						TLog.d(this, "Switching to page: 1 on setDiscoveryTabs");

						mViewPager.setCurrentItem(1, true);
					}
				});
			}

			if (getArguments() != null && getArguments().getBoolean("open_on_ranking", false)) {
				mViewPager.post(new Runnable() {

					@Override
					public void run() {
						mViewPager.setCurrentItem(1);
					}
				});
			}

		}
	}

	/**
	 * Caches the song first, then forwards it by position. The casts rely on the explore, ranking,
	 * playlist order built in initFrags.
	 */
	public void setSelectedSong(SongData selectedSong) {
		currentPlayingSong = selectedSong;
		if (mDiscoveryFragments != null) {
			((DiscoverySongsFragment) mDiscoveryFragments.get(0)).setSelectedSong(selectedSong);
			((DiscoverySongsFragment) mDiscoveryFragments.get(1)).setSelectedSong(selectedSong);
			((DiscoveryPlaylistFragment) mDiscoveryFragments.get(2)).setSelectedSong(selectedSong);
		}
	}

	/**
	 * Forwards a buffering start to the three tabs using the same positional casts as
	 * setSelectedSong; does nothing before the tabs exist.
	 */
	public void notifyBufferStart(SongData selectedSong) {
		if (mDiscoveryFragments != null) {
			((DiscoverySongsFragment) mDiscoveryFragments.get(0)).notifyBufferStart(selectedSong);
			((DiscoverySongsFragment) mDiscoveryFragments.get(1)).notifyBufferStart(selectedSong);
			((DiscoveryPlaylistFragment) mDiscoveryFragments.get(2)).notifyBufferStart(selectedSong);
		}
	}

	/**
	 * Mirrors notifyBufferStart for the end of buffering.
	 */
	public void notifyBufferEnd() {
		if (mDiscoveryFragments != null) {
			((DiscoverySongsFragment) mDiscoveryFragments.get(0)).notifyBufferEnd();
			((DiscoverySongsFragment) mDiscoveryFragments.get(1)).notifyBufferEnd();
			((DiscoveryPlaylistFragment) mDiscoveryFragments.get(2)).notifyBufferEnd();
		}
	}

	public void setSongProgress(SongData selectedSong, int progress) {

	}

	/**
	 * Only song-list tabs receive the genre, so the playlist tab is skipped. The tab list must
	 * already exist, because the loop reads its size without a null check.
	 */
	public void setGenre(String genre) {
		for (int i = 0; i < mDiscoveryFragments.size(); i++) {
			if (mDiscoveryFragments.get(i) instanceof DiscoverySongsFragment) {
				((DiscoverySongsFragment) mDiscoveryFragments.get(i)).setSelectedSongGenre(genre);
			}
		}

	}

	/**
	 * Same forwarding rule as setGenre, applied to the selected country.
	 */
	public void setCountry(String country) {
		for (int i = 0; i < mDiscoveryFragments.size(); i++) {
			if (mDiscoveryFragments.get(i) instanceof DiscoverySongsFragment) {
				((DiscoverySongsFragment) mDiscoveryFragments.get(i)).setSelectedCountry(country);
			}
		}
	}
}
