package com.calmerix.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.endlessutils.EndlessRecyclerOnScrollListener;
import com.calmerix.endlessutils.EndlessScroll;
import com.calmerix.player.CalmerixPlayerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A list screen: a RecyclerView with a loading view and an empty state. The subclass fetches the
 * items (page 1 on creation; the next pages on scroll when it is an EndlessScroll, all pages again
 * on a pull when it is Refreshable), puts them in mItems and reports with onFetchDataSuccess or
 * onFetchDataFailure.
 */
public abstract class GenericRecyclerviewFragment<T> extends Fragment {

    /** A list that the user can pull to load again from page 1. */
    public interface Refreshable {
    }

    public RecyclerView lv;
    public ArrayList<T> mItems = new ArrayList<>();
    public EndlessRecyclerOnScrollListener mRecyclerOnScrollListener;
    public CalmerixPlayerActivity mActivity;
    View vLoading;
    View vEmpty;
    SwipeRefreshLayout mSwipe;

    public abstract void initView(View v);

    public abstract void fetchData(int page);

    public abstract void setContent();

    public abstract String getEmptyMessage();

    public abstract String getEmptyTitle();

    public abstract int getEmptyIcon();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_generic_recyclerview, container, false);
        mActivity = (CalmerixPlayerActivity) getActivity();
        lv = (RecyclerView) v.findViewById(R.id.lv);
        vLoading = v.findViewById(R.id.vLoading);
        vEmpty = v.findViewById(R.id.vEmpty);
        mSwipe = (SwipeRefreshLayout) v.findViewById(R.id.swipe);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        lv.setLayoutManager(layoutManager);
        mRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(final int current_page) {
                // Scroll callbacks also run at the end of a layout pass, where the list's items
                // must not change: the loading row is added after it.
                lv.post(new Runnable() {
                    @Override
                    public void run() {
                        addLoadingView();
                        fetchData(current_page);
                    }
                });
            }
        };
        if (this instanceof EndlessScroll) {
            lv.addOnScrollListener(mRecyclerOnScrollListener);
        }
        if (this instanceof Refreshable) {
            mSwipe.setEnabled(true);
            mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    mRecyclerOnScrollListener.reset();
                    fetchData(1);
                }
            });
        }

        initView(v);
        showLoadingView();
        fetchData(1);
        return v;
    }

    /** Adds the loading row at the end of the list while the next page loads. */
    public void addLoadingView() {
    }

    public void showLoadingView() {
        if (vLoading != null) {
            vLoading.setVisibility(View.VISIBLE);
            Animation rotation = AnimationUtils.loadAnimation(vLoading.getContext(), R.anim.rotation);
            rotation.setRepeatCount(Animation.INFINITE);
            vLoading.findViewById(R.id.loading_image).startAnimation(rotation);
        }
    }

    public void hideLoadingView() {
        if (vLoading != null) {
            vLoading.findViewById(R.id.loading_image).clearAnimation();
            vLoading.setVisibility(View.GONE);
        }
        if (mSwipe != null) {
            mSwipe.setRefreshing(false);
        }
    }

    /** The page arrived: the next one may load; an empty list shows the empty state. */
    public void onFetchDataSuccess() {
        hideLoadingView();
        mRecyclerOnScrollListener.setLoadingView(false);
        if (mItems == null || mItems.isEmpty()) {
            showEmpty(getEmptyTitle(), getEmptyMessage(), getEmptyIcon());
        } else if (vEmpty != null) {
            vEmpty.setVisibility(View.GONE);
        }
    }

    /** The page failed: with nothing shown yet, the connection error takes the list's place. */
    public void onFetchDataFailure() {
        hideLoadingView();
        mRecyclerOnScrollListener.setLoadingView(false);
        if (mItems == null || mItems.isEmpty()) {
            showEmpty(getString(R.string.error_internet_title), getString(R.string.error_internet_message), R.drawable.error_net);
        }
    }

    private void showEmpty(String title, String message, int icon) {
        if (vEmpty == null || !isAdded()) {
            return;
        }
        ((TextView) vEmpty.findViewById(R.id.page_error_layout_title)).setText(title);
        ((TextView) vEmpty.findViewById(R.id.page_error_layout_message)).setText(message);
        ((ImageView) vEmpty.findViewById(R.id.page_error_layout_image)).setImageResource(icon);
        vEmpty.setVisibility(View.VISIBLE);
    }

    /** Plays the list from the given song. */
    public void openPlayer(List<SongData> songs, int position) {
        mActivity.openPlayer(songs, position, true);
    }
}
