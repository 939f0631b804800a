/*
 * Shows the day's challenges as rows above a last child, whose title and text depend on whether
 * any challenge is still open. setData can arrive before or after the view exists: it stores the
 * list and rebuilds at once if the view is there, otherwise onActivityCreated builds it. Each
 * entry of data is a map read for description, completed, progress and goal.
 */
package com.calmerix.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calmerix.R;

import java.util.ArrayList;
import java.util.Map;

public class GameBarTodayFragment extends Fragment {

    /**
     * Stays true until getViewAt meets an unfinished challenge; initView sets it back to true
     * before each rebuild.
     */
    private boolean noChal = true;
    private ArrayList<Object> data;
    private ScrollView mRootView;
    private LinearLayout mainContainer;
    private TextView title;
    private TextView text;
    private LayoutInflater inflater;

    public GameBarTodayFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ScrollView) inflater.inflate(R.layout.fragment_game_bar_today, container, false);
        mainContainer = (LinearLayout) mRootView.findViewById(R.id.game_bar_today_tab_container);
        title = (TextView) mRootView.findViewById(R.id.fragment_game_bar_today_no_more_challenges_title);
        text = (TextView) mRootView.findViewById(R.id.fragment_game_bar_today_no_more_challenges_text);
        this.inflater = inflater;
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Data set before the view existed is shown here; without data the layout stays as
        // inflated.
        if (data != null)
            initView();
    }


    private void initView() {
        noChal = true;
        // Removes every child except the last. With 4 children tam is 3, and the loop removes
        // index 0 three times, leaving the fourth.
        int tam = mainContainer.getChildCount() - 1;
        for (int i = tam; i > 0; i--) {
            mainContainer.removeViewAt(0);
        }
        // Each row is inserted at index i, so rows keep data order and stay above the kept last
        // child.
        for (int i = 0; i < data.size(); i++) {
            View v = getViewAt(i);
            if (v != null)
                mainContainer.addView(getViewAt(i), i);
        }
        // noChal is still true when every entry is completed or the list is empty, which gives the
        // footer text; any open challenge gives the help text.
        if (noChal) {
            title.setText(R.string.game_bar_today_tab_footer_title);
            text.setText(R.string.game_bar_today_tab_footer_text);
        } else {
            title.setText(R.string.game_bar_today_tab_help_title);
            text.setText(R.string.game_bar_today_tab_help_text);
        }
    }

    @SuppressWarnings("unchecked")
    private View getViewAt(int i) {
        // Returns null when detached, and initView then skips that row.
        if (getActivity() == null)
            return null;
        View rootView = inflater.inflate(R.layout.fragment_game_bar_today_row, mRootView, false);
        TextView title = (TextView) rootView.findViewById(R.id.fragment_game_bar_today_tab_title);
        TextView tvProgress = (TextView) rootView.findViewById(R.id.fragment_game_bar_today_tab_completed);
        Map<String, Object> obj = (Map<String, Object>) data.get(i);
        String titleStr = obj.get("description").toString();
        // Values are read through toString, so completed counts as done only when its text is true
        // (ignoring case). The progress text reads like 2/5 for progress 2 and goal 5.
        boolean completedBool = Boolean.parseBoolean(obj.get("completed").toString());
        String progress = obj.get("progress").toString() + "/" + obj.get("goal").toString();
        // Done rows strike through both texts; open rows turn white and clear noChal.
        if (completedBool) {
            SpannableString styledString = new SpannableString(titleStr);
            styledString.setSpan(new StrikethroughSpan(), 0, titleStr.length(), 0);
            title.setText(styledString);
            SpannableString styledString1 = new SpannableString(progress);
            styledString1.setSpan(new StrikethroughSpan(), 0, progress.length(), 0);
            tvProgress.setText(styledString1);
        } else {
            title.setTextColor(getResources().getColor(android.R.color.white));
            tvProgress.setTextColor(getResources().getColor(android.R.color.white));
            noChal = false;
            title.setText(titleStr);
            tvProgress.setText(progress);
        }
        return rootView;
    }

    /**
     * Replaces the list and rebuilds at once when the view exists; otherwise onActivityCreated
     * shows it later.
     */
    public void setData(ArrayList<Object> listData) {
    	data = listData;
        if (mRootView != null)
            initView();
    }

}
