/*
 * Fills one home-screen block with a horizontal list for a HomeBlock. After the constructor binds
 * hs inside the block's root view, fetchData picks the song, artist or playlist endpoint from the
 * block's model string. It requests the items asynchronously through the activity's HomeApi. A
 * non-empty reply replaces the contents of hs with a single horizontal RecyclerView, and an empty
 * reply removes the whole block from its parent. A null body, a failure or an unknown model leaves
 * the block untouched.
 */
package com.calmerix.home;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.adapters.HorizontalArtistAdapter;
import com.calmerix.adapters.HorizontalPlaylistAdapter;
import com.calmerix.adapters.HorizontalSongAdapter;
import com.calmerix.database.Artist;
import com.calmerix.database.Playlists;
import com.calmerix.database.open.HomeBlock;
import com.calmerix.network.api.models.DataListEntity;
import com.calmerix.player.CalmerixPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeBlockView {

    /**
     * Supplies the model string that selects the endpoint and the id sent to it.
     */
    HomeBlock homeblock;
    /**
     * Hosting fragment; its activity is the context for inflation and layout managers, and its
     * mActivity.api makes the requests, so it must still be attached when responses arrive.
     */
    FeaturedFragment frag;
    View mRootView;
    @Bind(R.id.hs)
    LinearLayout hs;

    public HomeBlockView(FeaturedFragment frag, View v, HomeBlock homeBlock) {

        this.mRootView = v;
        this.homeblock = homeBlock;
        this.frag = frag;
        // Binding runs last, after mRootView is set; until then hs is null.
        ButterKnife.bind(this, this.mRootView);

    }

    public void setLayoutManager(RecyclerView rv) {
        // Horizontal orientation makes each block scroll sideways; a new manager is built per
        // RecyclerView because one manager cannot be attached to two.
        LinearLayoutManager layoutManager = new LinearLayoutManager(frag.getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(layoutManager);
    }

    public void fetchData() {
        HashMap<String, String> mParams = new HashMap<>();

        // The same field list and image sizes are sent for all three models.
        mParams.put("fields", "images,market,approved_at,supporters,artist,number_of_songs,rankings_monthly,stats,am_i_following,html5url,in_market,is_invested,genre,circle,circle_info");
        mParams.put("image_size", "@hdpi,@mdpi");

        // Matches exact lowercase strings; any other model value sends no request.
        switch (homeblock.getModel()) {
            case "song":
                frag.mActivity.api.getHomeBlockSong(homeblock.getId(), mParams).enqueue(new Callback<DataListEntity<SongData>>() {
                    @Override
                    public void onResponse(Call<DataListEntity<SongData>> call, Response<DataListEntity<SongData>> response) {
                        // A missing body, as on an error reply, leaves the block as it is.
                        if (response.body() == null) return;
                        // An empty list drops the block from the screen; mRootView must still have
                        // a parent, since that parent is cast and used directly.
                        if (response.body().getData().size() == 0) {
                            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
                        } else {
                            // Cleared first so a repeated fetch shows one list rather than
                            // stacking RecyclerViews inside hs.
                            hs.removeAllViews();
                            ArrayList<SongData> itemsSongs = new ArrayList<>();
                            // The adapter gets its own list, copied from the response.
                            itemsSongs.addAll(response.body().getData());
                            // The hosting activity must be a CalmerixPlayerActivity for this cast.
                            HorizontalSongAdapter adapterSong = new HorizontalSongAdapter((CalmerixPlayerActivity) frag.getActivity(), itemsSongs);
                            // Inflated without a parent and added to hs below, so each block holds
                            // exactly one RecyclerView.
                            RecyclerView rvSong = (RecyclerView) LayoutInflater.from(frag.mActivity).inflate(R.layout.helper_recyclerview, null);
                            setLayoutManager(rvSong);
                            rvSong.setAdapter(adapterSong);
                            hs.addView(rvSong);
                        }
                    }

                    @Override
                    public void onFailure(Call<DataListEntity<SongData>> call, Throwable t) {

                    }
                });
                break;

            case "artist":
                frag.mActivity.api.getHomeBlockArtist(homeblock.getId(), mParams).enqueue(new Callback<DataListEntity<Artist>>() {
                    @Override
                    public void onResponse(Call<DataListEntity<Artist>> call, Response<DataListEntity<Artist>> response) {

                        if (response.body() == null) return;
                        // Same flow as the song branch: an empty list removes the block, otherwise
                        // hs gets one horizontal artist list.
                        if (response.body().getData().size() == 0) {
                            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
                        } else {
                            hs.removeAllViews();
                            ArrayList<Artist> itemsArtists = new ArrayList<>();
                            itemsArtists.addAll(response.body().getData());
                            HorizontalArtistAdapter adapterArtist = new HorizontalArtistAdapter((CalmerixPlayerActivity) frag.getActivity(), itemsArtists);
                            RecyclerView rvArtist = (RecyclerView) LayoutInflater.from(frag.mActivity).inflate(R.layout.helper_recyclerview, null);
                            setLayoutManager(rvArtist);
                            rvArtist.setAdapter(adapterArtist);
                            hs.addView(rvArtist);
                        }

                    }

                    @Override
                    public void onFailure(Call<DataListEntity<Artist>> call, Throwable t) {

                    }
                });
                break;

            case "playlist":
                frag.mActivity.api.getHomeBlockPlaylist(homeblock.getId(), mParams).enqueue(new Callback<DataListEntity<Playlists>>() {
                    @Override
                    public void onResponse(Call<DataListEntity<Playlists>> call, Response<DataListEntity<Playlists>> response) {
                        if (response.body() == null) return;
                        // Same flow again for playlists.
                        if (response.body().getData().size() == 0) {
                            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
                        } else {
                            hs.removeAllViews();
                            ArrayList<Playlists> itemsPlaylists = new ArrayList<>();
                            itemsPlaylists.addAll(response.body().getData());
                            HorizontalPlaylistAdapter adapterPlaylists = new HorizontalPlaylistAdapter((CalmerixPlayerActivity) frag.getActivity(), itemsPlaylists);
                            RecyclerView rvPlaylist = (RecyclerView) LayoutInflater.from(frag.mActivity).inflate(R.layout.helper_recyclerview, null);
                            setLayoutManager(rvPlaylist);
                            rvPlaylist.setAdapter(adapterPlaylists);
                            hs.addView(rvPlaylist);
                        }
                    }

                    @Override
                    public void onFailure(Call<DataListEntity<Playlists>> call, Throwable t) {

                    }
                });
                break;
        }

    }

}
