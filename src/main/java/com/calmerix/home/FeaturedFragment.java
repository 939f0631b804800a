/*
 * Builds the featured home tab. On view creation it binds views, wires the search box to the
 * activity's universal search and requests the home blocks from the API. When the response
 * arrives, it rebuilds the container with one inflated row per block. Each row is titled, labelled
 * with a country or genre, and handed to a HomeBlockView that fetches its own content. The host
 * must be a HomeActivity, since its api and search method are used.
 */
package com.calmerix.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lapism.searchview.SearchView;
import com.calmerix.R;
import com.calmerix.database.open.HomeBlock;
import com.calmerix.network.api.models.DataListEntity;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeaturedFragment extends Fragment {

    View mRootView;
    HomeActivity mActivity;

    @Bind(R.id.searchView)
    SearchView mSearchView;
    @Bind(R.id.llBlocksContainer)
    LinearLayout llBlocksContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_home_featured, container, false);
        mActivity = (HomeActivity)getActivity();
        // Binding must come before setupSearch, which uses mSearchView.
        ButterKnife.bind(this, mRootView);
        mRootView.requestFocus();
        setupSearch();
        // The request is asynchronous, so onCreateView returns before any block row exists.
        fetchBlocks();
        return mRootView;
    }


    public void fetchBlocks() {
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("mobile", "1");
        mParams.put("lang", getString(R.string.lang));

        mActivity.api.getHomeBlocks(mParams).enqueue(new Callback<DataListEntity<HomeBlock>>() {
            @Override
            public void onResponse(Call<DataListEntity<HomeBlock>> call, Response<DataListEntity<HomeBlock>> response) {
                // A response without a body, such as an error status, leaves the existing rows
                // untouched.
                if (response.body() == null)
                    return;
                // Clearing first keeps a repeated fetch from stacking duplicate rows.
                llBlocksContainer.removeAllViews();
                int layout = R.layout.row_home_block;
                ArrayList<HomeBlock> blocks = new ArrayList<HomeBlock>();
                blocks.addAll(response.body().getData());

                for (int i = 0; i < blocks.size(); i++) {
                    View v = LayoutInflater.from(mActivity).inflate(layout, null);
                    llBlocksContainer.addView(v);
                    ((TextView)v.findViewById(R.id.tvTitle)).setText(blocks.get(i).getTitle());

                    // The label prefers the country title when that country has a location, and
                    // otherwise uses the genre title. With neither, tvLocation keeps the layout's
                    // text.
                    if(blocks.get(i).hasCountry() && blocks.get(i).getCountry().hasLocation())
                        ((TextView)v.findViewById(R.id.tvLocation)).setText(blocks.get(i).getCountry().getTitle());
                    else if(blocks.get(i).hasGenre())
                        ((TextView)v.findViewById(R.id.tvLocation)).setText(blocks.get(i).getGenre().getTitle());

                    // Each HomeBlockView is created after its row is added and loads that block's
                    // content separately.
                    new HomeBlockView(FeaturedFragment.this, v, blocks.get(i)).fetchData();
                }
            }

            @Override
            public void onFailure(Call<DataListEntity<HomeBlock>> call, Throwable t) {

            }
        });

    }


    public void setupSearch() {
        mSearchView.setNavigationIcon(R.drawable.ic_action_search);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the view's default handling, so only a submit
                // triggers a search.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                mActivity.performUniversalSearch(query);
                mSearchView.hideKeyboard();
                return true;
            }
        });
    }

}
