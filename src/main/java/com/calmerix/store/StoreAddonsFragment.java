/*
 * Builds the add-ons store screen from web replies and runs its buy flow. After the host activity
 * exists, it lays a loading overlay and a hidden error overlay over the list. It then starts a
 * highlights request and a categories request, whose replies may come back in either order. The
 * categories reply creates one list row per category and starts one items request per category,
 * tagged with that category, so each reply fills its own row and may open the dialog for an id
 * stored by openPopupForItem. A non-empty highlights reply adds a pager header that a Timer
 * advances until it is touched or the fragment is destroyed, and item clicks lead through dialogs
 * to a buy request whose reply shows a toast or an error dialog.
 */
package com.calmerix.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.StoreCategory;
import com.calmerix.database.StoreCategoryItem;
import com.calmerix.database.StoreItem;
import com.calmerix.services.AppWebServiceCallback;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.tools.ParallaxPagerTransformer;
import com.calmerix.tools.CalmerixDialog;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import pt.fenvenor.views.TPFontableTextView;
import pt.fenvenor.views.TPViewPager;

/**
 * The host must be a StoreActivity, because onAttach casts it; attaching to any other activity
 * type throws ClassCastException.
 */
public class StoreAddonsFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; the buy reply handlers test it because a reply can
     * arrive after the fragment has left its activity.
     */
    private StoreActivity mActivity;
    private TPViewPager highlightsViewPager;
    private RelativeLayout mRootView;
    /**
     * Holds one wrapper per category, in the order of the categories reply; this same list backs
     * the list adapter, so filling a wrapper's items and notifying updates its row.
     */
    private ArrayList<StoreCategoryItem> categories;
    private StoreAddonsListAdapter adapterAddonsList;
    private View mLoadingView;
    /**
     * Stays null unless a non-empty highlights reply arrived; setItemsFromCategory uses it to know
     * whether the header takes the first list child.
     */
    private ArrayList<StoreItem> highlights;
    /**
     * Created on the first call to animateViewPager and bound to the looper of that thread; the
     * timer task posts updateRunnable to it.
     */
    private Handler handler;
    private Runnable updateRunnable;
    /**
     * Never reset to null once created, so after a touch or onDestroy cancels it, animateViewPager
     * does not schedule a new one.
     */
    private Timer swipeTimer;
    private TimerTask updateTimerTask;
    private ListView storeList;
    private AnimationAdapter animAdapter;
    private String title;
    /**
     * Holds the item id to open once its category's items arrive; it is compared ignoring case and
     * is not cleared after use.
     */
    private String itemToOpen;
    private View errorLayout;

    /**
     * Answers the categories request: success hides the error layout, builds the rows and removes
     * the loading overlay, while failure removes the overlay and fades the error layout in over a
     * hidden list.
     */
    private AppWebServiceCallback requestStoreFilters =new AppWebServiceCallback() {
        @Override
        public <T> void onSucess(Object response, Object tag) {
            Log.d("Calmerix", "requestStoreFilters: " + response);

            errorLayout.setVisibility(View.GONE);
            storeList.setVisibility(View.VISIBLE);
            setStoreCategories((StoreCategory[]) response);
            hideLoadingView();
        }

        @Override
        public void onFailure(int failCode, String message, Object tag) {
            Log.e("Calmerix Error", "requestStoreFilters: " + failCode);
            hideLoadingView();
            errorLayout.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInUp)
                    .duration(500)
                    .interpolate(new DecelerateInterpolator())
                    .playOn(errorLayout);
            storeList.setVisibility(View.GONE);
        }

        @Override
        public void onProgress(float progress, Object data) {

        }

    };

    /**
     * A failed highlights request is only logged, so the list simply shows no header.
     */
    private AppWebServiceCallback requestStoreHighlights =new AppWebServiceCallback() {
        @Override
        public <T> void onSucess(Object response, Object tag) {
            Log.d("Calmerix", "requestStoreHighlights: " + response);

            setHighlights((StoreItem[]) response);
        }

        @Override
        public void onFailure(int failCode, String message, Object tag) {
            Log.e("Calmerix Error", "requestStoreHighlights: " + failCode);

        }

        @Override
        public void onProgress(float progress, Object data) {

        }

    };

    /**
     * The tag is the StoreCategory handed to startRequest in setStoreCategories, which is how each
     * reply finds its row; failures are ignored and leave that row as it was.
     */
    private AppWebServiceCallback getStoreItemsCallback =new AppWebServiceCallback() {
        @Override
        public <T> void onSucess(Object response, Object tag) {
            Log.d("Calmerix", "getStoreItemsCallback: " + response);

            setItemsFromCategory((StoreItem[]) response, (StoreCategory)tag);
        }

        @Override
        public void onFailure(int failCode, String message, Object tag) {

        }

        @Override
        public void onProgress(float progress, Object data) {

        }

    };

    /**
     * Any touch stops automatic paging for good, since the cancelled timer is never replaced;
     * returning false lets the pager still handle the swipe itself.
     */
    private View.OnTouchListener onTouchPager = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (swipeTimer != null) swipeTimer.cancel();
            if (updateTimerTask != null) updateTimerTask.cancel();
            return false;
        }
    };

    /**
     * Shared with both the list adapter and the highlights adapter: a plain click opens the item
     * dialog, while a buy click skips it and asks for confirmation.
     */
    public IStoreItemAddon itemAddon =new IStoreItemAddon() {
        @Override
        public void storeItemClick(StoreItem item) {
            showAddonPopup(item);
        }

        @Override
        public void storeBuyItemClick(StoreItem item) {
            showConfirmBuyPopup(item);
        }
    };

    /**
     * The reply is treated as an Object[] whose first element is a Boolean; only a non-empty array
     * starting with true counts as a purchase, and any other success reply shows nothing. The tag
     * is the bought StoreItem from buyAddon.
     */
    private AppWebServiceCallback buyItemCallback =new AppWebServiceCallback() {
        @Override
        public <T> void onSucess(Object response, Object tag) {
            Log.d("Calmerix", "ITEM BOUTGH: " + tag);
            if(mActivity != null){
                if(((Object[])response).length > 0 && (Boolean)((Object[])response)[0])
                {
                    Toast.makeText(mActivity,getString(R.string.item_successfully_bought,((StoreItem) tag).getTitle()), Toast.LENGTH_SHORT).show();

                    mActivity.refreshMyAddons();
                }
            }
        }

        @Override
        public void onFailure(int failCode, String message, Object tag) {
            Log.d("Calmerix", "ITEM BOUTGH onFailure: " + failCode);
            if(mActivity != null)
                showErrorDialog((StoreItem)tag,message);
        }

        @Override
        public void onProgress(float progress, Object data) {

        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_store_addons, container, false);
        return mRootView;
    }

    /**
     * initView uses mActivity, which onAttach set earlier, and the root from onCreateView;
     * setContent runs after it so both overlays exist before any reply can touch them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        setContent();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (StoreActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Stops the timer so it no longer posts page changes for a fragment that is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (swipeTimer != null)
            swipeTimer.cancel();
        if (updateTimerTask != null)
            updateTimerTask.cancel();
    }

    /**
     * The overlays are added after the list, so the RelativeLayout draws them on top of it; only
     * the categories reply decides whether the list or the error layout stays visible.
     */
    private void initView() {

        storeList = (ListView) mRootView.findViewById(R.id.fragment_store_addons_list);

        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLoadingView = inflater.inflate(R.layout.black_loading, mRootView, false);
        mRootView.addView(mLoadingView);

        //CALMERIX ERROR LAYOUT
        errorLayout = inflater.inflate(R.layout.page_error_layout, mRootView, false);
        ((ImageView) errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(R.drawable.error_net);
        ((TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_title)).setText(getString(R.string.error_internet_title));
        ((TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_message)).setText(getString(R.string.error_internet_message));
        errorLayout.setVisibility(View.GONE);
        mRootView.addView(errorLayout);

        // The spinner stays until the categories request answers; the highlights reply never hides
        // it.
        showLoadingView();
    }

    public void showLoadingView() {
        ImageView loadingImage = (ImageView) mLoadingView.findViewById(R.id.loading_image);
        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.rotation);
        // The rotation repeats without end, so the image keeps spinning until the overlay is
        // hidden.
        anim.setRepeatCount(Animation.INFINITE);
        loadingImage.startAnimation(anim);

        mLoadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        mLoadingView.setVisibility(View.GONE);
    }

    private void setContent() {
        loadHighlights();
        loadFilters();
    }


    /**
     * The reply goes to requestStoreHighlights with no tag; image_size lists every screen density,
     * and the language comes from a string resource.
     */
    private void loadHighlights() {
        AppWebServiceRequester.startRequest(mActivity, 53,
                1,
                requestStoreHighlights,
                null, new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
                new Pair<String, String>("image_size", "@ldpi,@mdpi,@hdpi,@xhdpi,@xxhdpi,@xxxhdpi"),
                new Pair<String, String>("lang", getString(R.string.lang))
        );
    }

    /**
     * The reply goes to requestStoreFilters; unlike the highlights call, this one sends no
     * image_size.
     */
    private void loadFilters() {
        AppWebServiceRequester.startRequest(mActivity, 51,
                1,
                requestStoreFilters,
                null, new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
                new Pair<String, String>("lang", getString(R.string.lang)));
    }

    /**
     * Replaces the row list and starts one items request per category before the adapter is set;
     * since the requests are asynchronous, the rows exist before any items arrive. For example, a
     * reply of three categories starts three requests and yields three rows, and the items replies
     * may fill those rows in any order.
     */
    private void setStoreCategories(StoreCategory[] items) {
        categories = new ArrayList<StoreCategoryItem>();
        for (int i =0; i < items.length; i++) {
            StoreCategoryItem item =new StoreCategoryItem();
            item.setCategory(items[i]);

            AppWebServiceRequester.startRequest(mActivity, 52,
                    1,
                    getStoreItemsCallback,
                    items[i], new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
                    new Pair<String, String>("image_size", "@ldpi,@mdpi,@hdpi,@xhdpi,@xxhdpi,@xxxhdpi"),
                    new Pair<String, String>("lang", getString(R.string.lang)),
                    new Pair<String, String>("sort", items[i].getSort())
            );

            categories.add(item);
        }


        // The list adapter is wrapped so rows swing in from the bottom; setAbsListView hands the
        // wrapper the list it animates.
        adapterAddonsList =new StoreAddonsListAdapter(mActivity, R.layout.store_list_item, categories, itemAddon);
        animAdapter = new SwingBottomInAnimationAdapter(adapterAddonsList);
        animAdapter.setAbsListView(storeList);
        storeList.setAdapter(animAdapter);

    }

    /**
     * Finds the first row whose category title equals the reply's category title, ignoring case,
     * gives it a fresh copy of the items and refreshes both adapters. With duplicate titles only
     * the first such row is updated, and a reply that matches no row changes nothing.
     */
    private void setItemsFromCategory(StoreItem[] items, StoreCategory category) {

        for (int i = 0; i < categories.size(); i++) {

            if (categories.get(i).getCategory().getTitle().equalsIgnoreCase(category.getTitle())) {

                categories.get(i).setItems(new ArrayList<StoreItem>(Arrays.asList(items)));
                adapterAddonsList.notifyDataSetChanged();
                animAdapter.notifyDataSetChanged();

                // With a highlights header the category rows are shifted by one
                if (highlights != null && highlights.size() > 0) {
                    // getChildAt counts only the child views now laid out, so a null child means
                    // the row is off screen and its landing animation is skipped; for example,
                    // with a header, the third category (i = 2) is looked up as child 3.
                    if (storeList.getChildAt(i + 1) != null && storeList.getChildAt(i + 1).findViewById((R.id.store_list_item_list)) != null) {
                        View view = storeList.getChildAt(i + 1).findViewById((R.id.store_list_item_list));
                        YoYo.with(Techniques.Landing)
                                .duration(1000)
                                .interpolate(new DecelerateInterpolator())
                                .playOn(view);
                    }
                } else {
                    if (storeList.getChildAt(i) != null && storeList.getChildAt(i).findViewById((R.id.store_list_item_list)) != null) {
                        View view = storeList.getChildAt(i).findViewById((R.id.store_list_item_list));
                        YoYo.with(Techniques.Landing)
                                .duration(1000)
                                .interpolate(new DecelerateInterpolator())
                                .playOn(view);
                    }
                }


                // Only this category's items are searched, so the dialog opens when the reply
                // holding that id arrives; the first id equal to itemToOpen, ignoring case, wins.
                if (!TextUtils.isEmpty(itemToOpen)) {
                    for (StoreItem storeItem : items) {
                        if (storeItem.getId().equalsIgnoreCase(itemToOpen)) {
                            showAddonPopup(storeItem);
                            break;
                        }
                    }
                }
                break;
            }
        }

    }

    /**
     * An empty reply adds nothing and leaves highlights null, so category rows are then looked up
     * without the header offset.
     */
    private void setHighlights(StoreItem[] items) {
        if (items.length > 0) {
            highlights =new ArrayList<StoreItem>(Arrays.asList(items));

            LayoutInflater inflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View highlightsLayout = inflater.inflate(R.layout.store_addons_fragment_highlights_view, storeList, false);
            IconPageIndicator highlightsPagerIndicator = (IconPageIndicator) highlightsLayout.findViewById(R.id.store_addons_fragment_pager_indicator);

            highlightsViewPager =(TPViewPager) highlightsLayout.findViewById(R.id.store_addons_fragment_highlights_viewpager);
            // The pager adapter gets the same highlights list and the same click handler used by
            // the category rows.
            StoreAddonsHighlightsPagerAdapter storeAddonsHighlightsPagerAdapter =new StoreAddonsHighlightsPagerAdapter(mActivity, highlights, itemAddon);
            highlightsViewPager.setAdapter(storeAddonsHighlightsPagerAdapter);
            highlightsPagerIndicator.setViewPager(highlightsViewPager);
            highlightsViewPager.setPageTransformer(true, new ParallaxPagerTransformer(R.id.store_highlight_item_image));

            // The categories' answer may have set the adapter already, and before Android 4.4 a
            // header can't be added to a list that has one, so the adapter is set again after it.
            storeList.setAdapter(null);
            storeList.addHeaderView(highlightsLayout);
            storeList.setAdapter(animAdapter);

            highlightsViewPager.setOnTouchListener(onTouchPager);

            // A single highlight has no other page to go to, so the indicator is hidden and no
            // timer starts.
            if (highlights.size() > 1) {

                animateViewPager();
            } else {
                highlightsPagerIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Moves the header pager forward one page at a time and wraps back to the first page after the
     * last; with three pages the current item goes 0, 1, 2, 0. NUM_PAGES is fixed at the moment
     * this runs.
     */
    private void animateViewPager() {
        final int NUM_PAGES = highlights.size();
        if (handler == null)
            handler = new Handler();

        updateRunnable = new Runnable() {
            @Override
            public void run() {
                int currentPage = highlightsViewPager.getCurrentItem();
                if (currentPage == NUM_PAGES - 1) {
                    currentPage = 0;
                    highlightsViewPager.setCurrentItem(currentPage, true);
                } else {
                    currentPage = currentPage + 1;
                    highlightsViewPager.setCurrentItem(currentPage, true);
                }
            }
        };
        // Scheduled only once per fragment: the first change comes 500 ms after scheduling, then
        // one every 5000 ms. The TimerTask runs on the Timer's own thread, so it posts the change
        // through handler instead of touching the pager directly.
        if (swipeTimer == null) {
            swipeTimer = new Timer();
            if (updateTimerTask == null) {
                updateTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(updateRunnable);
                    }
                };
            }
            swipeTimer.schedule(updateTimerTask, 500, 5000);
        }

    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the title given to setTitle, or null if setTitle was never called.
     */
    @Override
    public String toString() {
        return title;
    }

    /**
     * The dialog's coins click closes it and moves on to the purchase confirmation for the same
     * item.
     */
    public void showAddonPopup(final StoreItem addon) {

        CalmerixDialog.showAddonsDialog(mActivity, addon, new CalmerixDialog.CalmerixStoreDialogCallback() {
            @Override
            public void onCoinsClick(Dialog dialog,StoreItem addon) {
                dialog.dismiss();

                showConfirmBuyPopup(addon);
            }
        });

    }

    /**
     * The message is built from the item's price; both buttons close the dialog first, and only
     * the positive one goes on to buyAddon.
     */
    private void showConfirmBuyPopup(final StoreItem item) {


        CalmerixDialog.showCommonDialog(mActivity, item.getTitle(),
                getString(R.string.confirm_buy_item,item.getPrice()),
                getString(R.string.buy),
                getString(R.string.popup_cancel_btn_text),
                new CalmerixDialog.CalmerixDialogCallback() {

                    @Override
                    public void onPositiveButtonClick(Dialog dialog) {
                        dialog.dismiss();
                        buyAddon(item);
                    }

                    @Override
                    public void onNegativeButtonClick(Dialog dialog) {
                        dialog.dismiss();

                    }
                });

    }

    /**
     * The item is passed as the request tag so the reply handlers can name it in the toast or the
     * error dialog.
     */
    private void buyAddon(StoreItem item) {
            AppWebServiceRequester.startRequest(mActivity, 55,
                    2,
                    buyItemCallback,
                    item, new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
                    new Pair<String, String>("item_id", item.getId()),
                    new Pair<String, String>("lang", getString(R.string.lang)));
    }

    /**
     * Shows the failure message under the item's title with a single OK button; either button just
     * closes it.
     */
    private void showErrorDialog(StoreItem item, String message) {


        CalmerixDialog.showCommonDialog(mActivity, item.getTitle(),
                message,
                getString(R.string.ok_button),
                new CalmerixDialog.CalmerixDialogCallback() {

                    @Override
                    public void onPositiveButtonClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeButtonClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });

    }

    /**
     * Only records the id; the dialog opens when a later category items reply contains it, so this
     * must be called before those replies arrive to have any effect.
     */
    public void openPopupForItem(String item) {
        itemToOpen =item;
    }

    public interface IStoreItemAddon {

        public void storeItemClick(StoreItem item);
        public void storeBuyItemClick(StoreItem item);
    }
}
