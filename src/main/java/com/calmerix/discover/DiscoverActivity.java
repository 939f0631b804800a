/*
 * Shows one paged list of songs, artists or playlists from the discover API, chosen by an int
 * extra or by the {type} segment of a deep link, plus a filter screen reached from the options
 * menu. onCreate resolves the type, builds only that list's fragment, starts an async filter fetch
 * and places the fragment in the container. Each list fragment calls back into a Fetchable whose
 * fetch builds query parameters, adds any filter pairs from the parent, and fills the fragment's
 * items page by page. Opening the filter screen pushes it on the back stack; its save button
 * stores the chosen filters, saves genre ids and pops back, after which the menu is rebuilt from
 * mCurrentFragment and activeFilters.
 */
package com.calmerix.discover;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.Artist;
import com.calmerix.database.PlaylistData;
import com.calmerix.database.Playlists;
import com.calmerix.database.Song;
import com.calmerix.database.filters.DiscoverFilters;
import com.calmerix.database.filters.PageFilters;
import com.calmerix.endlessutils.EndlessRecyclerViewAdapter;
import com.calmerix.main.FilterActivity;
import com.calmerix.main.GenericArtistAdapter;
import com.calmerix.main.GenericExtendedRecyclerviewFragment;
import com.calmerix.main.GenericPlaylistAdapter;
import com.calmerix.main.GenericSongsAdapter;
import com.calmerix.network.ApiManager;
import com.calmerix.network.api.DiscoverApi;
import com.calmerix.network.api.models.DataEntity;
import com.calmerix.network.api.models.DataListEntity;
import com.calmerix.util.TLog;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@DeepLink("https://calmerix.com/discover/{type}")
public class DiscoverActivity extends FilterActivity {


    /**
     * Intent extra key holding the list type as an int; it is read in onCreate when the intent
     * does not come from a deep link.
     */
    public static final String DISCOVER_TYPE = "discover_type";
    /**
     * The three list types double as switch keys in openFragment and updateCurrentFragment and as
     * the index passed to getFilter, getNumberOfFields and getFields.
     */
    public static final int DISCOVER_TYPE_SONG = 0;
    public static final int DISCOVER_TYPE_ARTIST = 1;
    public static final int DISCOVER_TYPE_PLAYLIST = 2;

    /**
     * Value of mCurrentFragment that marks the filter screen as showing; it differs from the three
     * list types, so writing currentType into mCurrentFragment on back press leaves filter mode.
     */
    public static final int FRAGMENT_FILTER = 3;
    /**
     * Only the fragment matching the starting type is created in onCreate; the other two stay
     * null.
     */
    GenericExtendedRecyclerviewFragment<SongData> discoverSongFragment;
    GenericExtendedRecyclerviewFragment<Artist> discoverArtistFragment;
    GenericExtendedRecyclerviewFragment<Playlists> discoverPlaylistFragment;

    /**
     * Filters for the current type from the server response; null until fetchDiscoverFilters
     * succeeds, which keeps the filter menu hidden.
     */
    PageFilters activeFilters;
    /**
     * Fragment last placed in the container by openFragment or restored by updateCurrentFragment;
     * the save button casts it to FilterFragment.
     */
    Fragment currentFragment;
    DiscoverFilters mDiscoverFilters;
    DiscoverApi api;

    int currentType = DISCOVER_TYPE_SONG;

    /**
     * Type the activity was created with; updateCurrentFragment resets currentType to it after the
     * filter screen closes.
     */
    int originalType = DISCOVER_TYPE_SONG;

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setPageLayout(R.layout.activity_container);

        if (getIntent().getBooleanExtra(
                "is_deep_link_flag", // set when the activity is opened from a deep link
                false)) {

            // DeepLinkDispatch delivers the {type} path segment as the "type" extra; a value other
            // than songs, artists or playlists matches no case and leaves currentType at
            // DISCOVER_TYPE_SONG.
            String type = getIntent().getExtras().getString("type");
            switch (type) {
              case "songs": {
                currentType = DISCOVER_TYPE_SONG;
                break;
              }
              case "artists": {
                currentType = DISCOVER_TYPE_ARTIST;
                break;
              }
              case "playlists": {
                currentType = DISCOVER_TYPE_PLAYLIST;
                break;
              }
            }
        } else {
            // Without the extra, getInt returns 0, which is the song type.
            currentType = getIntent().getExtras().getInt(DISCOVER_TYPE);
        }
        originalType = currentType;

        // bind looks up R.id.toolbar among the activity's views, so it runs after the layout is
        // set and before the toolbar is installed as the action bar.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The API client is created before fetchDiscoverFilters, which uses it at once.
        api = ApiManager.getInstance(this).retro.create(DiscoverApi.class);

        // The filter request runs asynchronously; the list appears before it answers, and the menu
        // is refreshed when it does.
        fetchDiscoverFilters();

        // Each init method builds the list fragment that openFragment picks next, so this switch
        // must run before openFragment.
        switch (currentType) {
            case DISCOVER_TYPE_SONG: {
                getSupportActionBar().setTitle(getString(R.string.discover_page_title_tracks));
                initSongs();
                break;
            }
            case DISCOVER_TYPE_ARTIST: {
                // Fetch the artists here !
                getSupportActionBar().setTitle(getString(R.string.discover_page_title_artists));
                initArtists();

                break;
            }
            case DISCOVER_TYPE_PLAYLIST: {
                getSupportActionBar().setTitle(getString(R.string.discover_page_title_playlists));
                initPlaylists();
                break;
            }
        }

        // The first list is not added to the back stack, so pressing back from it finishes the
        // activity.
        openFragment(currentType, false);
    }

    @Override
    public void onBackPressed() {

        FragmentManager fm = getSupportFragmentManager();
        // Back stack entries come only from openFragment(7, true), so this branch closes the
        // filter screen.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
            // Setting mCurrentFragment to a list type takes the menu out of filter mode;
            // updateMenu then rebuilds it.
            mCurrentFragment = currentType;
            updateCurrentFragment();
            updateMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public int getActivityType() {
        return 5;
    }

    public void fetchDiscoverFilters() {
        // On an unsuccessful response, an empty body or a failure nothing changes, so
        // activeFilters stays null and no filter menu is shown.
        api.getFilters().enqueue(new Callback<DataEntity<DiscoverFilters>>() {
            @Override
            public void onResponse(Call<DataEntity<DiscoverFilters>> call, Response<DataEntity<DiscoverFilters>> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                mDiscoverFilters = response.body().getData();
                // The filter for the current type is picked, e.g. index 1 for artists, and
                // invalidating the menu lets onPrepareOptionsMenu add the filter item if that
                // filter has entries.
                activeFilters = mDiscoverFilters.getFilter(currentType);
                updateMenu();
            }

            @Override
            public void onFailure(Call<DataEntity<DiscoverFilters>> call, Throwable t) {

            }
        });
    }

    /**
     * Puts the fragment for a list type (0 to 2), or a new FilterFragment for 7, into
     * R.id.activity_container, tagged with the class name; passing true for addToBackStack lets a
     * back press return to the list.
     */
    public void openFragment(int fragmentToOpen, boolean addToBackStack) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = null;
        switch (fragmentToOpen) {
            case DISCOVER_TYPE_ARTIST: {
                fragment = discoverArtistFragment;
                break;
            }
            case DISCOVER_TYPE_SONG: {
                fragment = discoverSongFragment;
                break;
            }
            case DISCOVER_TYPE_PLAYLIST: {
                fragment = discoverPlaylistFragment;
                break;
            }
            case 7: {
                fragment = new FilterFragment();
                // Arguments are attached only when mFilters is set; they carry activeFilters under
                // "page_filter" and currentType under "current_page".
                if (mFilters != null) {

                    Bundle args = new Bundle();
                    args.putParcelable("page_filter", activeFilters);
                    args.putInt("current_page", currentType);
                    fragment.setArguments(args);
                }
                break;
            }
        }
        transaction.replace(R.id.activity_container, fragment, fragment.getClass().getName());
        // We update the current fragment
        currentFragment = fragment;

        if (addToBackStack) {
            // The back-stack name is Class.toString, e.g. "class
            // com.calmerix.discover.FilterFragment", not the plain name used as the tag.
            transaction.addToBackStack(fragment.getClass().toString());
        }
        transaction.commit();
    }

    public void initSongs() {
        discoverSongFragment = new GenericExtendedRecyclerviewFragment<>();
        discoverSongFragment.init(new GenericExtendedRecyclerviewFragment.Fetchable() {

            @Override
            public void fetch(final int page) {
                TLog.d(DiscoverActivity.class, "FETCHING THE SONGS AGAIN !?");
                // Builds the query for one page: a fixed field list, image sizes, language, 10
                // items per page, the page number as a string and the user's genres.
                HashMap<String, String> mParams = new HashMap<>();
                mParams.put("fields", "images,supporters,approved_at,market,artist,rankings,rankings_monthly,am_i_following,number_of_songs,stats,in_market,is_invested,biography,links,html5url");
                mParams.put("image_size", "square,@mdpi,@hdpi");
                mParams.put("lang", getString(R.string.lang));
                mParams.put("per_page", String.valueOf(10));
                mParams.put("page", "" + page);
                mParams.put("genre", CalmerixApplication.getCurrentUserGenres());

                // Filter pairs from the parent are put after the fixed keys, so a pair with the
                // same key, such as genre, replaces the value set above in the HashMap.
                for (int i = 0; i < getNumberOfFields(DISCOVER_TYPE_SONG); i++) {
                    Pair<String, String> pair = getFields(DISCOVER_TYPE_SONG, i);
                    mParams.put(pair.first, pair.second);
                }

                api.getSongs(mParams).enqueue(new Callback<Song>() {
                    @Override
                    public void onResponse(Call<Song> call, Response<Song> response) {
                        // An unsuccessful response or a null body is routed into onFailure with a
                        // null Throwable, so the fragment shows its failure state.
                        if (!response.isSuccessful() || response.body() == null) {
                            onFailure(call, null);
                            return;
                        }
                        // Page 1 starts a fresh list and drops earlier items; later pages remove
                        // the loading view before appending, so page 2 adds its items after the
                        // first 10.
                        if (page == 1) {
                            discoverSongFragment.mItems = new ArrayList<>();

                        } else {
                            discoverSongFragment.removeLoadingView();
                        }

                        discoverSongFragment.mItems.addAll(response.body().getData());

                        // onFetchDataSuccess runs before setContent, once the new items are in
                        // mItems.
                        discoverSongFragment.onFetchDataSuccess();
                        discoverSongFragment.setContent();
                    }

                    @Override
                    public void onFailure(Call<Song> call, Throwable t) {
                        discoverSongFragment.removeLoadingView();
                        discoverSongFragment.onFetchDataFailure();
                    }
                });
            }

            @Override
            public EndlessRecyclerViewAdapter setAdapter(EndlessRecyclerViewAdapter adapter) {
                // The passed adapter is ignored; a new one wraps mItems as it is at this call.
                return new GenericSongsAdapter(discoverSongFragment, discoverSongFragment.mItems);
            }

            @Override
            public String getEmptyMessage() {
                return getString(R.string.empty_discover_songs_message);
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
    }

    /**
     * Same flow as initSongs for artists, with a longer field list that adds circle and genre, and
     * image sizes without square.
     */
    public void initArtists() {
        discoverArtistFragment = new GenericExtendedRecyclerviewFragment<>();
        discoverArtistFragment.init(new GenericExtendedRecyclerviewFragment.Fetchable() {
            @Override
            public void fetch(final int page) {
                HashMap<String, String> mParams = new HashMap<>();
                mParams.put("fields", "images,supporters,approved_at,circle,market,artist,rankings,genre,rankings_monthly,am_i_following,number_of_songs,stats,in_market,is_invested,biography,links,html5url");
                mParams.put("image_size", "@mdpi,@hdpi");
                mParams.put("lang", getString(R.string.lang));
                mParams.put("per_page", String.valueOf(10));
                mParams.put("page", "" + page);
                mParams.put("genre", CalmerixApplication.getCurrentUserGenres());

                // Artist filter pairs from the parent likewise override fixed keys that have the
                // same name.
                for (int i = 0; i < getNumberOfFields(DISCOVER_TYPE_ARTIST); i++) {
                    Pair<String, String> pair = getFields(DISCOVER_TYPE_ARTIST, i);
                    mParams.put(pair.first, pair.second);
                }

                api.getArtists(mParams).enqueue(new Callback<DataListEntity<Artist>>() {
                    @Override
                    public void onResponse(Call<DataListEntity<Artist>> call, Response<DataListEntity<Artist>> response) {
                        if (!response.isSuccessful() || response.body() == null) {
                            onFailure(call, null);
                            return;
                        }
                        // Same paging rule as for songs: page 1 replaces the list, and later pages
                        // remove the loading view and append.
                        if (page == 1) {
                            discoverArtistFragment.mItems = new ArrayList<>();
                        } else {
                            discoverArtistFragment.removeLoadingView();
                        }

                        discoverArtistFragment.mItems.addAll(response.body().getData());

                        discoverArtistFragment.onFetchDataSuccess();
                        discoverArtistFragment.setContent();
                    }

                    @Override
                    public void onFailure(Call<DataListEntity<Artist>> call, Throwable t) {
                        discoverArtistFragment.removeLoadingView();
                        discoverArtistFragment.onFetchDataFailure();
                    }
                });
            }

            @Override
            public EndlessRecyclerViewAdapter setAdapter(EndlessRecyclerViewAdapter adapter) {
                return new GenericArtistAdapter(discoverArtistFragment, discoverArtistFragment.mItems);
            }

            @Override
            public String getEmptyMessage() {
                return getString(R.string.empty_discover_artists_message);
            }

            @Override
            public String getEmptyTitle() {
                return getString(R.string.empty_discover_artists_title);
            }

            @Override
            public int getEmptyIcon() {
                return R.drawable.no_content_error_image;
            }
        });

    }

    /**
     * Same flow as initSongs for playlists, but the response handler reads the page from the
     * scroll listener instead of the page argument.
     */
    public void initPlaylists() {
        discoverPlaylistFragment = new GenericExtendedRecyclerviewFragment<>();
        discoverPlaylistFragment.init(new GenericExtendedRecyclerviewFragment.Fetchable() {

            @Override
            public void fetch(final int page) {
                HashMap<String, String> mParams = new HashMap<>();
                mParams.put("fields", "images,market,artist,approved_at,rankings_monthly,stats,am_i_following,html5url,in_market,is_invested,links");
                mParams.put("image_size", "square,@mdpi,@hdpi");
                mParams.put("lang", getString(R.string.lang));
                mParams.put("per_page", String.valueOf(10));
                mParams.put("page", "" + page);
                mParams.put("genre", CalmerixApplication.getCurrentUserGenres());

                for (int i = 0; i < getNumberOfFields(DISCOVER_TYPE_PLAYLIST); i++) {
                    Pair<String, String> pair = getFields(DISCOVER_TYPE_PLAYLIST, i);
                    mParams.put(pair.first, pair.second);
                }

                api.getPlaylists(mParams).enqueue(new Callback<PlaylistData>() {
                    @Override
                    public void onResponse(Call<PlaylistData> call, Response<PlaylistData> response) {
                        if (!response.isSuccessful() || response.body() == null) {
                            onFailure(call, null);
                            return;
                        }
                        // The page number comes from mRecyclerOnScrollListener.getCurrentPage();
                        // when it is 1 the list is replaced.
                        if (discoverPlaylistFragment.mRecyclerOnScrollListener.getCurrentPage() == 1) {
                            discoverPlaylistFragment.mItems = new ArrayList<>();

                        } else {
                            // For later pages, remove(null) drops the first null entry in mItems,
                            // if there is one, instead of calling removeLoadingView.
                            discoverPlaylistFragment.mItems.remove(null);
                        }
                        discoverPlaylistFragment.mItems.addAll(response.body().getData());

                        discoverPlaylistFragment.onFetchDataSuccess();
                        discoverPlaylistFragment.setContent();
                    }

                    @Override
                    public void onFailure(Call<PlaylistData> call, Throwable t) {
                        // Failure removes the loading view and shows the fragment's failure state,
                        // as for songs and artists.
                        discoverPlaylistFragment.removeLoadingView();
                        discoverPlaylistFragment.onFetchDataFailure();
                    }
                });
            }

            @Override
            public EndlessRecyclerViewAdapter setAdapter(EndlessRecyclerViewAdapter adapter) {
                return new GenericPlaylistAdapter(discoverPlaylistFragment, discoverPlaylistFragment.mItems);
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
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The genres item opens the filter screen (7) on the back stack so back returns to the
            // list; every item, this one included, still goes on to super.
            case R.id.action_discovery_genres: {
                openFragment(7, true);
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Restores currentType and currentFragment to the starting list after the filter screen is
     * popped; that fragment was built in onCreate.
     */
    public void updateCurrentFragment() {
        currentType = originalType;
        switch (originalType) {
            case DISCOVER_TYPE_ARTIST: {
                currentFragment = discoverArtistFragment;
                break;
            }
            case DISCOVER_TYPE_SONG: {
                currentFragment = discoverSongFragment;
                break;
            }
            case DISCOVER_TYPE_PLAYLIST: {
                currentFragment = discoverPlaylistFragment;
                break;
            }
        }
    }

    /**
     * Invalidating the options menu makes the framework rebuild it, running onCreateOptionsMenu
     * and onPrepareOptionsMenu again.
     */
    public void updateMenu() {
        TLog.d(this, "Updating the menu");
        invalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared on every call, so the inflation below alone decides which items are
        // shown.
        menu.clear();
        // In filter mode the save menu is shown with a TextView action view that carries the
        // item's title, so the item appears as text.
        if (mCurrentFragment == FRAGMENT_FILTER) {
            getMenuInflater().inflate(R.menu.menu_discover_genres_save, menu);

            final TextView myCustomView = (TextView) ((LayoutInflater) getBaseContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.action_bar_menu_text, null);

            MenuItem item = menu.findItem(R.id.action_discovery_genres_save);
            myCustomView.setText(item.getTitle());
            item.setEnabled(true);
            MenuItemCompat.setActionView(item, myCustomView);
            myCustomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Precondition: currentFragment is the FilterFragment opened by
                    // openFragment(7, ...); its filters are stored under currentType in mFilters.
                    ArrayList<FilterFragment.FilterHelper> tempFilter = ((FilterFragment) currentFragment).getFilters();
                    mFilters.put(currentType, tempFilter);

                    // Save the new genres
                    for (int i = 0; i < tempFilter.size(); i++) {
                        // Only helpers keyed "genre" have their ids saved; with two genre helpers,
                        // saveFilters runs twice.
                        if (tempFilter.get(i).filter.getKey().equals("genre")) {
                            saveFilters(tempFilter.get(i).ids);
                        }
                    }

                    // The back press pops the filter screen and refreshes the menu through
                    // onBackPressed.
                    onBackPressed();

                }
            });
        } else {
            // Outside filter mode the filter item appears only once activeFilters has arrived and
            // hasFilters() is true.
            if(activeFilters!=null && activeFilters.hasFilters())
                getMenuInflater().inflate(R.menu.menu_discover_filters, menu);

        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Filter mode starts from an empty menu, which onPrepareOptionsMenu then fills.
        if (mCurrentFragment == FRAGMENT_FILTER) {
            menu.clear();
            return super.onCreateOptionsMenu(menu);
        } else {
            // A currentMenu of 0 means no menu resource; otherwise, once mDiscoverFilters has
            // loaded, currentMenu is switched to the filters menu before inflating.
            if (currentMenu == 0) {
                menu.clear();
            } else {
                if (mDiscoverFilters != null) {
                    currentMenu = R.menu.menu_discover_filters;
                }
                menu.clear();
                getMenuInflater().inflate(currentMenu, menu);

                // This save-button branch is reached only while mDiscoverFilters is null, since
                // otherwise currentMenu was just set to the filters menu.
                if (currentMenu == R.menu.menu_discover_genres_save) {

                    final TextView myCustomView = (TextView) ((LayoutInflater) getBaseContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.action_bar_menu_text, null);

                    MenuItem item = menu.findItem(R.id.action_discovery_genres_save);
                    myCustomView.setText(item.getTitle());
                    item.setEnabled(true);
                    MenuItemCompat.setActionView(item, myCustomView);
                    myCustomView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Same save steps as in onPrepareOptionsMenu: store the filters, save
                            // the genre ids, then pop back.
                            ArrayList<FilterFragment.FilterHelper> tempFilter = ((FilterFragment) currentFragment).getFilters();
                            mFilters.put(currentType, tempFilter);

                            // Save the new genres
                            for (int i = 0; i < tempFilter.size(); i++) {
                                if (tempFilter.get(i).filter.getKey().equals("genre")) {
                                    saveFilters(tempFilter.get(i).ids);
                                }
                            }

                            onBackPressed();
                        }
                    });
                }
            }
            return super.onCreateOptionsMenu(menu);
        }
    }

}
