/*
 * Lists the store's goods and runs the purchase flow for them. Once the activity is created it
 * requests the goods from the web service, and the answer fills a ListView through a
 * StoreGoodsItemAdapter wrapped in a swing-in animation adapter. Tapping a row or a locked buy
 * button opens the item popup, whose coins button leads to a buy confirmation, while the unlocked
 * buy button goes straight to that confirmation. A confirmed buy sends a purchase request carrying
 * the item as its tag; the answer either shows a success toast and asks the activity to refresh
 * its addons, or shows the server's error reason. Callbacks that arrive after detaching do no UI
 * work.
 */
package com.calmerix.store;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.StoreItem;
import com.calmerix.services.AppWebServiceCallback;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.tools.CalmerixDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class StoreGoodsFragment extends Fragment {
    // Object references
    private StoreActivity mActivity;

    // UI componets references
    private FrameLayout mRootView;
    private ListView mStoreList;

    // Some vars
    private StoreGoodsItemAdapter adapter;
    private AnimationAdapter animAdapter;

    // Category title
    private String title;

    /**
     * Row actions passed to the adapter: storeItemClick opens the item popup, storeBuyItemClick
     * goes straight to the buy confirmation.
     */
    public interface IStoreItemGood {
        public void storeItemClick(StoreItem item);

        public void storeBuyItemClick(StoreItem item);
    }

    /**
     * Receives the goods list; the response is cast to StoreItem[], and a failure is only logged,
     * so the list stays empty.
     */
    private AppWebServiceCallback requestGoodsCallback = new AppWebServiceCallback() {
        @Override
        public <T> void onSucess(Object response, Object tag) {
            Log.e("Calmerix Error", "requestGoodsCallback: " + response);
            setGoods((StoreItem[]) response);
        }

        @Override
        public void onFailure(int error, String reason, Object tag) {
            Log.e("Calmerix Error", "requestGoodsCallback onFailure: " + error);
        }

        @Override
        public void onProgress(float percentage, Object tag) {
        }
    };

    /**
     * The list's adapter is the animation wrapper, so it is unwrapped to reach the
     * StoreGoodsItemAdapter; setGoods must keep that wrapping or this cast fails.
     */
    private AdapterView.OnItemClickListener storeGoodsListClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> a, View view, int position, long id) {
            AnimationAdapter listAdapter = (AnimationAdapter) a.getAdapter();
            StoreGoodsItemAdapter adapter = (StoreGoodsItemAdapter) listAdapter
                    .getDecoratedBaseAdapter();
            showPopup(adapter.getItem(position));
        }
    };

    /**
     * Handles the purchase answer; the tag is the StoreItem that buyAddon passed to the request.
     */
    private AppWebServiceCallback buyItemCallback = new AppWebServiceCallback() {
        @Override
        public <T> void onSucess(Object response, Object tag) {
            Log.d("Calmerix", "ITEM BOUTGH: " + tag);
            // The answer can arrive after the fragment has detached, when mActivity is null; no
            // toast or refresh is attempted then.
            if (mActivity != null) {
                Boolean[] actions = (Boolean[]) response;

                // Only the second flag decides success: {false, true} shows the toast and
                // refreshes, while {true} or {true, false} does nothing; the length check keeps a
                // one-element array from throwing.
                if (actions.length > 1 && actions[1]) {
                    Toast.makeText(
                            mActivity,
                            getString(R.string.item_successfully_bought,
                                    ((StoreItem) tag).getTitle()), Toast.LENGTH_SHORT).show();
                    mActivity.refreshMyAddons();
                }
            }
        }

        @Override
        public void onFailure(int error, String reason, Object tag) {
            Log.d("Calmerix", "ITEM BOUTGH onFailure: " + error);
            // The server's reason is shown in a dialog titled with the item that failed, unless
            // the fragment has detached.
            if (mActivity != null) {
                showErrorDialog((StoreItem) tag, reason);
            }
        }

        @Override
        public void onProgress(float percentage, Object tag) {
        }
    };

    /**
     * Handed to the adapter so its buy and locked buttons reach the popup methods below.
     */
    private IStoreItemGood mCallback = new IStoreItemGood() {

        @Override
        public void storeItemClick(StoreItem item) {
            showPopup(item);
        }

        @Override
        public void storeBuyItemClick(StoreItem item) {
            showConfirmBuyPopup(item);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (FrameLayout) inflater.inflate(R.layout.fragment_store_goods, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list view is looked up before the request starts, so setGoods has a ListView to fill
        // when the answer arrives.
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

    private void initView() {
        mStoreList = (ListView) mRootView.findViewById(R.id.fragment_store_goods_list);
    }

    private void setContent() {
        // Sends the user's access token, the full list of image density suffixes and the language
        // string; the answer arrives in requestGoodsCallback.
        AppWebServiceRequester.startRequest(
                mActivity,
                44,
                1,
                requestGoodsCallback,
                null,
                new Pair<String, String>("access_token", CalmerixApplication
                        .getCalmerixCredentials().getAccessToken()), new Pair<String, String>(
                        "image_size", "@ldpi,@mdpi,@hdpi,@xhdpi,@xxhdpi,@xxxhdpi"),
                new Pair<String, String>("lang", getString(R.string.lang)));
    }

    private void setGoods(StoreItem[] list) {
        // The array is copied into an ArrayList because the Arrays.asList view has a fixed size,
        // and ArrayAdapter's add or remove would throw on it.
        adapter = new StoreGoodsItemAdapter(mActivity, R.layout.store_good_list_item, new ArrayList<StoreItem>(
                Arrays.asList(list)), mCallback);
        animAdapter = new SwingBottomInAnimationAdapter(adapter);

        // The animation adapter is given the list view before it becomes that list's adapter.
        animAdapter.setAbsListView(mStoreList);
        mStoreList.setAdapter(animAdapter);
        mStoreList.setOnItemClickListener(storeGoodsListClick);
    }

    // ************************* POPUP DIALOG METHODS

    private void showPopup(final StoreItem item) {
        // The coins button dismisses the popup and opens the confirmation, so a buy started from
        // the popup always passes through confirmation.
        CalmerixDialog.showGoodsDialog(mActivity, item, new CalmerixDialog.CalmerixStoreDialogCallback() {
            @Override
            public void onCoinsClick(Dialog dialog, StoreItem item) {
                dialog.dismiss();
                showConfirmBuyPopup(item);
            }
        });
    }

    private void showConfirmBuyPopup(final StoreItem item) {
        // The item price is formatted into confirm_buy_item; the positive button dismisses the
        // dialog and starts the purchase, and the negative one only dismisses it.
        CalmerixDialog.showCommonDialog(mActivity, item.getTitle(),
                getString(R.string.confirm_buy_item, item.getPrice()), getString(R.string.buy),
                getString(R.string.popup_cancel_btn_text), new CalmerixDialog.CalmerixDialogCallback() {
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

    private void buyAddon(StoreItem item) {
        // The item goes in as the request tag so buyItemCallback can name it in the toast or error
        // dialog; item_id identifies it to the server.
        AppWebServiceRequester.startRequest(
                mActivity,
                55,
                2,
                buyItemCallback,
                item,
                new Pair<String, String>("access_token", CalmerixApplication
                        .getCalmerixCredentials().getAccessToken()), new Pair<>(
                        "item_id", item.getId()),
                new Pair<String, String>("lang", getString(R.string.lang)));
    }

    private void showErrorDialog(StoreItem item, String errorMsg) {
        // A one-button dialog; both callback paths just dismiss it.
        CalmerixDialog.showCommonDialog(mActivity, item.getTitle(), errorMsg, getString(R.string.ok_button),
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
     * Stores the title that toString returns; toString gives null until this is called.
     */
    public void setTitle(String str) {
        title = str;
    }

    @Override
    public String toString() {
        return title;
    }
}
