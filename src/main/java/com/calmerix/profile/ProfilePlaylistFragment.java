/*
 * Lists playlists for the profile's user on top of a shared recycler-view fragment. fetchData
 * requests a page; a successful response fills mItems, is shown through setContent and reported
 * with onFetchDataSuccess, while an error status, a missing body or a network error goes to
 * onFetchDataFailure. The last three methods supply the title, message and icon for the empty
 * state.
 */
package com.calmerix.profile;

import android.view.View;

import com.calmerix.R;
import com.calmerix.database.Playlists;
import com.calmerix.main.GenericPlaylistAdapter;
import com.calmerix.main.GenericRecyclerviewFragment;
import com.calmerix.network.api.models.PlaylistsWrapper;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfilePlaylistFragment extends GenericRecyclerviewFragment<Playlists>{

    ProfileActivity mActivity;

    @Override
    public void initView(View v) {
        // fetchData reads mActivity's api and current user, so it depends on initView having run
        // first.
        mActivity = (ProfileActivity) getActivity();
    }

    @Override
    public void fetchData(int current_page) {
        HashMap<String, String> params = new HashMap<>();
        // Page numbers are sent as strings, with 10 playlists per page.
        params.put("page", current_page + "");
        params.put("per_page", 10 + "");
        params.put("fields", "images,market,artist,approved_at,rankings_monthly,stats,am_i_following,html5url,in_market,is_invested,links");
        params.put("image_size", "@mdpi,@hdpi");

        mActivity.api.getPlaylists(mActivity.getCurrentUser().getUserID(), params).enqueue(new Callback<PlaylistsWrapper>() {
            @Override
            public void onResponse(Call<PlaylistsWrapper> call, Response<PlaylistsWrapper> response) {

                // An error status or a missing body is handled like a network failure.
                if (!response.isSuccessful() || response.body() == null) {
                    onFetchDataFailure();
                    return;
                }
                // mItems is replaced by this response alone, own playlists first and followed ones
                // after; for example, 3 own and 2 followed give 5 items with the followed two
                // last.
                mItems = new ArrayList<>();
                mItems.addAll(response.body().getUser().getData());
                mItems.addAll(response.body().getFollowing().getData());

                // The list is filled before success is reported to the base class.
                setContent();
                onFetchDataSuccess();
            }

            @Override
            public void onFailure(Call<PlaylistsWrapper> call, Throwable t) {
                onFetchDataFailure();
            }
        });
    }

    @Override
    public void setContent() {
        // An existing adapter is given the new items rather than rebuilt, so the list keeps its
        // adapter across fetches.
        if(lv.getAdapter() != null) {
            GenericPlaylistAdapter adapter = (GenericPlaylistAdapter) lv.getAdapter();
            adapter.notifyDataChanged(mItems);
        } else {
            GenericPlaylistAdapter adapter = new GenericPlaylistAdapter(this, mItems);
            lv.setAdapter(adapter);
        }
    }

    @Override
    public String getEmptyMessage() {
        return getString(R.string.empty_discover_playlists_message);
    }

    @Override
    public String getEmptyTitle() {
        return getString(R.string.empty_discover_playlists_title);
    }

    @Override
    public int getEmptyIcon() {
        return R.drawable.no_content_error_image;
    }
}
