/*
 * Builds a filter screen from the PageFilters passed in the arguments: one titled box per filter
 * group, the sort options first when there are any, then each filter, with a toggle button per
 * option. Buttons are added only after the last box has been laid out, through a one-shot global
 * layout listener, and each group's buttons register with a FilterHelper that keeps the ids of the
 * selected options. After that, selections the hosting FilterActivity holds for the current page
 * are restored and the genre group is preselected from the user's genres. The activity reads the
 * choices back through getFilters.
 */
package com.calmerix.discover;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.SongGenre;
import com.calmerix.database.filters.GeneralFilter;
import com.calmerix.database.filters.PageFilters;
import com.calmerix.main.BaseActivity;
import com.calmerix.main.FilterActivity;
import com.calmerix.widget.MultiColumnStackLinearLayout;

import java.util.ArrayList;

public class FilterFragment extends Fragment
{
    /**
     * Index into the host FilterActivity's saved selections, read from the "current_page"
     * argument.
     */
    int                currentPage;
    BaseActivity       mActivity;
    PageFilters         mPageFilters;
    /**
     * mMultiStacks, mFilters and mHelpers run in parallel: entry i of each belongs to the same
     * filter group.
     */
    ArrayList<MultiColumnStackLinearLayout> mMultiStacks;
    ArrayList<GeneralFilter> mFilters;
    ArrayList<FilterHelper> mHelpers;
    ArrayList<SongGenre> selectedGenres;
    LinearLayout llContainer;
    ArrayList<View>  views;
    View            mRootView;

    /**
     * Before API 16 only the older removeGlobalOnLayoutListener name exists, so the call is chosen
     * by SDK level.
     */
    @TargetApi (Build.VERSION_CODES.JELLY_BEAN)
    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT < 16) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without arguments there is nothing to show; onCreateView then skips populateView as
        // well.
        Bundle b = getArguments();
        if (b!= null){
            mPageFilters = getArguments().getParcelable("page_filter");
            currentPage = getArguments().getInt("current_page");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.fragment_filters, container, false);

        llContainer = (LinearLayout) mRootView.findViewById(R.id.llContainer);
        if( getArguments() != null) populateView(inflater);

        return mRootView;
    }


    public void populateView(LayoutInflater inflater){

        // Reads the filters again from the arguments, so populateView works even if onCreate did
        // not set them.
        mPageFilters = getArguments().getParcelable("page_filter");
        mMultiStacks = new ArrayList<>();
        mFilters = new ArrayList<>();
        mHelpers = new ArrayList<>();

        // The sort group becomes the first box only when it has options; otherwise box 0 is the
        // first page filter.
        if(mPageFilters.getSorts().getFilters().size() > 0)
        mFilters.add(mPageFilters.getSorts());
        mFilters.addAll(mPageFilters.getFilters());

        for (int i = 0; i<mFilters.size(); i++)
        {
            View box = inflater.inflate(R.layout.filter_box, null);
            TextView tv = (TextView) box.findViewById(R.id.tvFilterTitle);
            tv.setText(mFilters.get(i).getTitle());
            MultiColumnStackLinearLayout msll = (MultiColumnStackLinearLayout) box.findViewById(R.id.msllBox);
            // The panel carries its GeneralFilter as a tag, linking the view to the filter it
            // displays.
            msll.setTag(mFilters.get(i));
            mMultiStacks.add(msll);
            llContainer.addView(box);
        }

        // Buttons are added once the last box has been laid out
        ViewTreeObserver viewTreeObserver = mMultiStacks.get(mMultiStacks.size()- 1).getViewTreeObserver();
        // Listeners can only be added to an observer that is still alive.
        if(viewTreeObserver.isAlive()){

            // Waiting for the last box to be laid out means every box is attached and measured
            // before any button is added.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

                @Override
                public void onGlobalLayout()
                {
                    // Removed first so the body runs once; adding buttons triggers new layout
                    // passes that would otherwise add them again.
                    removeOnGlobalLayoutListener(mMultiStacks.get(mMultiStacks.size() - 1), this);
                    // mHelpers is filled in this loop, in mFilters order, which keeps the indexes
                    // in step.
                    for (int i = 0; i < mMultiStacks.size(); i++)
                    {
                        addButtons(mMultiStacks.get(i), mFilters.get(i));
                    }

                    // Restores choices the activity saved for this page, applied only after the
                    // helpers exist.
                    if (((FilterActivity) mActivity).mFilters.get(currentPage) != null)
                    updateHelpers(((FilterActivity)mActivity).mFilters.get(currentPage));

                    // Runs after the restore, so the genre group always reflects the user's
                    // genres; updateHelpers skips genre groups anyway.
                    updateWithUserGenres();
                }

            });
        }
    }



    @Override
    public void onResume()
    {
        super.onResume();
        // Set again on resume so returning to this fragment marks it as the activity's current
        // one.
        mActivity.mCurrentFragment = 3;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = (BaseActivity)activity;
        mActivity.mCurrentFragment = 3;
        // Rebuilds the options menu so it matches fragment 3.
        mActivity.invalidateOptionsMenu();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mActivity = null;
    }



    /**
     * Creates one button per option of the filter, tagged with the option's id, and registers
     * every button with a new FilterHelper added to mHelpers.
     */
    private void addButtons(MultiColumnStackLinearLayout panel, final GeneralFilter mFilter)
    {
        RelativeLayout newButton;
        TextView newButtonText;
        FilterHelper helper = new FilterHelper(mFilter);

        LinearLayout.LayoutParams layoutParams;
        for (int j = 0; j < mFilter.getFilters().size(); j++)
        {
            newButton = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.filter_selection_button, null, false);
            newButtonText = (TextView) newButton.findViewById(R.id.genre_selection_text_view);
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int pxMargin = getResources().getDimensionPixelSize(R.dimen.genre_item_margin);
            layoutParams.setMargins(pxMargin, pxMargin, pxMargin, pxMargin);
            newButton.setLayoutParams(layoutParams);
            // The button starts disabled; helper.addView below enables it once its click listener
            // is in place.
            newButton.setEnabled(false);
            newButtonText.setText(mFilter.getFilters().get(j).getTitle());
            // The id tag is what onClick stores in ids and what the restore and genre steps
            // compare against.
            newButton.setTag(mFilter.getFilters().get(j).getId());
            panel.addGenre(newButton);
            helper.addView(newButton);
        }
        mHelpers.add(helper);
    }

    /**
     * Copies selected ids from saved helpers by position, skipping genre groups, and selects each
     * button whose tag is among them; the saved and current helpers must be in the same order. ids
     * becomes the saved helper's list itself, so later clicks here change that list too.
     */
    public void updateHelpers (ArrayList<FilterHelper> secondHelpers){
        for (int i = 0; i<secondHelpers.size(); i++){
            if(!secondHelpers.get(i).filter.getKey().equals("genre")){
                mHelpers.get(i).ids = secondHelpers.get(i).getIds();

                for ( int j = 0 ; j< mHelpers.get(i).mOptions.size(); j++)
                {
                    if(mHelpers.get(i).ids.contains(mHelpers.get(i).mOptions.get(j).getTag()))
                        mHelpers.get(i).mOptions.get(j).setSelected(true);
                }
            }
        }
    }

    /**
     * Splits the user's genres on commas, for example "rock,jazz" into rock and jazz, makes that
     * list the ids of every genre helper and selects each button whose id tag is in it.
     */
    private void updateWithUserGenres()
    {
        String[] mGenres = CalmerixApplication.getCurrentUserGenres().split(",");

        ArrayList<String> tempGenres = new ArrayList<>();
        for (int j = 0; j < mGenres.length; j++)
            tempGenres.add(mGenres[j]);

        // The genre helpers are updated once for each genre filter in the page; the same
        // assignment repeated changes nothing.
        for (int i = 0 ; i<mPageFilters.getFilters().size(); i++){
            if(mPageFilters.getFilters().get(i).getKey().equals("genre")){
                for (int n = 0; n<mHelpers.size(); n++){
                    if(mHelpers.get(n).filter.getKey().equals("genre")){
                        mHelpers.get(n).ids = tempGenres;

                        for ( int j = 0 ; j< mHelpers.get(n).mOptions.size(); j++)
                        {
                            if(mHelpers.get(n).ids.contains(mHelpers.get(n).mOptions.get(j).getTag()))
                                    mHelpers.get(n).mOptions.get(j).setSelected(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Selects each view whose SongGenre tag's song id matches a slug, ignoring case, records that
     * genre and stops at the first match; all views are enabled afterwards.
     */
    private void setUserGenres(String[] slugs)
    {

        for (int i = 0; i < views.size(); i++)
        {
            View item = views.get(i);
            SongGenre tag = (SongGenre) item.getTag();
            if (tag != null)
            {
                for (int j = 0; j < slugs.length; j++)
                {

                    if (tag.getSongId().equalsIgnoreCase(slugs[j]))
                    {

                        item.setSelected(true);
                        selectedGenres.add(tag);
                        break;
                    }

                }

            }
        }

        for (View view : views)
            view.setEnabled(true);
    }

    /**
     * Returns the live helper list, so the caller sees ids as they stand at the time it reads
     * them.
     */
    public ArrayList<FilterHelper> getFilters()
    {
        return mHelpers;
    }

    /**
     * One per filter group: holds the group's option buttons and the ids of those currently
     * selected, kept in step by onClick.
     */
    public class FilterHelper implements View.OnClickListener{
        public GeneralFilter filter;
        ArrayList<View> mOptions = new ArrayList<>();
        public ArrayList<String> ids = new ArrayList<>();

        public FilterHelper (GeneralFilter filter)
        {
            this.filter = filter;
        }

        /**
         * Makes this helper the button's click listener and enables it; the order of addView calls
         * is the order the options are checked in.
         */
        public void addView (View v){
            v.setOnClickListener(this);
            v.setEnabled(true);
            mOptions.add(v);
        }

        public GeneralFilter getGeneralFilter(){
            return filter;
        }

        public ArrayList<String> getIds()
        {
            return ids;
        }


        /**
         * In a single-select group, tapping an unselected option clears every selection first, so
         * at most one stays selected; tapping the selected one deselects it and leaves none.
         * Multi-select groups just toggle, for example ids [a] becoming [a, b] after tapping b.
         */
        @Override
        public void onClick(View view)
        {

            String key = (String) view.getTag();
            if (!filter.isMultiselect())
            {
                if (!view.isSelected())
                {
                    ids.clear();
                    for (View v: mOptions){
                        v.setSelected(false);
                    }
                }

            }
            // The new selected state decides whether the key is added to or removed from ids.
            view.setSelected(view.isSelected() ? false : true);

            if (view.isSelected()){
                ids.add(key);
            }
            else
            {
                // Removes the first matching id, which undoes the add made when the option was
                // selected.
                ids.remove(key);
            }

        }
    }

}
