/*
 * A list fragment that hands its paging and empty-state text to a Fetchable set through init.
 * fetchData asks the Fetchable for a page. On first content, setContent asks it to supply the
 * adapter and attaches that adapter; after that, it refreshes the existing adapter with mItems.
 * The empty-state getters forward to it. init must run before setContent or the empty-state
 * getters, which use fetchable without a null check.
 */
package com.calmerix.main;

import android.view.View;

import com.calmerix.endlessutils.EndlessRecyclerViewAdapter;
import com.calmerix.endlessutils.EndlessScroll;
import com.calmerix.util.TLog;

public class GenericExtendedRecyclerviewFragment<Entity> extends GenericRecyclerviewFragment<Entity> implements EndlessScroll {
    EndlessRecyclerViewAdapter adapter;
    Fetchable fetchable;


    @Override
    public void initView(View v) {
        TLog.d(this, "Generic Extended. Initing View!");
    }

    @Override
    public void fetchData(int currenPage) {
        if(fetchable !=null) {
            // Only the first page shows the full loading view and starts the paging afresh. Later
            // pages are fetched without it.
            if(currenPage ==1){
                showLoadingView();
                mRecyclerOnScrollListener.reset();
            }
            fetchable.fetch(currenPage);
        }
    }

    public void init(Fetchable f) {
        this.fetchable = f;
    }

    @Override
    public void setContent() {
        if(lv.getAdapter()!=null){
            ((EndlessRecyclerViewAdapter) lv.getAdapter()).notifyDataChanged(mItems);
        }
        else{
            // The Fetchable receives the current field, which may still be null, and returns the
            // adapter to keep and attach.
            adapter = fetchable.setAdapter(adapter);
            lv.setAdapter(adapter);
        }
    }

    @Override
    public String getEmptyMessage() {
        return fetchable.getEmptyMessage();
    }

    @Override
    public String getEmptyTitle() {
        return fetchable.getEmptyTitle();
    }

    @Override
    public int getEmptyIcon() {
        return fetchable.getEmptyIcon();
    }
    @Override
    public void addLoadingView() {
        // Unlike removeLoadingView, this assumes setContent has already created the adapter.
        adapter.addLoadingView();
    }
    public void removeLoadingView() {
        if(adapter!=null)
            adapter.removeLoadingView();
    }

    public interface Fetchable{
        public String getEmptyMessage();
        public String getEmptyTitle();
        public int getEmptyIcon();
        public void fetch(int page);
        public EndlessRecyclerViewAdapter setAdapter(EndlessRecyclerViewAdapter adapter);

    }
}
