/*
 * Shows search results for one term. onCreate takes the term from saved state or the launch
 * intent, makes it the toolbar title and puts a SearchFragment in the container. The fragment
 * reads searchTerm and api from this activity for each request. A later ACTION_SEARCH intent from
 * the toolbar SearchView replaces the term and makes the fragment fetch again. onSaveInstanceState
 * stores the term so it survives recreation.
 */
package com.calmerix.search;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calmerix.R;
import com.calmerix.network.ApiManager;
import com.calmerix.network.api.SearchApi;
import com.calmerix.player.CalmerixPlayerActivity;

public class SearchActivity extends CalmerixPlayerActivity {

    /**
     * Read by SearchFragment whenever it builds a request; a term from a later search intent is
     * stored as typed, without lowercasing.
     */
    public String searchTerm;
    Fragment currentFragment;
    public boolean isDestroyed = false;
    /**
     * Created once in onCreate; every search request the fragment sends goes through this client.
     */
    public SearchApi api;

    public static final String SEARCH_TERM = "searchTerm";
    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    SearchView mSearchView;
    public int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageLayout(R.layout.activity_container);
        ButterKnife.bind(this);
        // Must be set before openFragment, because the fragment's requests use this client.
        api = ApiManager.getInstance(this).retro.create(SearchApi.class);
        // A term saved in the instance state comes first; otherwise the launching intent must
        // carry it under SEARCH_TERM. It is lowercased before it is used as the title and the query.
        searchTerm = savedInstanceState != null && savedInstanceState.getString(SEARCH_TERM) != null
                ? savedInstanceState.getString(SEARCH_TERM)
                : getIntent().getExtras().getString(SEARCH_TERM);
        searchTerm = searchTerm.toLowerCase();
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(searchTerm);
        // Opens the results fragment without adding it to the back stack, so Back has no earlier
        // fragment state to return to.
        openFragment(1, false);
        isDestroyed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SEARCH_TERM, searchTerm);
    }

    @Override
    public int getActivityType() {
        return 7;
    }


    /**
     * Callers must pass 1, the only value mapped to a fragment; any other value leaves fragment
     * null and fragment.getClass() throws a NullPointerException.
     */
    public void openFragment(int fragmentToOpen, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = null;
        switch (fragmentToOpen) {
            case 1:
                fragment = new SearchFragment();
                break;
        }
        currentFragment = fragment;
        mCurrentFragment = fragmentToOpen;
        // The fragment's class name is its tag, so it can be looked up by that name later.
        transaction.replace(R.id.activity_container, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().toString());
        }
        transaction.commit();
    }


    public void setActionBarTitleText(String title) {
        getSupportActionBar().setTitle(title);
    }


    @Override
    public void setActionBarMenuResource(int menu) {
        currentMenu = menu;
        // Invalidating makes the system call onCreateOptionsMenu again to rebuild the menu.
        invalidateOptionsMenu();
    }

    public void resetActionBarTitle() {
        getSupportActionBar().setTitle(searchTerm);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_discovery_search);
        // resetSearch calls clearFocus on this field, so the menu must be created before a search
        // intent is handled.
        mSearchView = (SearchView) searchItem.getActionView();

        // Links the SearchView to this activity's searchable configuration, so submitted queries
        // come back as ACTION_SEARCH intents that reach handleIntent through onNewIntent.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        // Intents with any other action are ignored.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            resetSearch(query);
        }
    }

    /**
     * searchTerm must be updated before the fragment refetches, because the fragment reads it when
     * it builds each request.
     */
    public void resetSearch(String query) {
        this.searchTerm = query;
        resetActionBarTitle();
        mSearchView.clearFocus();
        // If the current fragment is not a SearchFragment, only the title changes.
        if(currentFragment instanceof SearchFragment){
            ((SearchFragment) currentFragment).resetSearch();
        }
    }
}
