/*
 * Watches RecyclerView scrolls, reads item counts from whichever of the two layout managers was
 * given, and calls the subclass's onLoadMore when the list nears its end. The loading and
 * previousTotal fields gate requests. After one request fires, no other fires until the item count
 * grows past the previous total while isLoadingViewAdded is false, which callers clear through
 * setLoadingView(false). reset() returns to page 1 for a fresh list.
 */
package com.calmerix.endlessutils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.tonicartos.superslim.LayoutManager;
import com.calmerix.util.TLog;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    public static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();
    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 2;
    private int current_page = 1;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * The constructor sets only one of the two managers; onScrolled falls back to this one when
     * the linear manager is null.
     */
    private LayoutManager mLayoutManager;
    boolean isLoadingViewAdded;
    int visibleItemCount, totalItemCount, firstVisibleItem;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        mLinearLayoutManager = linearLayoutManager;
        isLoadingViewAdded = false;
    }

    public EndlessRecyclerOnScrollListener(LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        isLoadingViewAdded = false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        if (mLinearLayoutManager != null) {
            totalItemCount = mLinearLayoutManager.getItemCount();
            firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        } else {
            totalItemCount = mLayoutManager.getItemCount();
            firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
        }

        if (loading) {
            if (totalItemCount > previousTotal && !isLoadingViewAdded) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Example: with 20 items, 5 on screen, first visible 13 and threshold 2, this gives 15 <=
        // 15, so the next page is requested.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            // End has been reached
            TLog.d("EndlessScroll", "End has been reached. onLoading Moaring!");
            // Incremented before the callback, so the first request receives page 2.
            current_page++;

            onLoadMore(current_page);

            isLoadingViewAdded = true;
            loading = true;
        }
    }

    public void setLoadingView(boolean isLoading) {
        this.isLoadingViewAdded = isLoading;
    }

    public void reset(){
        previousTotal = 0;
        loading = true;
        current_page = 1;
        isLoadingViewAdded = false;
    }

    public abstract void onLoadMore(int current_page);

    public int getCurrentPage() {
        return current_page;
    }
}
