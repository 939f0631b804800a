/*
 * Shows two artist lists for the profile's user: a horizontal row built from the user's circle
 * pledges and a vertical, paged list of followed artists. onCreateView inflates and binds the
 * layout, shows the loading panel, sets up both RecyclerViews and then starts both network
 * requests together. Each Retrofit callback hides the loading panel when it ends, whether it
 * succeeds or fails. Paging of the followed list is driven by the scroll listener, whose current
 * page decides whether a response replaces or extends mFollowingItems. Both requests use the host
 * ProfileActivity's api and current user.
 */
package com.calmerix.profile;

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

import com.calmerix.R;
import com.calmerix.adapters.HorizontalArtistAdapter;
import com.calmerix.database.Artist;
import com.calmerix.database.circles.Pledge;
import com.calmerix.endlessutils.EndlessRecyclerOnScrollListener;
import com.calmerix.main.GenericArtistAdapter;
import com.calmerix.network.api.models.DataListEntity;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileArtistsFragment extends Fragment{

    /**
     * Page number of the first followed-artists request; also compared with the scroll listener's
     * page to tell a fresh load from a later page.
     */
    public static final int INITIAL_PAGE = 1;
    /**
     * Its getCurrentPage is read inside the followed-artists callback, so it must exist before any
     * response arrives; initRecyclerViews creates it before the fetches start.
     */
    public EndlessRecyclerOnScrollListener mRecyclerOnScrollListener;
    HorizontalArtistAdapter adapterSubscription;
    /**
     * Followed artists gathered across all loaded pages; it may hold null entries while a next
     * page is loading.
     */
    ArrayList<Artist> mFollowingItems;
    ProfileActivity mActivity;

    View mRootView;

    @Bind(R.id.rvSubscriptions)
    RecyclerView rvSubscriptions;

    @Bind(R.id.rvFollowing)
    RecyclerView rvFollowing;

    @Bind(R.id.llLoading)
    LinearLayout llLoading;

    @Bind(R.id.llContent)
    LinearLayout llContent;

    @Bind(R.id.llSubscriptionsContainer)
    LinearLayout llSubscriptionsContainer;

    @Bind(R.id.llFollowContainer)
    LinearLayout llFollowContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_profile_artists, container, false);
        // The cast ties this fragment to ProfileActivity; mActivity must be set before the fetches
        // below, which read its api and current user.
        mActivity = (ProfileActivity) getActivity();
        // Binding has to come before showLoadingView and initRecyclerViews, which both use the
        // bound views.
        ButterKnife.bind(this, mRootView);

        showLoadingView();
        initRecyclerViews();

        // The two requests run at once and each hides the loading panel on completion, so content
        // can appear while the other list is still loading.
        fetchSubscriptions();
        fetchFollowingArtists(INITIAL_PAGE);

        return mRootView;
    }

    public void initRecyclerViews() {
        // ======================================== SUBSCRIPTION RECYCLER VIEW ========================================
        final LinearLayoutManager subscriptionsLayoutManager = new LinearLayoutManager(getActivity());
        subscriptionsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvSubscriptions.setLayoutManager(subscriptionsLayoutManager);

        // Nested scrolling is off so the row's scrolling is not passed on to an enclosing
        // scrolling parent.
        rvSubscriptions.setNestedScrollingEnabled(false);

        // ======================================== FOLLOWING RECYCLER VIEW ========================================
        final LinearLayoutManager artistsLayoutManager = new LinearLayoutManager(getActivity());
        artistsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvFollowing.setLayoutManager(artistsLayoutManager);

        // The listener hands onLoadMore the next page number; the adapter shows its loading row
        // first, then the request for that page runs.
        mRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(artistsLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                GenericArtistAdapter adapter = (GenericArtistAdapter) rvFollowing.getAdapter();

                adapter.addLoadingView();
                fetchFollowingArtists(current_page);
            }
        };

        rvFollowing.addOnScrollListener(mRecyclerOnScrollListener);
    }

    public void fetchSubscriptions() {
        HashMap<String, String> params = new HashMap<>();
        params.put("fields", "genre,images,number_of_songs,circle,created_at");
        params.put("image_size", "@hdpi,@mdpi");

        // Subscriptions are requested by the user's slug, whereas followed artists use the user
        // id.
        mActivity.api.getMyCircles(mActivity.getCurrentUser().getSlug(), params).enqueue(new Callback<DataListEntity<Pledge>>() {
            @Override
            public void onResponse(Call<DataListEntity<Pledge>> call, Response<DataListEntity<Pledge>> response) {
                // A response without a body ends the load with the panel hidden and the
                // subscriptions row left unset.
                if (response.body() == null) {
                    hideLoadingView();
                    return;
                }
                ArrayList<Artist> mItems = new ArrayList<>();

                // Each pledge contributes its artist info in pledge order, so three pledges give a
                // three-artist row.
                for (int i = 0; i < response.body().getData().size(); i++) {
                    mItems.add(response.body().getData().get(i).getArtist_info());
                }

                // An empty result hides the whole subscriptions section instead of showing an
                // empty row.
                if (mItems.size() == 0) {
                    llSubscriptionsContainer.setVisibility(View.GONE);
                } else {
                    adapterSubscription = new HorizontalArtistAdapter(mActivity, mItems);
                    rvSubscriptions.setAdapter(adapterSubscription);
                }

                hideLoadingView();
            }

            @Override
            public void onFailure(Call<DataListEntity<Pledge>> call, Throwable t) {
                hideLoadingView();
            }
        });
    }

    public void fetchFollowingArtists(int page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("fields", "genre,images,number_of_songs,circle,created_at");
        params.put("image_size", "@hdpi,@mdpi");
        // The page goes out as a decimal string, and per_page fixes each page at 10 artists.
        params.put("page", page + "");
        params.put("per_page", 10 + "");

        mActivity.api.getMyArtists(mActivity.getCurrentUser().getUserID(), params).enqueue(new Callback<DataListEntity<Artist>>() {
            @Override
            public void onResponse(Call<DataListEntity<Artist>> call, Response<DataListEntity<Artist>> response) {
                if (response.body() == null) {
                    hideLoadingView();
                    return;
                }
                // The listener's page, not the page argument, picks the branch: page 1 starts a
                // new list and drops earlier items, and any later page appends. Example: with 10
                // artists plus one null placeholder on page 2, the null is removed and up to 10
                // more are added, giving at most 20.
                if (mRecyclerOnScrollListener.getCurrentPage() == INITIAL_PAGE)
                    mFollowingItems = new ArrayList<>();
                else {
                    // drop the loading placeholders before appending the next page
                    while (mFollowingItems.contains(null)) {
                        // remove(null) drops a single null per call, so the loop repeats until
                        // none is left.
                        mFollowingItems.remove(null);
                    }
                }

                mFollowingItems.addAll(response.body().getData());

                // The section hides only when the accumulated list is empty, so an empty later
                // page leaves earlier artists on screen.
                if (mFollowingItems.size() == 0) {
                    llFollowContainer.setVisibility(View.GONE);
                    hideLoadingView();
                } else {
                    // Later pages reuse the existing adapter with the whole accumulated list;
                    // hiding the panel is only needed when the adapter is first created.
                    if (rvFollowing.getAdapter() != null) {

                        GenericArtistAdapter adapter = (GenericArtistAdapter) rvFollowing.getAdapter();
                        adapter.notifyDataChanged(mFollowingItems);

                    } else {
                        GenericArtistAdapter adapter = new GenericArtistAdapter(ProfileArtistsFragment.this, mFollowingItems);
                        rvFollowing.setAdapter(adapter);

                        hideLoadingView();
                    }
                }
            }

            @Override
            public void onFailure(Call<DataListEntity<Artist>> call, Throwable t) {
                hideLoadingView();
            }
        });
    }

    /**
     * INVISIBLE keeps each panel's space in the layout, so swapping them does not shift the
     * content.
     */
    public void showLoadingView() {
        llContent.setVisibility(View.INVISIBLE);
        llLoading.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        llLoading.setVisibility(View.INVISIBLE);
        llContent.setVisibility(View.VISIBLE);
    }
}
