/*
 * Fetches discovery songs from the web service and shows them either as a grid with trending,
 * recommended and new tabs, or as a one-column ranking list filtered by country and genre
 * spinners. onAttach stores the host DiscoveryActivity, onCreateView reads the layout type, and
 * onActivityCreated runs initView and then setContent, which starts the first load. Both songs
 * loaders send their request with getDiscoverySongsCallback, which drops stale replies and passes
 * the first Song to setSongsList to build the adapter chain. Playback is handed to the activity,
 * which calls setSelectedSong, notifyBufferStart and notifyBufferEnd back to update the icons on
 * visible rows. mSongs mirrors the list given to the player and grows as the endless adapter loads
 * more pages.
 */
package com.calmerix.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.calmerix.Globals;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.Song;
import com.calmerix.database.SongGenre;
import com.calmerix.database.TopCountry;
import com.calmerix.database.User;
import com.calmerix.invest.InvestActivity;
import com.calmerix.services.AppWebServiceCallback;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.util.TLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.views.TPFontableTextView;

public class DiscoverySongsFragment extends Fragment {
    /**
     * The PAGE_* values equal the SORT_* values. In grid layout currentPage also serves as the
     * request tag checked in getDiscoverySongsCallback.
     */
    public static final int PAGE_TRENDING = 1, PAGE_RECOMMENDED = 2, PAGE_NEW = 3;
    /**
     * Tab clicks compare against this value, so clicking the tab that is already active starts no
     * request.
     */
    public int currentPage = PAGE_TRENDING;

    public static final String EXTRA_IMAGE = "PlayerActivity:image";

    /**
     * Taken from the "layout_type" fragment argument; grid is the default when the key is absent.
     */
    public static final int LAYOUT_TYPE_GRID = 1;
    public static final int LAYOUT_TYPE_LIST = 2;

    public static final int SORT_TRENDING = 1;
    public static final int SORT_RECOMMENDED = 2;
    public static final int SORT_NEW = 3;

    /**
     * The same GridView serves both layouts; the list layout sets it to a single column in
     * initView.
     */
    private GridView mSongsList;
    private View errorLayout;
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * The adapters form a chain: adapter is wrapped by animAdapter, which is wrapped by
     * adapterEndless, and the outermost one is set on the grid. adapter is kept so the playing and
     * buffering song can be pushed to it.
     */
    private AnimationAdapter animAdapter;
    private DiscoverySongsAdapter adapter;
    private DiscoverySongsEndlessAdapter adapterEndless;
    /**
     * Songs in grid order: the first page copied in setSongsList plus each page appended by
     * songsAdapterCallback. It is handed to the player on play, so a row position is also an index
     * into this list.
     */
    private ArrayList<SongData> mSongs;
    /**
     * Remembered so that a list rebuilt by setSongsList can show the pause icon on the song that
     * is playing.
     */
    private SongData currentPlayingSong;

    private DiscoveryFiltersAdapter adapterGenres;
    private DiscoveryFiltersAdapter adapterCountries;

    /**
     * Mapped to the request's type string by getSelectedType; only meaningful in grid layout.
     */
    private int sortType;

    private DiscoveryActivity mActivity;

    private View mRootView;

    private int type;

    /**
     * True after a ranking (list) request and false after a grid request; passed to the endless
     * adapter so later pages use the same kind of query.
     */
    private boolean isTopRanking;

    /**
     * Incremented before each ranking request and sent as its tag; isCurrentTag compares replies
     * against it in list layout.
     */
    private int rankingRequestCount = 0;

    private LinearLayout typePanel;
    private LinearLayout spinnersPanel;
    private TextView tvNew;
    private TextView tvRecommended;
    private TextView tvTrending;

    private Spinner firstSpinner;
    private Spinner secondSpinner;
    /**
     * Both stay null until the user picks a filter from a spinner; null means no genre or country
     * parameter in the ranking request.
     */
    private SongGenre selectedSongGenre;
    private TopCountry selectedTopCountry;
    private RelativeLayout mainPanel;
    private View loadingView;

    /**
     * First stored user, read in setContent; its genres filter the grid requests, and it stays
     * null if reading the store fails.
     */
    private User currentUser;

    /**
     * Written into Globals as the loaded playlist marker whenever this fragment loads its songs
     * into the player.
     */
    private String PLAYLIST_TAG = "";
    /**
     * Returned by toString; set from outside through setTitle.
     */
    private String title = "";

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Only the layout type comes from arguments. Sort and page are reset to trending every time
     * the view is created, so a recreated view always starts on the trending tab.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_discovery_songs, container, false);

        if (getArguments() != null) {
            type = getArguments().getInt("layout_type", LAYOUT_TYPE_GRID);
        }

        sortType = SORT_TRENDING;
        currentPage = PAGE_TRENDING;

        return mRootView;
    }

    /**
     * initView needs mActivity from onAttach and mRootView from onCreateView. setContent must come
     * after initView because the loaders touch loadingView, the spinners and the list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
        setContent();
    }

    private void initView() {
        mSongsList = (GridView)mRootView.findViewById(R.id.fragment_discovery_list);
        mRefreshLayout = (SwipeRefreshLayout)mRootView.findViewById(R.id.fragment_discovery_swipe_refresh);

        typePanel = (LinearLayout)mRootView.findViewById(R.id.fragment_discovery_list_type_panel);
        spinnersPanel = (LinearLayout)mRootView.findViewById(R.id.fragment_discovery_list_spinner_panel);
        firstSpinner = (Spinner) mRootView.findViewById(R.id.fragment_discovery_list_first_spinner);
        secondSpinner = (Spinner)mRootView.findViewById(R.id.fragment_discovery_list_second_spinner);

        mainPanel = (RelativeLayout)mRootView.findViewById(R.id.fragment_discovery_main_panel);

        // The error page is built in code and added hidden to mainPanel. It is shown when a load
        // fails or returns no songs.
        LayoutInflater vi = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        errorLayout = vi.inflate(R.layout.page_error_layout, (ViewGroup) mRootView, false);
        ImageView iv = (ImageView)errorLayout.findViewById(R.id.page_error_layout_image);
        iv.setImageResource(R.drawable.no_content_error_image);
        View tv = errorLayout.findViewById(R.id.page_error_layout_title);
        tv.setVisibility(View.GONE);
        tv = errorLayout.findViewById(R.id.page_error_layout_message);
        ((TPFontableTextView)tv).setText(getString(R.string.no_songs_error));
        errorLayout.setVisibility(View.GONE);
        mainPanel.addView(errorLayout);

        // The loading overlay is added after errorLayout, so it is drawn on top of it. Its image
        // rotates without end, and only its visibility is switched by the loaders and the
        // callback.
        loadingView = vi.inflate(R.layout.transparent_loading, mainPanel, false);
        mainPanel.addView(loadingView);

        ImageView loadingImage = (ImageView) loadingView.findViewById(R.id.loading_image);
        Animation rotation = AnimationUtils.loadAnimation(mActivity, R.anim.rotation);
        rotation.setRepeatCount(Animation.INFINITE);
        loadingImage.startAnimation(rotation);

        mRefreshLayout.setOnRefreshListener(refreshListener);
        mRefreshLayout.setColorSchemeResources(R.color.calmerix_red);

        // Grid layout shows the three tabs and hides the spinners; the else branch below does the
        // reverse for the list layout.
        if(type == LAYOUT_TYPE_GRID) {
            mSongsList.setNumColumns(getResources().getInteger(R.integer.discovery_fragment_nb_grid_columns));

            spinnersPanel.setVisibility(View.GONE);
            typePanel.setVisibility(View.VISIBLE);

            tvNew = (TextView)mRootView.findViewById(R.id.tvNew);
            tvRecommended = (TextView) mRootView.findViewById(R.id.tvRecommended);
            tvTrending = (TextView)mRootView.findViewById(R.id.tvTrending);
            // Each tab click recolours the tabs so only the chosen one is white and sets sortType.
            // It then hides the grid and the error page so only the loading overlay shows until
            // the callback makes the grid visible again, and reloads with currentPage as the tag.
            tvNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(currentPage != PAGE_NEW) {
                        currentPage = PAGE_NEW;
                        tvTrending.setTextColor(getResources().getColor(R.color.calmerix_gray));
                        tvNew.setTextColor(getResources().getColor(R.color.white));
                        tvRecommended.setTextColor(getResources().getColor(R.color.calmerix_gray));
                        sortType = SORT_NEW;
                        mSongsList.setVisibility(View.INVISIBLE);
                        errorLayout.setVisibility(View.INVISIBLE);
                        loadSongs(true);
                    }
                }
            });
            tvRecommended.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(currentPage != PAGE_RECOMMENDED) {
                        currentPage = PAGE_RECOMMENDED;
                        tvTrending.setTextColor(getResources().getColor(R.color.calmerix_gray));
                        tvNew.setTextColor(getResources().getColor(R.color.calmerix_gray));
                        tvRecommended.setTextColor(getResources().getColor(R.color.white));
                        sortType = SORT_RECOMMENDED;
                        mSongsList.setVisibility(View.INVISIBLE);
                        errorLayout.setVisibility(View.INVISIBLE);
                        loadSongs(true);
                    }
                }
            });
            tvTrending.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(currentPage != PAGE_TRENDING) {
                        currentPage = PAGE_TRENDING;
                        tvTrending.setTextColor(getResources().getColor(R.color.white));
                        tvNew.setTextColor(getResources().getColor(R.color.calmerix_gray));
                        tvRecommended.setTextColor(getResources().getColor(R.color.calmerix_gray));
                        sortType = SORT_TRENDING;
                        mSongsList.setVisibility(View.INVISIBLE);
                        errorLayout.setVisibility(View.INVISIBLE);
                        loadSongs(true);
                    }
                }
            });
        } else {
            // List layout uses one column with its own spacing, and the filters come from the
            // spinners.
            mSongsList.setNumColumns(1);
            mSongsList.setVerticalSpacing((int)getResources().getDimension(R.dimen.song_grid_vertical_spacing_list));

            spinnersPanel.setVisibility(View.VISIBLE);
            typePanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a DiscoveryActivity; any other activity throws
        // ClassCastException here.
        mActivity = (DiscoveryActivity)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Callbacks check mActivity against null so that replies arriving after detach change
        // nothing.
        mActivity = null;
    }

    private void setContent() {
        try {
            // Any failure while reading the user is only logged; currentUser then stays null and
            // grid requests carry no genre.
            if(CalmerixApplication.databaseBinder.userSet.size() > 0) {
                currentUser = CalmerixApplication.databaseBinder.userSet.get(0);
            }
        } catch (Exception ex) {
            Log.e("Calmerix Error", "setContent: " + ex.getMessage());
        }

        // List mode first clears the stored genre and country choices. It then fills both spinners
        // with placeholders and requests the ranking with the current filters, which are still
        // null on a fresh fragment.
        if(type == LAYOUT_TYPE_LIST) {
            try {
                if(CalmerixApplication.databaseBinder.genresSet.size() > 0) {
                    CalmerixApplication.databaseBinder.genresSet.removeAll();
                    CalmerixApplication.databaseBinder.genresSet.save();
                }

                if(CalmerixApplication.databaseBinder.topCountrySet.size() > 0) {
                    CalmerixApplication.databaseBinder.topCountrySet.removeAll();
                    CalmerixApplication.databaseBinder.topCountrySet.save();
                }
            }catch (Exception ex) {
                Log.e("Calmerix", "genresSpinnerSelected setContent: " + ex.getMessage());
            }

            loadGenres();
            loadCountries();

            loadSongs(selectedSongGenre, selectedTopCountry, true);
        } else {
            // Grid mode loads the current tab with showLoading false, so loadingView's visibility
            // is left as it is.
            loadSongs();
        }
    }

    /**
     * Builds the grid only when the fragment is attached and the reply has at least one song.
     * Otherwise it removes the adapter and scroll listener and shows the error page.
     */
    private void setSongsList(Song song) {
        if(mActivity != null && song.getData().size() > 0) {
            // Every song in the page is stamped with the same current time.
            Calendar calendar = Calendar.getInstance();

            for(SongData s : song.getData()) {
                s.setLastTimeStamp(calendar.getTimeInMillis());
            }

            // The last argument is true only for the grid layout, and the row layout is chosen by
            // the same test.
            adapter = new DiscoverySongsAdapter(mActivity, type == LAYOUT_TYPE_LIST ? R.layout.song_rectangle_item : R.layout.song_square_item, song.getData(), mCallback, type != LAYOUT_TYPE_LIST);
            animAdapter = new SwingBottomInAnimationAdapter(adapter);
            animAdapter.setAbsListView(mSongsList);

            // The endless adapter gets the current filters, the ranking flag and the sort and type
            // strings, so the pages it fetches match the query that produced this first page.
            adapterEndless = new DiscoverySongsEndlessAdapter(mActivity, animAdapter, selectedSongGenre, selectedTopCountry, songsAdapterCallback, isTopRanking, getSelectedSort(), getSelectedType());

            mSongsList.setAdapter(adapterEndless);
            // With both pause flags false the image loader keeps loading while scrolling; scroll
            // events are still forwarded to gridScrollListener.
            mSongsList.setOnScrollListener(new PauseOnScrollListener(TPImageService.imageLoader, false, false, gridScrollListener));
            // A fresh list replaces any previous mSongs, so pages from an earlier query are
            // dropped together with the old adapter.
            mSongs = new ArrayList<SongData>();

            for(int i = 0; i < song.getData().size(); i++) {
                mSongs.add(song.getData().get(i));
            }

            registerForContextMenu(mSongsList);
            if(song.getData().size() > 0)
                errorLayout.setVisibility(View.GONE);
            else {
                errorLayout.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).duration(500).interpolate(new DecelerateInterpolator()).playOn(errorLayout);
            }

            // Restores the pause icon on the song that was playing before the list was rebuilt.
            if(currentPlayingSong != null) {
                setSelectedSong(currentPlayingSong);
            }
        } else {
            mSongsList.setAdapter(null);
            mSongsList.setOnScrollListener(null);
            errorLayout.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInUp).duration(500).interpolate(new DecelerateInterpolator()).playOn(errorLayout);
        }

        // Runs in both branches, so the pull-to-refresh spinner stops whether or not songs
        // arrived.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Resets the play icon on every visible row, then finds the view tagged with the song's id and
     * gives it the pause icon and a bounce. A null song only resets the icons. The tagged view is
     * cast to ImageView, so the adapter must put the id tag on the play button image itself.
     */
    public void setSelectedSong(SongData song) {
        currentPlayingSong = song;

        if(mSongsList != null) {
            for(int i=0; i<mSongsList.getChildCount(); i++) {
                View listItem = mSongsList.getChildAt(i);

                if(type == LAYOUT_TYPE_LIST) {
                    ImageView ibPlayItem = (ImageView)listItem.findViewById(R.id.song_rectangle_item_play_button);
                    if(ibPlayItem != null)
                        ibPlayItem.setImageResource(R.drawable.botao_cover_play_small);
                }
                else {
                    ImageView ibPlayItem = (ImageView)listItem.findViewById(R.id.song_square_item_play_button);
                    if(ibPlayItem != null)
                        ibPlayItem.setImageResource(R.drawable.botao_cover_play);
                }
            }

            if(song != null) {
                View listItem = mSongsList.findViewWithTag(song.getId());

                if(listItem != null) {
                    if(type == LAYOUT_TYPE_LIST) {
                        ((ImageView)listItem).setImageResource(R.drawable.botao_cover_pause_small);
                        YoYo.with(Techniques.RubberBand).duration(500).playOn(listItem);
                    }
                    else {
                        ((ImageView)listItem).setImageResource(R.drawable.botao_cover_pause);
                        YoYo.with(Techniques.RubberBand).duration(500).playOn(listItem);
                    }
                }
            }

            // The adapter is told as well, because the loop above only touches rows that are
            // currently on screen.
            if(adapter != null) {
                adapter.setCurrentPlayingSong(song);
            }
        }
    }

    /**
     * Hides the loading spinner on every visible row, then shows the one next to the play button
     * tagged with the song's id. The spinner is looked up in that button's parent, so both must
     * sit in the same container. Unlike setSelectedSong, mSongsList is not checked for null here,
     * so this must only be called after initView.
     */
    public void notifyBufferStart(SongData song) {
        for(int i=0; i<mSongsList.getChildCount(); i++) {
            View listItem = mSongsList.getChildAt(i);

            if(type == LAYOUT_TYPE_LIST) {
                ProgressBar pbLoadingItem = (ProgressBar)listItem.findViewById(R.id.song_rectangle_item_play_button_loading);
                if(pbLoadingItem != null)
                    pbLoadingItem.setVisibility(View.GONE);
            }
            else {
                ProgressBar pbLoadingItem = (ProgressBar)listItem.findViewById(R.id.song_square_item_play_button_loading);
                if(pbLoadingItem != null)
                    pbLoadingItem.setVisibility(View.GONE);
            }
        }

        if(song != null) {
            View listItem = mSongsList.findViewWithTag(song.getId());

            if(listItem != null) {
                if(type == LAYOUT_TYPE_LIST) {
                    ProgressBar pbLoadingItem = (ProgressBar)((View)listItem.getParent()).findViewById(R.id.song_rectangle_item_play_button_loading);
                    pbLoadingItem.setVisibility(View.VISIBLE);
                }
                else {
                    ProgressBar pbLoadingItem = (ProgressBar)((View)listItem.getParent()).findViewById(R.id.song_square_item_play_button_loading);
                    pbLoadingItem.setVisibility(View.VISIBLE);
                }
            }
        }

        if(adapter != null) {
            adapter.setCurrentBufferSong(song);
        }
    }

    /**
     * Hides every visible row's loading spinner and clears the buffering song in the adapter, so
     * rows bound later show none either.
     */
    public void notifyBufferEnd() {
        for(int i=0; i<mSongsList.getChildCount(); i++) {
            View listItem = mSongsList.getChildAt(i);

            if(type == LAYOUT_TYPE_LIST) {
                ProgressBar pbLoadingItem = (ProgressBar)listItem.findViewById(R.id.song_rectangle_item_play_button_loading);
                if(pbLoadingItem != null)
                    pbLoadingItem.setVisibility(View.GONE);
            }
            else {
                ProgressBar pbLoadingItem = (ProgressBar)listItem.findViewById(R.id.song_square_item_play_button_loading);
                if(pbLoadingItem != null)
                    pbLoadingItem.setVisibility(View.GONE);
            }
        }

        if(adapter != null) {
            adapter.setCurrentBufferSong(null);
        }
    }

    public void setSongProgress(SongData song, int progressValue) {

    }

    /**
     * Shared by both songs loaders; the request tag is what separates current replies from stale
     * ones.
     */
    private AppWebServiceCallback getDiscoverySongsCallback = new AppWebServiceCallback() {
        @Override
        public <T> void onSucess(Object object, Object tag) {

            // Responses carry the tag current when the request started: the page in grid layout,
            // the request number in list layout. Any other reply is dropped, so an older tab's or
            // filter's results cannot be shown. A null tag is always accepted.
            if(isCurrentTag(tag)) {
                // A current reply hides the loading overlay and the refresh spinner, and makes the
                // list visible again after a tab click or filter change hid it.
                Log.d("Calmerix", "getDiscoverySongsCallback: onSucess: " + object.toString());

                loadingView.setVisibility(View.GONE);
                mRefreshLayout.setRefreshing(false);

                mSongsList.setVisibility(View.VISIBLE);

                // The reply is expected to be an Object[] whose first element is a Song. An empty
                // array shows the error page and keeps the old adapter.
                if (object != null && mActivity != null) {
                    Object[] objs = (Object[]) object;
                    if (objs.length > 0) {
                        errorLayout.setVisibility(View.GONE);
                        setSongsList((Song)objs[0]);
                    }
                    else {
                        errorLayout.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FadeInUp).duration(500).interpolate(new DecelerateInterpolator()).playOn(errorLayout);
                    }
                }
            } else {
                // A stale reply is only logged; the view stays as the newer request left it.
                TLog.d(this, "Não pertence...");
            }
        }

        @Override
        public void onFailure(int error, String message, Object tag) {
            // A current failure hides the list entirely rather than leaving the old results
            // visible, and shows the error page.
            if(isCurrentTag(tag)) {
                Log.e("Calmerix Error", "getDiscoverySongsCallback: " + error);

                loadingView.setVisibility(View.GONE);
                mRefreshLayout.setRefreshing(false);
                mSongsList.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).duration(500).interpolate(new DecelerateInterpolator()).playOn(errorLayout);
            } else {
                TLog.d(this, "não pertence..");
            }
        }

        @Override
        public void onProgress(float percentage, Object tag) {
            return;
        }
    };

    /**
     * Example: in list layout, after two filter changes rankingRequestCount is 2, so a late reply
     * tagged 1 is rejected. In grid layout on the new tab (3), a reply tagged 1 from trending is
     * rejected. A non-null tag must be an Integer or the cast throws.
     */
    private boolean isCurrentTag(Object tag) {
        return tag == null || (type == LAYOUT_TYPE_LIST ? rankingRequestCount : currentPage) == (Integer) tag;
    }

    private AbsListView.OnScrollListener gridScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        // getChildAt(0).getTop() >= 0 requires the first row to be fully at the top, not just
        // partly visible. With no visible rows, refresh stays disabled.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Pull-to-refresh is only enabled while the grid is scrolled to its top.
            if (firstVisibleItem == 0 && visibleItemCount > 0 && view.getChildAt(0).getTop() >= 0) {
                mRefreshLayout.setEnabled(true);
            } else {
                mRefreshLayout.setEnabled(false);
            }
        }
    };

    private IDiscoverySong mCallback = new IDiscoverySong() {

        // Clicking the song that is already current toggles pause and resume. Any other song loads
        // all of mSongs into the player and plays by position, so position must match the song's
        // index in mSongs. The buffering spinner is shown before playback is asked for.
        @Override
        public void playButtonClicked(SongData song, int position) {
            SongData currentSong = mActivity.getCurrrentPlayingSong();

            if(currentSong != null && currentSong.getId() == song.getId()) {
                if(mActivity.isPlayingMusic()) {
                    mActivity.pauseMusic();
                }
                else {
                    mActivity.resumeMusic();
                }
            } else {
                mActivity.loadSongsToService(mSongs);

                Globals.PLAYLIST_LOADED = PLAYLIST_TAG;
                Globals.PLAYLIST_LOADED_ID = PLAYLIST_TAG;

                notifyBufferStart(song);
                mActivity.playSongPosition(position);
            }
        }

        // Opens InvestActivity with the song as the "extra_song_invest" extra and a shared-element
        // transition named "album:cover" from the clicked cover.
        @Override
        public void songCoverClicked(SongData song, int position, ImageView image) {
            if(mActivity != null) {
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity, image, "album:cover");
                Intent intent = new Intent(mActivity, InvestActivity.class);
                intent.putExtra("extra_song_invest", song);

                ActivityCompat.startActivity(mActivity, intent, options.toBundle());
            }
        }

        // Uses mActivity without a null check, so it assumes the fragment is attached when a row's
        // queue action fires.
        @Override
        public void addSongToQueue(SongData song) {
            mActivity.addSongToService(song);
            Toast.makeText(mActivity, getString(R.string.song_added_to_queue), Toast.LENGTH_SHORT).show();
        }
    };

    private DiscoverySongsEndlessAdapter.IDiscoverySongAdapter songsAdapterCallback = new DiscoverySongsEndlessAdapter.IDiscoverySongAdapter() {
        // Each page the endless adapter fetches is appended both to mSongs and to the player's
        // list, so positions keep lining up with grid rows.
        @Override
        public void addSongs(List<SongData> list) {
            if(mActivity != null) {
                mSongs.addAll(list);
                mActivity.addSongsToService(list);
            }
        }
    };

    /**
     * List layout always gives "ranking". The grid maps sortType to "hot", "recommended" or "new",
     * and any other value gives an empty string.
     */
    public String getSelectedType() {
        if(type == LAYOUT_TYPE_LIST)
            return "ranking";
        else
            switch (sortType) {
                case SORT_TRENDING:
                    return "hot";
                case SORT_RECOMMENDED:
                    return "recommended";
                case SORT_NEW:
                    return "new";
                default:
                    break;
            }

        return "";
    }

    /**
     * Only "new" sorts by "mostrecent"; every other type, including "ranking", gives "popularity".
     * For example, the recommended tab gives "popularity".
     */
    public String getSelectedSort() {
        return getSelectedType().equals("new") ? "mostrecent" : "popularity";
    }

    /**
     * Requests the first page of 10 weekly-ranked songs with id 5. When the genre is null or has
     * the id "all", or the country is null, that filter is sent as a pair with both key and value
     * empty. Later pages are left to the endless adapter.
     */
    private void loadSongs(SongGenre songGenre, TopCountry topCountry, boolean showLoading) {

        isTopRanking = true;

        if(showLoading) {
            loadingView.setVisibility(View.VISIBLE);
        }

        // A new request number is passed as the request tag so the callback can discard replies
        // for filters that are no longer selected.
        AppWebServiceRequester.startRequest(mActivity, 5, 0, getDiscoverySongsCallback, ++rankingRequestCount,
                new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
                new Pair<String, String>("sort", "ranking"),
                new Pair<String, String>("timeframe", "week"),
                new Pair<String, String>("fields", "links,images,market,artist,rankings,stats,am_i_following,level,game_status,html5url,in_market,is_invested"),
                new Pair<String, String>("image_size", "@ldpi,@mdpi,@hdpi,@xhdpi,@xxhdpi,@xxxhdpi"), new Pair<String, String>("lang", getString(R.string.lang)),
                new Pair<String, String>((songGenre == null || songGenre.getSongId().equalsIgnoreCase("all")) ? "" : "genre", (songGenre == null || songGenre.getSongId().equalsIgnoreCase("all")) ? "" : songGenre.getSongId()),
                new Pair<String, String>((topCountry == null)? "" : "country", (topCountry == null)? "" : topCountry.getTopCountryId()),
                new Pair<String, String>("per_page", String.valueOf(10)), new Pair<String, String>("page", String.valueOf(1)));
    }

    /**
     * Grid request tagged with currentPage. Trending sends type "hot", sort popularity and
     * timeframe week. New sends "mostrecent" and alltime, and recommended sends popularity and
     * alltime. The user's stored genres are added as the genre filter when present.
     */
    private void loadSongs(boolean showLoading) {
        if(showLoading) {
            loadingView.setVisibility(View.VISIBLE);
        }

        isTopRanking = false;

        AppWebServiceRequester.startRequest(mActivity, 5, 0, getDiscoverySongsCallback, currentPage,
                new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
                new Pair<String, String>("sort", getSelectedType().equals("new") ? "mostrecent" : "popularity"),
                new Pair<String, String>("type", getSelectedType()),
                new Pair<String, String>("timeframe", getSelectedType().equals("hot") ? "week" : "alltime"),
                new Pair<String, String>("fields", "links,images,market,artist,rankings,stats,am_i_following,level,game_status,html5url,in_market,is_invested"),
                new Pair<String, String>("image_size", "@ldpi,@mdpi,@hdpi,@xhdpi,@xxhdpi,@xxxhdpi"), new Pair<String, String>("lang", getString(R.string.lang)),
                new Pair<String, String>((currentUser == null || TextUtils.isEmpty(currentUser.getGenres())) ? "" : "genre", (currentUser == null || TextUtils.isEmpty(currentUser.getGenres()))? "" : currentUser.getGenres()),
                new Pair<String, String>("per_page", String.valueOf(10)), new Pair<String, String>("page", String.valueOf(1)));
    }

    /**
     * Used for the first grid load and for pull-to-refresh, neither of which turns on the loading
     * overlay.
     */
    private void loadSongs() {
        loadSongs(false);
    }

    /**
     * Genre and country replies are sent with a null tag and bypass isCurrentTag. A failure is
     * only logged, so the spinner keeps its placeholder entry.
     */
    private AppWebServiceCallback loadGenresCallback = new AppWebServiceCallback() {
        @Override
        public <T> void onSucess(Object object, Object tag) {
            Log.d("Calmerix", "loadGenresCallback: " + object.toString());

            if (mActivity != null) {
                setGenresList((Object[])object);
            }
        }

        @Override
        public void onFailure(int error, String message, Object tag) {
            Log.e("Calmerix Error", "loadGenresCallback onFailure: " + error);
        }

        @Override
        public void onProgress(float percentage, Object tag) {
            return;
        }
    };

    /**
     * Expects an Object[] of TopCountry; it logs under the genres name but fills the country
     * spinner.
     */
    private AppWebServiceCallback loadCountriesCallback = new AppWebServiceCallback() {
        @Override
        public <T> void onSucess(Object object, Object tag) {
            Log.d("Calmerix", "loadGenresCallback: " + object.toString());

            if (mActivity != null) {
                setCountriesList((Object[])object);
            }
        }

        @Override
        public void onFailure(int error, String message, Object tag) {
            Log.e("Calmerix Error", "loadGenresCallback onFailure: " + error);
        }

        @Override
        public void onProgress(float percentage, Object tag) {
            return;
        }
    };

    /**
     * A single "all" placeholder keeps the spinner non-empty until the server's genres arrive
     * through loadGenresCallback.
     */
    private void loadGenres() {
        SongGenre genericGenre = new SongGenre("all", "-");
        ArrayList<Object> adapterData = new ArrayList<Object>(Arrays.asList(genericGenre));

        adapterGenres = new DiscoveryFiltersAdapter(mActivity, R.layout.discovery_filter_item_row, adapterData);
        secondSpinner.setAdapter(adapterGenres);


        // Request id 31 with a null tag, so its reply is never filtered as stale.
        AppWebServiceRequester.startRequest(mActivity, 31, 1, loadGenresCallback, null,
                new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
                new Pair<String, String>("lang", getString(R.string.lang)));
    }

    /**
     * The country placeholder goes into a local adapter; adapterCountries is only set once the
     * server list arrives in setCountriesList.
     */
    private void loadCountries() {
        TopCountry genericCountry = new TopCountry("all", "-");
        ArrayList<Object> adapterData = new ArrayList<Object>(Arrays.asList(genericCountry));

        DiscoveryFiltersAdapter adapter = new DiscoveryFiltersAdapter(mActivity, R.layout.discovery_filter_item_row, adapterData);
        firstSpinner.setAdapter(adapter);

        AppWebServiceRequester.startRequest(mActivity, 32, 1, loadCountriesCallback, null,
                new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
                new Pair<String, String>("lang", getString(R.string.lang)));
    }

    /**
     * Rebuilds the genre spinner with the "all" entry first, now labelled with the all-genres
     * string, followed by the server's genres. Index 0 is always "all".
     */
    private void setGenresList(Object[] genres) {
        adapterGenres.clear();

        SongGenre genericGenre = new SongGenre("all", getString(R.string.all_genres));
        ArrayList<Object> adapterData = new ArrayList<Object>(Arrays.asList(genericGenre));

        adapterGenres = new DiscoveryFiltersAdapter(mActivity, R.layout.discovery_filter_item_row, adapterData);
        secondSpinner.setAdapter(adapterGenres);


        adapterGenres.addAll(new ArrayList<Object>(Arrays.asList(genres)));
        adapterGenres.notifyDataSetChanged();

        // The listener is attached only after the data is in, and the first selection callback
        // this can trigger lands on "all", which the listener's guard ignores.
        secondSpinner.setOnItemSelectedListener(genresSpinnerSelected);
    }

    /**
     * Unlike genres, no "all" entry is added; the server's list is shown as it is and kept in
     * adapterCountries for setSelectedCountry.
     */
    private void setCountriesList(Object[] countries) {
        ArrayList<Object> adapterData = new ArrayList<Object>(Arrays.asList(countries));

        adapterCountries = new DiscoveryFiltersAdapter(mActivity, R.layout.discovery_filter_item_row, adapterData);
        firstSpinner.setAdapter(adapterCountries);

        firstSpinner.setOnItemSelectedListener(countrySpinnerSelected);
    }

    private AdapterView.OnItemSelectedListener genresSpinnerSelected = new AdapterView.OnItemSelectedListener() {
        // Ignores picking "all" while no genre was ever chosen, which covers the spinner's first
        // selection callback. After that, any pick, "all" included, replaces the stored genre,
        // becomes selectedSongGenre and reloads the ranking with a new request number. Choosing
        // "all" drops the genre filter in loadSongs.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
            DiscoveryFiltersAdapter filtersAdapter = (DiscoveryFiltersAdapter)parent.getAdapter();
            SongGenre selectedGenre = (SongGenre)filtersAdapter.getItem(position);

            if(!(selectedSongGenre == null && selectedGenre.getSongId().equalsIgnoreCase("all"))) {
                // Hidden only for the load made here; the list already shown stays.
                mSongsList.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                try {
                    CalmerixApplication.databaseBinder.genresSet.removeAll();
                    CalmerixApplication.databaseBinder.genresSet.save();

                    // The stored set is emptied before the new genre is added, so at most one
                    // genre is kept. A store failure is logged, and the reload still goes ahead.
                    CalmerixApplication.databaseBinder.genresSet.add(selectedGenre);
                    CalmerixApplication.databaseBinder.genresSet.save();
                }catch (Exception ex) {
                    Log.e("Calmerix", "genresSpinnerSelected onItemSelected: " + selectedGenre.getTitle() + " : " + ex.getMessage());
                }

                selectedSongGenre = selectedGenre;

                loadSongs(selectedGenre, selectedTopCountry, true);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            return;
        }
    };

    /**
     * Same flow as the genre listener: the first selection is skipped only while no country was
     * chosen and the pick's id is "all", and each real pick replaces the stored country and
     * reloads with the current genre.
     */
    private AdapterView.OnItemSelectedListener countrySpinnerSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
            DiscoveryFiltersAdapter filtersAdapter = (DiscoveryFiltersAdapter)parent.getAdapter();
            TopCountry selectedCountry = (TopCountry)filtersAdapter.getItem(position);

            if(!(selectedTopCountry == null && selectedCountry.getTopCountryId().equalsIgnoreCase("all"))) {
                // Hidden only for the load made here; the list already shown stays.
                mSongsList.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                try {
                    CalmerixApplication.databaseBinder.topCountrySet.removeAll();
                    CalmerixApplication.databaseBinder.topCountrySet.save();

                    CalmerixApplication.databaseBinder.topCountrySet.add(selectedCountry);
                    CalmerixApplication.databaseBinder.topCountrySet.save();
                }catch (Exception ex) {
                    Log.e("Calmerix", "genresSpinnerSelected onItemSelected: " + selectedCountry.getTitle() + " : " + ex.getMessage());
                }

                selectedTopCountry = selectedCountry;
                loadSongs(selectedSongGenre, selectedCountry, true);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            return;
        }
    };

    /**
     * Acts only once server genres are loaded, meaning more than the single placeholder is
     * present. Matching is case-insensitive and uses the animated setSelection, which fires
     * genresSpinnerSelected and so reloads the list. If several entries match, the last one stays
     * selected.
     */
    public void setSelectedSongGenre(String songGenreId) {
        if(adapterGenres != null && adapterGenres.getCount() > 1) {
            SongGenre selectedSongGenre = new SongGenre();
            selectedSongGenre.setSongId(songGenreId);

            for(int i=0; i<adapterGenres.getCount(); i++) {
                SongGenre s = (SongGenre) adapterGenres.getItem(i);

                if(s.getSongId().equalsIgnoreCase(songGenreId))
                    secondSpinner.setSelection(i, true);
            }
        }
    }

    /**
     * Same as setSelectedSongGenre but for countries; it requires at least two countries in
     * adapterCountries and does nothing before setCountriesList has run.
     */
    public void setSelectedCountry(String countryId) {
        if(adapterCountries != null && adapterCountries.getCount() > 1) {
            TopCountry selectedTopCountry = new TopCountry();
            selectedTopCountry.setTopCountryId(countryId);

            for(int i=0; i<adapterCountries.getCount(); i++) {
                TopCountry s = (TopCountry) adapterCountries.getItem(i);

                if(s.getTopCountryId().equalsIgnoreCase(countryId))
                    firstSpinner.setSelection(i, true);
            }
        }
    }

    /**
     * Pull-to-refresh reloads without the overlay: list mode with the current filters and a new
     * request number, grid mode for the current tab.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if(type == LAYOUT_TYPE_LIST) {
                loadSongs(selectedSongGenre, selectedTopCountry, false);
            } else {
                loadSongs();
            }
        }
    };

    /**
     * Returns the title given through setTitle, or an empty string if it was never set.
     */
    @Override
    public String toString() {
        return title;
    }
}
