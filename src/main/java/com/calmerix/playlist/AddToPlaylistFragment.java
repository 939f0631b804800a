/*
 * Lists the current user's playlists and adds the song named in the activity's intent to the one
 * the user taps. initView builds the list, a loading overlay and an error layout, then requests
 * the playlists. A good answer stamps each playlist with the current time and fills the adapter;
 * an empty one shows an empty-state screen, and a failed one shows the network error screen.
 * addToPlaylist posts the song and closes the activity with RESULT_OK and the playlist name, or
 * with RESULT_CANCELED. onDetach clears mActivity and every request callback checks it, so an
 * answer arriving after detach changes nothing.
 */
package com.calmerix.playlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.PlaylistData;
import com.calmerix.database.Playlists;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddToPlaylistFragment extends Fragment {

    private RelativeLayout mRootView;
    private PlaylistActivity mActivity;
    private ArrayList<Playlists> mPlaylists;
    AddToPlaylistAdapter adapter;

    private RecyclerView lvPlaylists;

    private View mLoadingView;
    private View errorLayout;

    /**
     * Called by the adapter on a row tap. The song id comes from the activity's intent extra
     * "song" (0 when absent) and is sent as a one-element JSON array, so song 42 is sent as [42].
     */
    public void addToPlaylist(final Playlists pl) {
        showLoadingView();
        JSONArray jarray = new JSONArray();
        int song_id = mActivity.getIntent().getIntExtra("song", 0);
        jarray.put(song_id);

        HashMap<String, String> parms = new HashMap<>();
        parms.put("user", CalmerixApplication.getCurrentUser().getUserID());
        parms.put("songs", jarray.toString());
        parms.put("lang", getString(R.string.lang));

        Call<Void> call = mActivity.api.addSongToPlaylist(pl.getId(), parms);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (mActivity != null) {
                    // Any non-2xx status closes the screen as cancelled, the same as a network
                    // failure below.
                    if (!response.isSuccessful()) {
                        mActivity.setResult(Activity.RESULT_CANCELED);
                        mActivity.finish();
                        return;
                    }
                    Intent output = new Intent();
                    output.putExtra("playlist_name", pl.getName());
                    // The caller gets the chosen playlist's name under "playlist_name", the same
                    // key PlaylistActivity uses when a new playlist is created.
                    mActivity.setResult(Activity.RESULT_OK, output);
                    mActivity.finish();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (mActivity != null) {
                    mActivity.setResult(Activity.RESULT_CANCELED);
                    mActivity.finish();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_playlist_add, container, false);
        // mActivity must be set before initView, which uses it for the layout manager, the
        // inflater, the animation and the API.
        mActivity = (PlaylistActivity) getActivity();
        initView(mRootView);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Puts this screen's menu on the activity, which invalidates and rebuilds its options
        // menu.
        mActivity.setActionBarMenuResource(R.menu.menu_playlist_add);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    private void initView(View v) {
        lvPlaylists = (RecyclerView) v.findViewById(R.id.lvPlaylists);
        lvPlaylists.setLayoutManager(new LinearLayoutManager(mActivity));

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both overlays are added to the root after the list. A RelativeLayout draws later
        // children on top, so the spinner and the error layout cover the list when they are
        // visible.
        mLoadingView = inflater.inflate(R.layout.black_loading, mRootView, false);
        mRootView.addView(mLoadingView);

        errorLayout = inflater.inflate(R.layout.page_error_layout, mRootView, false);
        ((ImageView) errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(R.drawable.error_net);
        ((TextView) errorLayout.findViewById(R.id.page_error_layout_title)).setText(getString(R.string.error_internet_title));
        ((TextView) errorLayout.findViewById(R.id.page_error_layout_message)).setText(getString(R.string.error_internet_message));
        // The error layout starts hidden; showErrorScreen fills it in and shows it.
        errorLayout.setVisibility(View.GONE);
        mRootView.addView(errorLayout);


        showLoadingView();

        HashMap<String, String> params = new HashMap<>();
        // mdpi is the size the adapter loads for avatars and covers.
        params.put("image_size", "@mdpi,@hdpi");
        params.put("fields", "images,market,artist,rankings,stats,am_i_following,html5url,in_market,is_invested,links");
        params.put("lang", getString(R.string.lang));

        Call<PlaylistData> call = mActivity.api.getPlaylists(CalmerixApplication.getCurrentUser().getUserID(),params);
        call.enqueue(new Callback<PlaylistData>() {
            @Override
            public void onResponse(Call<PlaylistData> call, Response<PlaylistData> response) {
                if(mActivity != null){
                    // An unsuccessful status and a missing body are both treated as a network
                    // error.
                    if (!response.isSuccessful() || response.body() == null) {
                        hideLoadingView();
                        showErrorScreen(R.drawable.error_net, getString(R.string.error_internet_title), getString(R.string.error_internet_message));
                        return;
                    }
                    mPlaylists = new ArrayList<>();
                    mPlaylists.addAll(response.body().getData());
                    // A single Calendar read gives every playlist the same timestamp.
                    Calendar cal = Calendar.getInstance();
                    for(Playlists pl : mPlaylists) {
                        pl.setLastTimeStamp(cal.getTimeInMillis());
                    }
                    // The list or the empty-state screen is set up before the spinner goes away.
                    setContent();
                    hideLoadingView();
                }
            }

            @Override
            public void onFailure(Call<PlaylistData> call, Throwable t) {
                // On failure the spinner is hidden and the network error screen appears.
                if(mActivity != null) {
                    hideLoadingView();
                    showErrorScreen(R.drawable.error_net, getString(R.string.error_internet_title), getString(R.string.error_internet_message));
                }
            }
        });
    }

    private void setContent(){
        // Guards against a null list. An empty list shows the empty-state screen and sets no
        // adapter.
        if (mPlaylists == null) mPlaylists = new ArrayList<>();
        if (mPlaylists.size() == 0) {
            showErrorScreen(R.drawable.no_content_error_image, getString(R.string.empty_user_me_playlists_title), getString(R.string.empty_user_me_playlists_message));
        } else {
            hideErrorScreen();
            // Each call makes a new adapter over mPlaylists.
            adapter = new AddToPlaylistAdapter(this, mPlaylists);
            lvPlaylists.setAdapter(adapter);
        }
    }

    public void showLoadingView() {
        // Also called by PlaylistActivity while a new playlist is being created. The rotation
        // restarts on every call and repeats without end.
        final ImageView loadingImage = (ImageView) mLoadingView.findViewById(R.id.loading_image);

        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.rotation);
        anim.setRepeatCount(Animation.INFINITE);
        loadingImage.startAnimation(anim);

        mLoadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        // Only hides the overlay; the rotation is not cancelled here.
        mLoadingView.setVisibility(View.GONE);
    }


    private void hideErrorScreen() {
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Reuses the one error layout for both the network and the empty-state messages. An empty or
     * null title or message hides that text view; otherwise the view is shown with the new text.
     */
    private void showErrorScreen(int resourceId, String errorTitle, String errorMessage) {
        ((ImageView) errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(resourceId);
        if (TextUtils.isEmpty(errorTitle)) {
            errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.GONE);
        } else {
            errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.VISIBLE);
            ((TextView) errorLayout.findViewById(R.id.page_error_layout_title)).setText(errorTitle);
        }
        if (TextUtils.isEmpty(errorMessage)) {
            errorLayout.findViewById(R.id.page_error_layout_message).setVisibility(View.GONE);
        } else {
            errorLayout.findViewById(R.id.page_error_layout_message).setVisibility(View.VISIBLE);
            ((TextView) errorLayout.findViewById(R.id.page_error_layout_message)).setText(errorMessage);
        }

        errorLayout.setVisibility(View.VISIBLE);
        // Each call replays a 500 ms fade-in-up on the layout.
        YoYo.with(Techniques.FadeInUp).duration(500).interpolate(new DecelerateInterpolator()).playOn(errorLayout);
    }

}
