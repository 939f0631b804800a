/*
 * Shows search results for the activity's term in four tabs: users, tracks, artists and playlists.
 * setupViewpager creates one list fragment per kind and gives each a Fetchable whose fetch(page)
 * calls the matching search method, along with its adapter and empty-state title and icon. Each
 * search method builds a query map from the activity's searchTerm and sends it asynchronously
 * through the activity's SearchApi. A reply for page 1 replaces the list and a later page is
 * appended, after which the list fragment is told whether the fetch succeeded. mActivity is set in
 * mOnCreateView, cleared in onDetach, and used by every search method.
 */
package com.calmerix.search;

import android.widget.RelativeLayout;

import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.database.Artist;
import com.calmerix.database.Playlists;
import com.calmerix.database.User;
import com.calmerix.endlessutils.EndlessRecyclerViewAdapter;
import com.calmerix.main.BaseViewpagerFragment;
import com.calmerix.main.GenericArtistAdapter;
import com.calmerix.main.GenericExtendedRecyclerviewFragment;
import com.calmerix.main.GenericPlaylistAdapter;
import com.calmerix.main.GenericSongsAdapter;
import com.calmerix.main.GenericUsersAdapter;
import com.calmerix.main.TabsAdapter;
import com.calmerix.network.api.models.DataListEntity;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFragment extends BaseViewpagerFragment {

    /**
     * The source of searchTerm and api for every request; it is null before mOnCreateView and
     * after onDetach.
     */
    private SearchActivity mActivity;

    /**
     * The four tab lists; their mItems are replaced or extended directly by the search callbacks.
     */
    GenericExtendedRecyclerviewFragment<User> searchUsers;
    GenericExtendedRecyclerviewFragment<SongData> searchSongs;
    GenericExtendedRecyclerviewFragment<Artist> searchArtists;
    GenericExtendedRecyclerviewFragment<Playlists> searchPlaylists;


    public SearchFragment() {
    }

    @Override
    public void setupViewpager() {

        // Setup adapater.
        adapter = new TabsAdapter(getChildFragmentManager());
        // Each list fragment's fetch(page) is routed to its search method, and setAdapter ignores
        // its argument and returns a new adapter over that fragment's mItems.
        searchUsers = new GenericExtendedRecyclerviewFragment<>();
        searchUsers.init(new GenericExtendedRecyclerviewFragment.Fetchable() {
            @Override
            public void fetch(int page) {
                searchUsers(page);
            }
            @Override
            public EndlessRecyclerViewAdapter setAdapter(EndlessRecyclerViewAdapter adapter) {
                return new GenericUsersAdapter(searchUsers, searchUsers.mItems);
            }

            @Override
            public String getEmptyMessage() {
                // Only a title and an icon are supplied for the empty state; the message is null.
                return null;
            }

            @Override
            public String getEmptyTitle() {
                return getString(R.string.empty_users_title);
            }

            @Override
            public int getEmptyIcon() {
                return R.drawable.no_content_users;
            }
        });

        // Same wiring as the users tab, with its own adapter, empty title and icon.
        searchSongs = new GenericExtendedRecyclerviewFragment<>();
        searchSongs.init(new GenericExtendedRecyclerviewFragment.Fetchable() {
            @Override
            public void fetch(int page) {
                searchSongs(page);
            }
            @Override
            public EndlessRecyclerViewAdapter setAdapter(EndlessRecyclerViewAdapter adapter) {
                return new GenericSongsAdapter(searchSongs, searchSongs.mItems);
            }

            @Override
            public String getEmptyMessage() {
                return null;
            }

            @Override
            public String getEmptyTitle() {
                return getString(R.string.empty_discover_songs_title);
            }

            @Override
            public int getEmptyIcon() {
                return R.drawable.no_content_error_image;
            }
        });
        // Artists follow the same pattern and reuse the users' empty icon.
        searchArtists = new GenericExtendedRecyclerviewFragment<>();
        searchArtists.init(new GenericExtendedRecyclerviewFragment.Fetchable() {
            @Override
            public void fetch(int page) {
                searchArtists(page);
            }
            @Override
            public EndlessRecyclerViewAdapter setAdapter(EndlessRecyclerViewAdapter adapter) {
                return new GenericArtistAdapter(searchArtists, searchArtists.mItems);
            }

            @Override
            public String getEmptyMessage() {
                return null;
            }

            @Override
            public String getEmptyTitle() {
                return getString(R.string.empty_discover_artists_title);
            }

            @Override
            public int getEmptyIcon() {
                return R.drawable.no_content_users;
            }
        });
        // Playlists use the general no-results title for their empty state.
        searchPlaylists = new GenericExtendedRecyclerviewFragment<>();
        searchPlaylists.init(new GenericExtendedRecyclerviewFragment.Fetchable() {
            @Override
            public void fetch(int page) {
                searchPlaylists(page);
            }
            @Override
            public EndlessRecyclerViewAdapter setAdapter(EndlessRecyclerViewAdapter adapter) {
                return new GenericPlaylistAdapter(searchPlaylists, searchPlaylists.mItems);
            }

            @Override
            public String getEmptyMessage() {
                return null;
            }

            @Override
            public String getEmptyTitle() {
                return getString(R.string.search_no_results);
            }

            @Override
            public int getEmptyIcon() {
                return R.drawable.no_content_error_image;
            }
        });

        // The order of these calls sets the tab order: users at position 0, tracks at 1, artists
        // at 2, playlists at 3.
        adapter.addFragment(searchUsers, getString(R.string.search_users_title));
        adapter.addFragment(searchSongs, getString(R.string.search_tracks_title));
        adapter.addFragment(searchArtists, getString(R.string.search_artists_title));
        adapter.addFragment(searchPlaylists, getString(R.string.search_playlists_title));
        viewPager.setAdapter(adapter);
    }


    /**
     * Asks every list to load page 1 again; because page is 1, each reply replaces that list
     * instead of adding to the old results.
     */
    public void resetSearch(){
        searchUsers.fetchData(1);
        searchArtists.fetchData(1);
        searchSongs.fetchData(1);
        searchPlaylists.fetchData(1);
    }

    @Override
    public void mOnCreateView(RelativeLayout v) {
        // The hosting activity must be a SearchActivity, or this cast throws ClassCastException.
        this.mActivity = (SearchActivity) getActivity();
        // A limit of 4 is more than the three neighbouring pages, so all four tab fragments stay
        // alive and keep their loaded results while the user switches tabs.
        viewPager.setOffscreenPageLimit(4);
    }

    @Override
    public void onTabSelected(int position) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The search methods read searchTerm and api through this field, so they must not run
        // after detach; the reply callbacks do not use it.
        mActivity = null;
    }

    /**
     * Builds the query for one page of ten users; for page 3 the map holds page=3 and per_page=10.
     */
    public void searchUsers(final int page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("search", mActivity.searchTerm);
        params.put("fields", "location,images,genre,approved_at,market,artist,rankings,rankings_monthly,am_i_following,number_of_songs,stats,biography,links,html5url,stats,user_stats");
        // The language value comes from a string resource, so it follows whichever resource set is
        // active.
        params.put("lang", getString(R.string.lang));
        params.put("image_size", "@mdpi,@hdpi");
        params.put("page", "" + page);
        params.put("per_page", "10");

        // Retrofit on Android delivers these callbacks on the main thread, so the list fragment
        // can be updated directly.
        mActivity.api.searchUsers(params).enqueue(new Callback<DataListEntity<User>>() {
            @Override
            public void onResponse(Call<DataListEntity<User>> call, Response<DataListEntity<User>> response) {
                // A page-1 reply starts a new list, which drops the results of an earlier term;
                // later pages first remove the loading view and then append their items after the
                // current ones.
                if (page == 1) {
                    searchUsers.mItems = new ArrayList<>();
                } else {
                    searchUsers.removeLoadingView();
                }
                // Retrofit gives a null body for a non-2xx response, so an HTTP error takes the
                // failure path, and for page 1 that leaves an empty list.
                if (response.body() != null) {
                    searchUsers.mItems.addAll(response.body().getData());
                    searchUsers.onFetchDataSuccess();
                } else {
                    searchUsers.onFetchDataFailure();
                }
                // setContent runs on both success and failure, so the view is refreshed either
                // way.
                searchUsers.setContent();
            }

            @Override
            public void onFailure(Call<DataListEntity<User>> call, Throwable t) {
                searchUsers.removeLoadingView();
                searchUsers.onFetchDataFailure();
            }
        });
    }


    /**
     * Same request and reply flow as searchUsers, for tracks and with a different field list.
     */
    public void searchSongs(final int page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("search", mActivity.searchTerm);
        params.put("fields", "images,genre,approved_at,market,artist,rankings,rankings_monthly,number_of_songs,stats,biography,links,html5url");
        params.put("lang", getString(R.string.lang));
        params.put("image_size", "@mdpi,@hdpi");
        params.put("page", "" + page);
        params.put("per_page", "10");

        mActivity.api.searchSongs(params).enqueue(new Callback<DataListEntity<SongData>>() {
            @Override
            public void onResponse(Call<DataListEntity<SongData>> call, Response<DataListEntity<SongData>> response) {
                // Page 1 resets the list and later pages append, just as for users.
                if (page == 1) {
                    searchSongs.mItems = new ArrayList<>();
                } else {
                    searchSongs.removeLoadingView();
                }
                if (response.body() != null) {
                    searchSongs.mItems.addAll(response.body().getData());
                    searchSongs.onFetchDataSuccess();
                } else {
                    searchSongs.onFetchDataFailure();
                }
                searchSongs.setContent();
            }

            @Override
            public void onFailure(Call<DataListEntity<SongData>> call, Throwable t) {
                searchSongs.removeLoadingView();
                searchSongs.onFetchDataFailure();
            }
        });
    }

    /**
     * Same flow for artists; their field list also asks for circle.
     */
    public void searchArtists(final int page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("search", mActivity.searchTerm);
        params.put("fields", "images,genre,approved_at,market,artist,circle,rankings,rankings_monthly,am_i_following,number_of_songs,stats,biography,links,html5url");
        params.put("lang", getString(R.string.lang));
        params.put("image_size", "@mdpi,@hdpi");
        params.put("page", "" + page);
        params.put("per_page", "10");

        mActivity.api.searchArtists(params).enqueue(new Callback<DataListEntity<Artist>>() {
            @Override
            public void onResponse(Call<DataListEntity<Artist>> call, Response<DataListEntity<Artist>> response) {
                // Page 1 resets the list and later pages append, just as for users.
                if (page == 1) {
                    searchArtists.mItems = new ArrayList<>();
                } else {
                    searchArtists.removeLoadingView();
                }
                if (response.body() != null) {
                    searchArtists.mItems.addAll(response.body().getData());
                    searchArtists.onFetchDataSuccess();
                } else {
                    searchArtists.onFetchDataFailure();
                }
                searchArtists.setContent();
            }

            @Override
            public void onFailure(Call<DataListEntity<Artist>> call, Throwable t) {
                searchArtists.removeLoadingView();
                searchArtists.onFetchDataFailure();
            }
        });
    }

    /**
     * Same flow for playlists, with a field list that includes supporters, in_market and
     * is_invested.
     */
    public void searchPlaylists(final int page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("search", mActivity.searchTerm);
        params.put("fields",  "images,supporters,approved_at,market,artist,rankings,rankings_monthly,am_i_following,number_of_songs,stats,in_market,is_invested,biography,links,html5url");
        params.put("lang", getString(R.string.lang));
        params.put("image_size", "@mdpi,@hdpi");
        params.put("page", "" + page);
        params.put("per_page", "10");

        mActivity.api.searchPlaylists(params).enqueue(new Callback<DataListEntity<Playlists>>() {
            @Override
            public void onResponse(Call<DataListEntity<Playlists>> call, Response<DataListEntity<Playlists>> response) {
                // Page 1 resets the list and later pages append, just as for users.
                if (page == 1) {
                    searchPlaylists.mItems = new ArrayList<>();
                } else {
                    searchPlaylists.removeLoadingView();
                }
                if (response.body() != null) {
                    searchPlaylists.mItems.addAll(response.body().getData());
                    searchPlaylists.onFetchDataSuccess();
                } else {
                    searchPlaylists.onFetchDataFailure();
                }
                searchPlaylists.setContent();
            }

            @Override
            public void onFailure(Call<DataListEntity<Playlists>> call, Throwable t) {
                searchPlaylists.removeLoadingView();
                searchPlaylists.onFetchDataFailure();
            }
        });
    }

}
