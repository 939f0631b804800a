/*
 * Shows a list of challenge maps as rows with a title, square picture and progress bar, then keeps
 * each row's progress live from a Firebase location. getView reads progress_percentage, badge and
 * images.square from the map at the position, animates the bar from its current value, and marks
 * rows at 100 or above as completed. Every call also opens a reference under the current user's
 * challenges at the row position, attaches a listener and passes both to the fragment through
 * setFirebase. The listener stored in the row's ViewHelper lets a recycled row ignore updates from
 * listeners attached for an earlier binding.
 */
package com.calmerix.game;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.User;
import com.calmerix.tools.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.utils.TPAnimationUtils;
import pt.fenvenor.views.TPFontableTextView;

public class GameBarChallengesAdapter extends ArrayAdapter<Object> {
    private Activity mContext;
    private int mResource;
    /**
     * The same list handed to the superclass; getCount and getItem read it directly.
     */
    private List<Object> mLista;
    private final GameBarChallengesFragment fragment;

    public GameBarChallengesAdapter(Activity context, int layoutResourceId, List<Object> objects, GameBarChallengesFragment fragment) {
        super(context, layoutResourceId, objects);
        mContext = context;
        mResource = layoutResourceId;
        mLista = objects;

        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return mLista.size();
    }

    @Override
    public Object getItem(int index) {
        return mLista.get(index);
    }

    private class ViewHelper {

        public ProgressBar progress;
        public TPFontableTextView title;
        public ImageView pic;
        public ImageView completed;
        /**
         * The listener most recently attached for this row; the listener callback compares itself
         * against it.
         */
        public ValueEventListener listener;

    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final View view;

        // Each item must be a Map; any other type throws ClassCastException here.
        Map<String, Object> obj = (Map<String, Object>) mLista.get(position);

        // Only a new row inflates the layout and looks up its children; a recycled convertView
        // already carries its ViewHelper as tag.
        if (convertView == null) {
            ViewHelper helper = new ViewHelper();
            view = mContext.getLayoutInflater().inflate(R.layout.fragment_game_bar_challenges_item, parent, false);

            helper.progress = (ProgressBar) view.findViewById(R.id.fragment_game_bar_challenge_progress);
            helper.title = (TPFontableTextView) view.findViewById(R.id.fragment_game_bar_challenge_title);
            helper.pic = (ImageView) view.findViewById(R.id.fragment_game_bar_challenge_pic);
            helper.completed = (ImageView) view.findViewById(R.id.fragment_game_bar_challenge_completed);

            view.setTag(helper);

        } else {
            view = convertView;
        }

        final ViewHelper helper = (ViewHelper) view.getTag();

        // The value may be any object whose text is an integer, such as 42 or "42"; text like
        // "42.0" makes parseInt throw NumberFormatException.
        int percentage = Integer.parseInt(obj.get("progress_percentage").toString());
        // Tweens from the bar's present value, so a recycled row animates from the previous item's
        // progress to this one.
        TPAnimationUtils.tweenIntValue(helper.progress, helper.progress.getProgress(), percentage, 500, null);

        helper.title.setText(obj.get("badge").toString());
        helper.pic.setVisibility(View.INVISIBLE);

        // Runs after layout, when the picture's width is known; setting height to that width makes
        // it square before it is shown. The cast requires the picture's parent to be a
        // LinearLayout.
        helper.pic.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) helper.pic.getLayoutParams();
                mParams.height = helper.pic.getWidth();
                helper.pic.setLayoutParams(mParams);
                helper.pic.postInvalidate();
                helper.pic.setVisibility(View.VISIBLE);
            }
        });

        // With integer percentages, 100 or more counts as complete: 100 fades the row to 0.3
        // alpha, shows the completed image and hides the bar, while 99 keeps the normal look.
        if (percentage > 99) {
            view.setAlpha(0.3f);
            helper.completed.setVisibility(View.VISIBLE);
            helper.progress.setVisibility(View.GONE);
        } else {
            view.setAlpha(1.0f);
            helper.completed.setVisibility(View.GONE);
            helper.progress.setVisibility(View.VISIBLE);
        }

        TPImageService.imageLoader.displayImage(((Map<String, Object>) obj.get("images")).get("square").toString(), helper.pic, CalmerixApplication.challengesImagesLoader);

        Firebase refChallenges;

        // Create a reference to a Firebase location
        String userIdMd5 = "";

        try {
            // If no user is stored, or reading it throws, userIdMd5 keeps its initial value and
            // the path is still built with it.
            if (CalmerixApplication.databaseBinder.userSet.size() > 0) {
                User currentUser = CalmerixApplication.databaseBinder.userSet.get(0);
                userIdMd5 = Utils.MD5(currentUser.getUserID());
            }
        } catch (Exception ex) {
            Log.e("Calmerix Error", "initFirebase: " + ex.getMessage());
        }

        // The row's list position, not any id from the item map, selects the child under
        // challenges.
        refChallenges = new Firebase(String.format("%s/%s/challenges/%s", "https://firebase-db.example", userIdMd5, Integer.valueOf(position)));

        // Attach a listener to read the challenge data at this reference
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The identity check drops updates from a listener attached for an earlier binding
                // of this recycled row, so only the latest listener moves the bar.
                if (helper.listener == this && snapshot != null && snapshot.getValue() != null) {
                    HashMap<String, Object> obj = (HashMap<String, Object>) snapshot.getValue();
                    TPAnimationUtils.tweenIntValue(helper.progress, helper.progress.getProgress(), Integer.parseInt(obj.get("progress_percentage").toString()), 500, null);
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                Log.d("Calmerix", "The read failed: " + firebaseError.getMessage());
            }
        };

        helper.listener = valueEventListener;
        refChallenges.addValueEventListener(valueEventListener);
        // Runs on every getView call, so one row view may hand the fragment several reference and
        // listener pairs over its life.
        fragment.setFirebase(refChallenges, valueEventListener);

        return view;
    }
}
