/*
 * Shows the discover tab of the home screen: three horizontal rows of songs, artists and
 * playlists, each filled by its own asynchronous API request, plus a search box whose submitted
 * queries go to the hosting HomeActivity. onCreateView inflates and binds the layout, sets up
 * search, starts the three requests for page 1 and then gives each row a horizontal layout
 * manager. Each successful response builds an adapter for its row and hands the rows' image URLs
 * to the matching CopyImageView, which is also told of every horizontal scroll of that row.
 * Tapping a row's "more" area opens DiscoverActivity with a discover_type of 0, 1 or 2.
 */
package com.calmerix.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lapism.searchview.SearchView;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.adapters.HorizontalArtistAdapter;
import com.calmerix.adapters.HorizontalPlaylistAdapter;
import com.calmerix.adapters.HorizontalSongAdapter;
import com.calmerix.database.Artist;
import com.calmerix.database.Image;
import com.calmerix.database.PlaylistData;
import com.calmerix.database.Playlists;
import com.calmerix.database.Song;
import com.calmerix.home.HomeActivity;
import com.calmerix.network.api.models.DataListEntity;
import com.calmerix.util.CopyImageView;
import com.calmerix.util.TLog;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DiscoverFragment extends Fragment
{
    /**
     * Set in onCreateView by casting the host, so the fragment must live in a HomeActivity; it
     * supplies the api client, the adapters' context and the universal search.
     */
    HomeActivity                  mActivity;
    View                          mRootView;
    /**
     * The bound fields below are assigned by ButterKnife.bind and cleared on unbind, so they are
     * null outside that span.
     */
    @Bind(R.id.llSongsContainer)
    LinearLayout                  llSongsContainer;

    @Bind(R.id.llArtistsContainer)
    LinearLayout                  llArtistsContainer;

    @Bind(R.id.llPlaylistsContainer)
    LinearLayout                  llPlaylistsContainer;

    @Bind(R.id.rvSongs)
    RecyclerView                  rvSongs;

    @Bind(R.id.rvArtists)
    RecyclerView                  rvArtists;

    @Bind(R.id.rvPlaylists)
    RecyclerView                  rvPlaylists;

    @Bind(R.id.searchView)
    SearchView                    mSearchView;

    @Bind(R.id.copySongs)
    CopyImageView                 copySongs;

    @Bind(R.id.copyArtists)
    CopyImageView                 copyArtists;

    @Bind(R.id.copyPlaylists)
    CopyImageView                 copyPlaylists;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_home_discover, container, false);
        mActivity = (HomeActivity)getActivity();
        // Binding has to come before setupSearch and initView, which both dereference the bound
        // fields.
        ButterKnife.bind(this, mRootView);
        setupSearch();
        TLog.d(this,"Created View. Fetching the blocks");
        // The requests are only enqueued here; their callbacks are delivered later on the main
        // thread, so initView has already set the layout managers when any adapter is attached.
        fetchDiscoverBlocks(1);
        initView();
        return mRootView;
    }


    /**
     * Gives each of the three rows its own horizontal LinearLayoutManager, since a layout manager
     * can serve one RecyclerView only, and relays each row's scrolling to its CopyImageView.
     */
    public void initView()
    {
        LinearLayoutManager songsLayoutManager = new LinearLayoutManager(getActivity());
        songsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvSongs.setLayoutManager(songsLayoutManager);
        rvSongs.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // Only dx is passed on because the row scrolls horizontally; dy stays zero here.
                copySongs.notifyScrolled(dx);
            }
        });


        LinearLayoutManager artistsLayoutManager = new LinearLayoutManager(getActivity());
        artistsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvArtists.setLayoutManager(artistsLayoutManager);
        rvArtists.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                copyArtists.notifyScrolled(dx);
            }
        });


        LinearLayoutManager playlistsLayoutManager = new LinearLayoutManager(getActivity());
        playlistsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvPlaylists.setLayoutManager(playlistsLayoutManager);
        rvPlaylists.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                copyPlaylists.notifyScrolled(dx);

            }
        });
    }


    /**
     * The three requests run independently and may complete in any order, each filling only its
     * own row.
     */
    public void fetchDiscoverBlocks(int page)
    {
        fetchDiscoverSongs(page);
        fetchDiscoverPlaylists(page);
        fetchDiscoverArtists(page);
    }

    public void setupSearch()
    {
        mSearchView.setNavigationIcon(R.drawable.ic_action_search);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextChange(String newText)
            {

                // Returning false leaves typing to the SearchView's default handling; nothing is
                // searched until submit.
                return false;
            }


            @Override
            public boolean onQueryTextSubmit(String query)
            {

                // The search itself is done by the activity; hiding the keyboard afterwards and
                // returning true marks the query as handled.
                mActivity.performUniversalSearch(query);
                mSearchView.hideKeyboard();
                return true;
            }
        });

    }


    public void fetchDiscoverSongs(int page)
    {
        // Query parameters for the request; the fields and image_size values choose which
        // attributes and image variants the server includes for each song.
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("fields", "links,images,approved_at,supporters,market,artist,rankings_monthly,stats,am_i_following,html5url,in_market,is_invested");
        mParams.put("image_size", "square,@mdpi,@hdpi");
        mParams.put("lang", getString(R.string.lang));
        // Asks for ten songs per page, so the row shows at most ten items.
        mParams.put("per_page", String.valueOf(10));
        mParams.put("page", "" + page);
        // Narrows results to the current user's genres, the same comma-separated string
        // FilterFragment splits into genre ids.
        mParams.put("genre", CalmerixApplication.getCurrentUserGenres());
        mActivity.api.getDiscoverSongs(mParams).enqueue(new Callback<Song>()
        {
            @Override
            public void onResponse(Call<Song> call, Response<Song> response)
            {

                // A response can arrive after the fragment has been removed; without isAdded the
                // code would touch views and resources of a fragment no longer attached.
                if (isAdded() && response.isSuccessful())
                {
                    ArrayList<SongData> itemsSong = new ArrayList<SongData>();
                    // The response items are copied into a new list that the adapter then owns.
                    itemsSong.addAll(response.body().getData());
                    HorizontalSongAdapter adapter = new HorizontalSongAdapter(mActivity, itemsSong);
                    rvSongs.setAdapter(adapter);

                    ArrayList<String> urls = new ArrayList<>();
                    for (int i = 0; i < itemsSong.size(); i++)
                    {
                        // URLs are collected in the same order as the adapter's items, so URL i
                        // belongs to row position i.
                        urls.add(itemsSong.get(i).getImages().getMdpi());
                    }
                    // The second argument differs by row: 139 for songs and playlists, 180 for
                    // artists.
                    copySongs.setBimaps(urls, 139);
                }

            }


            // A failed request is ignored, leaving the row without an adapter until the view is
            // created again.
            @Override
            public void onFailure(Call<Song> call, Throwable t)
            {

            }
        });
    }

    public void fetchDiscoverPlaylists(int page)
    {

        HashMap<String, String> mParams = new HashMap<>();
        // Playlists request the same kinds of data as songs but a narrower set of image sizes.
        mParams.put("fields", "images,market,artist,approved_at,rankings_monthly,stats,am_i_following,html5url,in_market,is_invested,links");
        mParams.put("image_size", "@mdpi,@hdpi");
        mParams.put("lang", getString(R.string.lang));
        mParams.put("per_page", String.valueOf(10));
        mParams.put("page", "" + page);
        mParams.put("genre", CalmerixApplication.getCurrentUserGenres());
        mActivity.api.getDiscoverPlaylists(mParams).enqueue(new Callback<PlaylistData>()
        {
            @Override
            public void onResponse(Call<PlaylistData> call, Response<PlaylistData> response)
            {
                if (isAdded() && response.isSuccessful())
                {

                    ArrayList<Playlists> items = new ArrayList<Playlists>();
                    items.addAll(response.body().getData());
                    HorizontalPlaylistAdapter adapter = new HorizontalPlaylistAdapter(mActivity, items);
                    rvPlaylists.setAdapter(adapter);
                    ArrayList<String> urls = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++)
                    {
                        // Only the first image of each playlist is used, so every playlist is
                        // expected to have at least one; the cast gives the list element its Image
                        // type.
                        urls.add(((Image) items.get(i).getImages().get(0)).getMdpi());
                    }

                    copyPlaylists.setBimaps(urls, 139);

                }
            }


            @Override
            public void onFailure(Call<PlaylistData> call, Throwable t)
            {

            }
        });

    }


    public void fetchDiscoverArtists(int page)
    {
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("fields", "images,number_of_songs,genre,circle");
        mParams.put("image_size", "@mdpi,@hdpi");
        mParams.put("lang", getString(R.string.lang));
        mParams.put("per_page", String.valueOf(10));
        mParams.put("page", "" + page);
        mParams.put("genre", CalmerixApplication.getCurrentUserGenres());
        mActivity.api.getDiscoverArtists(mParams).enqueue(new Callback<DataListEntity<Artist>>()
        {
            @Override
            public void onResponse(Call<DataListEntity<Artist>> call, Response<DataListEntity<Artist>> response)
            {
                if (isAdded() && response.isSuccessful())
                {

                    ArrayList<Artist> items = new ArrayList<Artist>();
                    items.addAll(response.body().getData());
                    HorizontalArtistAdapter adapter = new HorizontalArtistAdapter(mActivity, items);
                    rvArtists.setAdapter(adapter);
                    ArrayList<String> urls = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++)
                    {
                        // Artists supply a nested profile image, whose mdpi variant feeds the
                        // artist row's CopyImageView.
                        urls.add(items.get(i).getImages().getProfileImage().getMdpi());
                    }
                    copyArtists.setBimaps(urls, 180);

                }
            }


            @Override
            public void onFailure(Call<DataListEntity<Artist>> call, Throwable t)
            {

            }
        });

    }

    /**
     * Reached through the click listener the binder attached to the "more songs" row.
     */
    @OnClick(R.id.rlMoreSongs)
    public void onMoreSongsClick()
    {

        Intent i = new Intent(mActivity, DiscoverActivity.class);
        // DiscoverActivity reads discover_type to pick the list: 0 songs, 1 artists, 2 playlists.
        i.putExtra("discover_type", 0); //0 - Songs
        startActivity(i);
    }

    @OnClick(R.id.rlMoreArtists)
    public void onMoreArtistsClick()
    {
        // Same intent as for songs, with discover_type 1 so the artists list is shown.
        Intent i = new Intent(mActivity, DiscoverActivity.class);
        i.putExtra("discover_type", 1); //1 - Artists
        startActivity(i);
    }

    @OnClick(R.id.rlMorePlaylists)
    public void onMorePlaylistsClick()
    {
        // Playlists use discover_type 2, completing the three values the "more" rows send.
        Intent i = new Intent(mActivity, DiscoverActivity.class);
        i.putExtra("discover_type", 2); //2 - Playlists
        startActivity(i);
    }
}
