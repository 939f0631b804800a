/*
 * Shows the charts as a paged song list, ten items per request, using the recycler, scroll
 * listener and empty-state hooks of GenericRecyclerviewFragment. Null entries in mItems act as
 * loading placeholders: addLoadingView appends one, and both a page reply and a failed later page
 * strip them. A reply for page 1 replaces the list and later pages append to it. setContent
 * creates ChartsAdapter once and afterwards hands it the current list.
 */
package com.calmerix.home;

import android.view.View;

import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.endlessutils.EndlessScroll;
import com.calmerix.main.GenericRecyclerviewFragment;
import com.calmerix.network.api.models.DataListEntity;
import com.calmerix.util.TLog;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeChartsFragment extends GenericRecyclerviewFragment<SongData> implements EndlessScroll, GenericRecyclerviewFragment.Refreshable {
    HomeActivity act;

    @Override
    public void initView(View v) {

        // Cached so fetchData can reach the HomeApi that the activity creates in onCreate.
        act =(HomeActivity)getActivity();
    }

    @Override
    public void fetchData(int page) {
        TLog.d(this, "Fetching the data from page " + page);
        HashMap<String, String> mParams = new HashMap<>();

        mParams.put("fields", "images,market,approved_at,artist,number_of_songs,rankings_monthly,stats,html5url,genre,circle_info");
        mParams.put("image_size", "@hdpi,@mdpi");
        mParams.put("lang", getString(R.string.lang));
        mParams.put("per_page", String.valueOf(10));
        mParams.put("page", ""+page);

        act.api.getCharts(mParams).enqueue(new Callback<DataListEntity<SongData>>() {
            @Override
            public void onResponse(Call<DataListEntity<SongData>> call, Response<DataListEntity<SongData>> response) {
                // HTTP errors and empty bodies go through onFailure with a made-up cause such as
                // "HTTP 500", so placeholders are cleaned up the same way as after a network
                // failure.
                if (!response.isSuccessful() || response.body() == null) {
                    onFailure(call, new IllegalStateException("HTTP " + response.code()));
                    return;
                }


                // Reset is decided by the scroll listener's current page, not by the page
                // argument; on page 1 a new list drops old items and placeholders.
                if (mRecyclerOnScrollListener.getCurrentPage() == 1) {
                    mItems = new ArrayList<>();
                } else {
                    // remove(Object) drops only the first null, so the loop runs until every
                    // placeholder is gone, e.g. twice for two spinners.
                    while(mItems.contains(null)){
                        mItems.remove(null);
                    }
                }
                mItems.addAll(response.body().getData());
                onFetchDataSuccess();
                setContent();
            }

            @Override
            public void onFailure(Call<DataListEntity<SongData>> call, Throwable t) {

                // Only later pages touch the adapter; on page 1 setContent may not have created it
                // yet.
                if (mRecyclerOnScrollListener.getCurrentPage() != 1) {
                    while(mItems.contains(null)){
                        mItems.remove(null);
                    }
                    ((ChartsAdapter) lv.getAdapter()).notifyDataChanged(mItems);
                }
                onFetchDataFailure();

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        TLog.d(this,"Resuming");
    }

    @Override
    public void setContent() {
        // Passing mItems each time matters because page 1 replaces the list object the adapter was
        // first given.
        if (lv.getAdapter() != null) {
            ((ChartsAdapter) lv.getAdapter()).notifyDataChanged(mItems);
        } else {
            ChartsAdapter adapter = new ChartsAdapter(this, mItems);
            lv.setAdapter(adapter);
        }
    }
    @Override
    public void addLoadingView(){
        // Requires the adapter to exist, since it is cast and notified directly.
        mItems.add(null);
        ((ChartsAdapter) lv.getAdapter()).notifyDataChanged(mItems);
    }
    @Override
    public String getEmptyMessage(){
        return getString(R.string.empty_top_month_message);
    }

    @Override
    public String getEmptyTitle() {
        return getString(R.string.empty_top_month_title);
    }

    @Override
    public int getEmptyIcon() {
        return R.drawable.no_content_error_image;
    }

}
