/*
 * Shows an artist's feed as one of two post lists, creator posts and fan posts, fetched ten at a
 * time through the host ArtistActivity's api. When the view is created, the first page of both
 * lists is requested at once. Each response appends its posts to the matching stored list. Only
 * when that kind is the selected one does it rebuild mCurrentPosts as a sticky header followed by
 * the selected list. A null entry in mCurrentPosts is a loading row: it is added before a fetch
 * and removed when any response or failure arrives. swapPosts switches the shown list from stored
 * data without a new request.
 */
package com.calmerix.artist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tonicartos.superslim.LayoutManager;
import com.calmerix.R;
import com.calmerix.circles.CircleAdapter;
import com.calmerix.database.circles.ArtistCircleSticky;
import com.calmerix.database.circles.CirclePost;
import com.calmerix.database.circles.EmptyCircle;
import com.calmerix.endlessutils.EndlessRecyclerOnScrollListener;
import com.calmerix.network.api.models.DataListEntity;
import com.calmerix.util.TLog;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArtistFeedFragment extends Fragment {

    private ArtistActivity mActivity;
    public View mRootView;
    RecyclerView lv;

    /**
     * The list handed to the adapter: header, then the selected kind's posts, plus null loading
     * rows while fetching.
     */
    ArrayList<CircleAdapter.PostAdapterItem> mCurrentPosts;
    /**
     * Created on the first response of either kind, so both stored lists stay null until then.
     */
    ArrayList<CircleAdapter.PostAdapterItem> mCreatorPosts;
    ArrayList<CircleAdapter.PostAdapterItem> mFanPosts;

    EndlessRecyclerOnScrollListener mRecyclerOnScrollListener;
    public static final int CIRCLE_POSTS_CREATOR = 0;
    public static final int CIRCLE_POSTS_FAN = 1;

    public int selectedPosts = CIRCLE_POSTS_CREATOR;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_generic_recyclerview, container, false);

        mActivity = (ArtistActivity) getActivity();

        lv = (RecyclerView) mRootView.findViewById(R.id.lv);

        mCurrentPosts = new ArrayList<>();
        // The null shows a loading row until the first response clears it.
        mCurrentPosts.add(null);

        lv.setAdapter(new CircleAdapter(this, mCurrentPosts));

        // setLayoutManager installs the layout manager on lv and also returns it to the scroll
        // listener, so lv must be assigned first.
        mRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(setLayoutManager()) {
            @Override
            public void onLoadMore(int current_page) {
                // Appends a null loading row before the request is sent.
                addLoadingView();
                TLog.d(mActivity, "Feching: " + current_page + " from: " + selectedPosts);
                // Later pages are fetched for whichever list is selected when the scroll reaches
                // the end: the page after those already stored for it, at 10 posts a page.
                fetchData(((selectedPosts == CIRCLE_POSTS_CREATOR ? mCreatorPosts : mFanPosts).size() + 9) / 10 + 1, selectedPosts);
            }

        };

        lv.addOnScrollListener(mRecyclerOnScrollListener);
        // The first pages are loading behind the initial loading row: no later page is asked
        // for before they arrive.
        mRecyclerOnScrollListener.setLoadingView(true);


        // fecth both data sets at the start so its ready!
        fetchData(1, CIRCLE_POSTS_CREATOR);
        // Both requests run at once and may return in either order; setContent shows only the one
        // matching selectedPosts.
        fetchData(1, CIRCLE_POSTS_FAN);

        return mRootView;
    }

    /**
     * Makes a new LayoutManager on every call, sets it on lv and returns it.
     */
    public LayoutManager setLayoutManager() {
        LayoutManager mLayoutManager = new LayoutManager(mActivity);
        lv.setLayoutManager(mLayoutManager);
        return mLayoutManager;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // fetchData and onLoadMore read mActivity, so they need the fragment attached.
        mActivity = null;
    }

    /**
     * creator picks both the endpoint name and the stored list the results go into. Pages hold 10
     * posts, matching the page arithmetic in onLoadMore: with 20 stored posts, (20 + 9) / 10 + 1 =
     * 3.
     */
    public void fetchData(int current_page, final int creator) {

      String urlHelper = "";
      if (creator ==CIRCLE_POSTS_CREATOR){
          urlHelper = "circleown";
      } else {
          urlHelper = "circlefan";
      }


        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("per_page", String.valueOf(10));
        mParams.put("page", current_page + "");
        mParams.put("fields", "images");
        mParams.put("image_size", "@mdpi,@hdpi");

        // The request is keyed by the artist's slug.
        mActivity.api.getPosts(mActivity.mArtist.getSlug(),urlHelper, mParams)
                .enqueue(new Callback<DataListEntity<CirclePost>>() {
                    @Override
                    public void onResponse(Call<DataListEntity<CirclePost>> call, Response<DataListEntity<CirclePost>> response) {
                        // A response that arrives after the fragment has left its activity is
                        // dropped.
                        if (isAdded()) {
                            // Every null is removed, since each pending fetch may have added its
                            // own loading row.
                            while (mCurrentPosts.contains(null)) {
                                mCurrentPosts.remove(null);
                            }
                            if (mCreatorPosts==null) mCreatorPosts= new ArrayList<>();
                            if (mFanPosts==null) mFanPosts= new ArrayList<>();
                            // A null body adds nothing but still reaches setContent, which shows
                            // an EmptyCircle if the list is empty.
                            for (int i = 0; response.body() != null && i < response.body().getData().size(); i++){
                                if (creator == CIRCLE_POSTS_CREATOR){
                                    mCreatorPosts.add(response.body().getData().get(i));
                                }
                                else {
                                    mFanPosts.add(response.body().getData().get(i));
                                }
                            }

                            setContent(creator);
                            // Lets the scroll listener request the next page again.
                            mRecyclerOnScrollListener.setLoadingView(false);

                        }
                    }

                    @Override
                    public void onFailure(Call<DataListEntity<CirclePost>> call, Throwable t) {
                        // On failure the stored lists are unchanged; only the loading rows are
                        // removed.
                        if (isAdded()) {
                            while (mCurrentPosts.contains(null)) {
                                mCurrentPosts.remove(null);
                            }
                            ((CircleAdapter) lv.getAdapter()).setItems(mCurrentPosts);
                        }
                        // Runs even when detached, so the loading flag is always cleared after a
                        // failure.
                        mRecyclerOnScrollListener.setLoadingView(false);
                    }
                });
    }

    public void setContent(int creator) {
        // this prevents changing from fan to creator and having it set the wrong positions!
        if(creator == selectedPosts) {
            // Rebuilds mCurrentPosts from scratch: one ArtistCircleSticky header, then the
            // selected stored list.
            if (mCurrentPosts == null) {
                mCurrentPosts = new ArrayList<>();
            }
            if (mCurrentPosts.size() > 0) {
                mCurrentPosts.clear();
            }
            mCurrentPosts.add(new ArtistCircleSticky());
            if(selectedPosts ==CIRCLE_POSTS_CREATOR){
              // The EmptyCircle is added to the stored list itself, so it stays there for later
              // rebuilds and swaps.
              if (mCreatorPosts.size()==0) mCreatorPosts.add(new EmptyCircle());
              mCurrentPosts.addAll(mCreatorPosts);
            }
            else{
                if (mFanPosts.size()==0) mFanPosts.add(new EmptyCircle());
                mCurrentPosts.addAll(mFanPosts);
            }
           // setItems is given the same list object each time; the adapter is only created here if
           // lv has none.
           if (lv.getAdapter() != null)
                ((CircleAdapter) lv.getAdapter()).setItems(mCurrentPosts);
            else
                lv.setAdapter(new CircleAdapter(this, mCurrentPosts));
        }
    }

    /**
     * Shows the other list at once from stored data. reset restarts the scroll tracking for the
     * new list.
     */
    public void swapPosts(int posts) {
        selectedPosts = posts;
        // Unlike setContent, this rebuild does not check which kind a response was for.
        mCurrentPosts.clear();
        mCurrentPosts.add(new ArtistCircleSticky());
        if(posts == CIRCLE_POSTS_CREATOR){
            if (mCreatorPosts.size()==0) mCreatorPosts.add(new EmptyCircle());
            mCurrentPosts.addAll(mCreatorPosts);
        }
        else{
            if (mFanPosts.size()==0) mFanPosts.add(new EmptyCircle());
            mCurrentPosts.addAll(mFanPosts);
        }
        ((CircleAdapter) lv.getAdapter()).setItems(mCurrentPosts);
        // Without this reset, the scroll state left over from the previous list would decide when
        // the new list loads more.
        mRecyclerOnScrollListener.reset();
    }

    /**
     * A null item is the loading row the adapter shows at the end of the list.
     */
    public void addLoadingView(){
        mCurrentPosts.add(null);
        ((CircleAdapter) lv.getAdapter()).setItems(mCurrentPosts);
    }
}
