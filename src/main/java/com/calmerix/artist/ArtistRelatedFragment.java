/*
 * Lists artists related to the current one, taken from the artist held by the host ArtistActivity
 * rather than from a request. fetchData fills mItems, and setContent pushes it to a reused or new
 * adapter.
 */
package com.calmerix.artist;

import android.view.View;

import com.calmerix.R;
import com.calmerix.database.Artist;
import com.calmerix.main.GenericArtistAdapter;
import com.calmerix.main.GenericRecyclerviewFragment;

import java.util.ArrayList;

public class ArtistRelatedFragment extends GenericRecyclerviewFragment<Artist> {

    GenericArtistAdapter adapter;
    ArtistActivity mActivity;

    @Override
    public void initView(View v) {
        mActivity = (ArtistActivity) getActivity();
    }


    @Override
    public void fetchData(int current_page) {

        // The check is on the activity's song data, not its artist; without song data the list is
        // empty.
        if (mActivity.getSong() == null) {
            mItems = new ArrayList<>();
        } else {
            // A new ArrayList, so changes to mItems do not touch the artist's list.
            mItems = new ArrayList<>(mActivity.mArtist.getRelated());
        }

        // Reported as a success at once because no request is made.
        onFetchDataSuccess();
        setContent();

    }

    @Override
    public void setContent() {
        // The first call creates the adapter; later calls swap its items and refresh it.
        if (adapter != null) {
            adapter.mItems = mItems;
            adapter.notifyDataSetChanged();

        } else {
            adapter = new GenericArtistAdapter(this, mItems);
            lv.setAdapter(adapter);
        }
    }

    @Override
    public String getEmptyMessage() {
        return getString(R.string.empty_discover_artists_title);
    }

    @Override
    public String getEmptyTitle() {
        return "";
    }

    @Override
    public int getEmptyIcon() {
        return R.drawable.no_content_error_image;
    }
}
