/*
 * Shows a grid of challenge items supplied by a parent GameBarFragment, or an error panel when
 * there are none. The parent passes the list through setData, either before or after the view
 * exists. If the view is already inflated, the grid is built at once. Otherwise onActivityCreated
 * builds it once the activity is ready. Tapping an item asks the parent to show details, passing
 * the item's position as text. A Firebase reference and listener passed in through setFirebase are
 * detached from each other in onDestroy.
 */
package com.calmerix.game;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.firebase.client.Firebase;
import com.firebase.client.ValueEventListener;
import com.calmerix.R;

import java.util.ArrayList;

import pt.fenvenor.views.TPFontableTextView;

public class GameBarChallengesFragment extends Fragment {

    private Activity mActivity;
    private View mRootView;
    private GameBarFragment mainFragment;

    private GridView mGridView;

    private ArrayList<Object> data;

    private GameBarChallengesAdapter adapter;

    private View errorLayout;

    private Firebase refChallenges;
    private ValueEventListener valueEventListener;
    /**
     * Set only by setFirebase, so onDestroy calls removeEventListener only after a reference and
     * listener have both been supplied.
     */
    private boolean shouldRemoveListeners;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_game_bar_challenges, container, false);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        errorLayout = mRootView.findViewById(R.id.fragment_game_bar_challenges_error_container);
        // A null list means setData has not been called yet, so the no-challenges message is
        // shown; a later setData call still builds the grid, because mRootView is set by then.
        if (data != null) {
            initView();
        } else {
            showErrorScreen(0, getString(R.string.game_bar_no_challenges_title), getString(R.string.game_bar_no_challenges_message));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(shouldRemoveListeners) refChallenges.removeEventListener(valueEventListener);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    private void initView() {

        mGridView = (GridView) mRootView.findViewById(R.id.fragment_game_bar_challenges_grid);

        // The adapter receives this fragment and the same list object held in data.
        adapter = new GameBarChallengesAdapter(getActivity(), R.layout.fragment_game_bar_challenges_item, data, this);
        mGridView.setAdapter(adapter);

        // mainFragment must be set through setMainFragment before any tap, because the click
        // handler dereferences it.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                mainFragment.setDetailsVisible(true);
                // The position is the index into data, so tapping the third cell opens "2".
                mainFragment.openFragment(String.valueOf(position));
            }
        });

        // Looked up again here because setData can reach initView after onCreateView but before
        // onActivityCreated has assigned errorLayout.
        errorLayout = mRootView.findViewById(R.id.fragment_game_bar_challenges_error_container);
        // An empty but non-null list still shows the no-challenges message, while a non-empty list
        // hides the panel.
        if (data.size() == 0) {
            showErrorScreen(0, getString(R.string.game_bar_no_challenges_title), getString(R.string.game_bar_no_challenges_message));
        } else {
            hideErrorScreen();
        }
    }

    public void setMainFragment(GameBarFragment gameBarFragment) {
        this.mainFragment = gameBarFragment;
    }

    public void setData(ArrayList<Object> userChallenges) {
        data = userChallenges;
        // Before onCreateView there is no view to fill, so only the list is stored and
        // onActivityCreated builds the grid later.
        if (mRootView != null) {
            initView();
        }
    }

    public void setFirebase(Firebase refChallenges, ValueEventListener valueEventListener) {
        this.refChallenges = refChallenges;
        this.valueEventListener = valueEventListener;

        shouldRemoveListeners = true;
    }

    private void showErrorScreen(int resourceId, String errorTitle, String errorMessage) {

            errorLayout.findViewById(R.id.page_error_layout_image).setVisibility(View.GONE);

            // A null or empty title or message hides its text view rather than showing blank text.
            if (!TextUtils.isEmpty(errorTitle)) {
                errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.VISIBLE);
                ((TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_title)).setText(errorTitle);
            } else {
                errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(errorMessage)) {
                errorLayout.findViewById(R.id.page_error_layout_message).setVisibility(View.VISIBLE);
                ((TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_message)).setText(errorMessage);
            } else {
                errorLayout.findViewById(R.id.page_error_layout_message).setVisibility(View.GONE);
            }

            errorLayout.setVisibility(View.VISIBLE);

            // The fade-in plays every time the panel is shown, lasting 500 ms and slowing toward
            // its end.
            YoYo.with(Techniques.FadeInUp)
                    .duration(500)
                    .interpolate(new DecelerateInterpolator())
                    .playOn(errorLayout);


    }

    private void hideErrorScreen() {
        errorLayout.setVisibility(View.GONE);
    }
}
