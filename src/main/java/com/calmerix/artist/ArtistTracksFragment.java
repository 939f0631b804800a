/*
 * Lists the artist's tracks from song data already held by the host ArtistActivity. fetchData
 * copies that data into mItems and setContent shows it, reusing the adapter once it exists.
 * getExclusiveTracks separately requests the artist's exclusive tracks and puts them at the front
 * of the same list.
 */
package com.calmerix.artist;

import android.util.Log;
import android.view.View;

import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.database.Song;
import com.calmerix.main.GenericRecyclerviewFragment;
import com.calmerix.main.GenericSongsAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArtistTracksFragment extends GenericRecyclerviewFragment<SongData> {

    GenericSongsAdapter adapter;
    ArtistActivity mActivity;

    @Override
    public void initView(View v) {
        mActivity = (ArtistActivity) getActivity();
    }


    @Override
    public void fetchData(int current_page) {

        // Without song data in the activity, the list is empty.
        if (mActivity.getSong() == null) {
            mItems = new ArrayList<>();
        } else {
            mItems = new ArrayList<>(mActivity.getSong().getData());
        }

        // No request is made here, so success is reported right away.
        onFetchDataSuccess();
        setContent();
    }

    @Override
    public void setContent() {
        if (adapter != null) {
            adapter.mItems = mItems;
            adapter.notifyDataSetChanged();

        } else {
            adapter = new GenericSongsAdapter(this, mItems);
            lv.setAdapter(adapter);
        }
    }

    /**
     * Adds to mItems, so fetchData must have run before a response arrives.
     */
    public void getExclusiveTracks() {
        HashMap<String, String> mParams = new HashMap<>();
        // Asks for the extra fields and image densities the response should carry.
        mParams.put("fields", "images,artist,market,html5url,duration_seconds,stats,approved_at,genre,created_at,reward_data,followers,biography,am_i_following,is_invested,rankings_monthly,is_mine");
        mParams.put("image_size", "@mdpi,@hdpi");
        mParams.put("lang", getString(R.string.lang));

        // The request is keyed by the activity's artist slug.
        mActivity.api.getExclusiveTracks(mActivity.mArtistSlug, mParams)
                .enqueue(new Callback<Song>() {
                    @Override
                    public void onResponse(Call<Song> call, Response<Song> response) {
                        // A null body or empty data changes nothing, and the loading view is left
                        // as it is.
                        if (response.body() != null && response.body().getData().size() != 0) {
                            ArrayList<SongData> itemsSong = new ArrayList<>();
                            itemsSong.addAll(response.body().getData());

                            Log.d("myTag", itemsSong.toString());

                            // Inserting at index 0 puts the exclusive tracks ahead of the existing
                            // ones.
                            mItems.addAll(0, itemsSong);
                            setContent();
                            hideLoadingView();
                        }
                    }

                    // On failure the list and loading view stay as they were.
                    @Override
                    public void onFailure(Call<Song> call, Throwable t) {

                    }
                });
    }


    @Override
    public String getEmptyMessage() {
        return getString(R.string.empty_artist_tracks_message);
    }

    @Override
    public String getEmptyTitle() {
        return getString(R.string.empty_artist_tracks_title);
    }

    @Override
    public int getEmptyIcon() {
        return R.drawable.no_content_error_image;
    }
}
