/*
 * Lists the user's store items in a pull-to-refresh ListView, fetches them from the web service,
 * and lets the user use or buy them. setMainFragment and setTitle must run before the view is
 * created, because onCreateView picks the layout from mainFragment and initView reads the title.
 * loadContents shows a spinner, requests the items and rebuilds the adapter; it runs at start, on
 * each pull and after a successful use or purchase. A row tap leads through an addon dialog and a
 * confirm dialog to buyAddon, while a row's use button goes through mCallback.
 */
package com.calmerix.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.StoreItem;
import com.calmerix.services.AppWebServiceCallback;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.store.StoreActivity;
import com.calmerix.tools.CalmerixDialog;
import com.calmerix.tools.Utils;
import com.calmerix.util.MyScrollLisneter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.views.TPFontableTextView;

public class GameBarItemsFragment extends Fragment {


    private ListView list;
    private View loadingView;
    private View errorLayout;

    private LinearLayout storeButton;

    private RelativeLayout mRootView;
    private SwipeRefreshLayout mRefreshLayout;
    private Activity mActivity;
    private GameBarFragment mainFragment;
    private String title;
    private GameBarItemsAdapter adapter;
    /**
     * Last array received from the server; the adapter is given a new ArrayList built from it.
     */
    private StoreItem[] storeItems;

    public interface IGameBarItems {
        public void userButtonClick(StoreItem storeItem);
    }

    /**
     * Given to every adapter built in loadContents. It sends a use request with the token, the
     * item id and the language, and passes the item as tag so the reply handlers know which item
     * it was.
     */
    private IGameBarItems mCallback = new IGameBarItems() {

        @Override
        public void userButtonClick(StoreItem storeItem) {
            AppWebServiceRequester.startRequest(mActivity, 56, 2, userItemCallback, storeItem,
                  new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
                    new Pair<>("user_item_id", storeItem.getId()),
                    new Pair<String, String>("lang", getString(R.string.lang)));
        }

    };

    /**
     * Reply to a use request. The response is read as an Object array whose first entry is a
     * Boolean: true reloads the list, while false or an empty array shows the buy error toast.
     * Nothing happens once the fragment is detached.
     */
    private AppWebServiceCallback userItemCallback = new AppWebServiceCallback() {

        @Override
        public <T> void onSucess(Object response, Object tag) {
            if (mActivity != null) {
                Object[] bs = (Object[]) response;
                if (bs.length > 0) {
                    boolean value = (Boolean) bs[0];
                    if (value) {
                        loadContents();
                    } else {
                        Toast.makeText(mActivity, getString(R.string.store_buy_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mActivity, getString(R.string.store_buy_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
        @Override
        public void onProgress(float percentage, Object tag) {
        }

        @Override
        public void onFailure(int failCode, String errorMessage, Object tag) {
            // The tag is the StoreItem passed by mCallback; its title heads the error dialog.
            showErrorDialog((StoreItem) tag, errorMessage);
        }

    };

    /**
     * Passed to MyScrollLisneter in loadContents; its only job here is to turn the swipe layout's
     * pull on or off.
     */
    private AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Pull-to-refresh is allowed when the list shows no rows or is at its very top: the
            // first row is visible and not scrolled above the edge. Anywhere else, a downward drag
            // scrolls the list instead.
            if (visibleItemCount == 0 || (firstVisibleItem == 0 && absListView.getChildAt(0).getTop() >= 0)) {
                mRefreshLayout.setEnabled(true);
            } else {
                mRefreshLayout.setEnabled(false);
            }
        }
    };

    /**
     * Opens the addon dialog for the item at the tapped position. The outer class is named because
     * the parameter called adapter hides the field of the same name.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			showAddonPopup(GameBarItemsFragment.this.adapter.getItem(position));
		}
	};

    //------------ Check server communication for Buy Addons ----------------

	private AppWebServiceCallback buyItemCallback = new AppWebServiceCallback() {

        // Reply to buyAddon. Here the response is cast to a Boolean array, and only a true first
        // entry leads to a toast naming the bought item and a reload of the list.
        @Override
        public <T> void onSucess(Object response, Object tag) {
        	Log.d("Calmerix", "ITEM BOUTGH: " + tag);
            if (mActivity != null) {
                Boolean[] bs = (Boolean[]) response;
                if (bs.length > 0) {
                    boolean value = bs[0];
                    if (value) {
                        Toast.makeText(mActivity, getString(R.string.item_successfully_bought, ((StoreItem) tag).getTitle()), Toast.LENGTH_SHORT).show();
                        loadContents();
                    }
                }
            }
        }

        @Override
        public void onProgress(float percentage, Object tag) {
        }

        @Override
        public void onFailure(int failCode, String errorMessage, Object tag) {
        	Log.d("Calmerix", "ITEM BOUTGH onFailure: " + failCode);
            // The tag is the StoreItem handed to buyAddon, so the dialog is titled with that item.
            showErrorDialog((StoreItem) tag, errorMessage);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With mainFragment set, the game bar layout is used; otherwise the store layout is. Both
        // layouts must hold a list, a button and a refresh view under the same ids, since the same
        // lookups follow.
        if (mainFragment != null && mainFragment instanceof GameBarFragment) {
            mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_game_bar_items, container, false);
            list = (ListView) mRootView.findViewById(R.id.fragment_game_bar_items_list);
            storeButton = (LinearLayout) mRootView.findViewById(R.id.fragment_game_bar_items_button);
            mRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.fragment_game_bar_swipe_refresh);
        } else {
            mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_store_items, container, false);
            list = (ListView) mRootView.findViewById(R.id.fragment_game_bar_items_list);
            storeButton = (LinearLayout) mRootView.findViewById(R.id.fragment_game_bar_items_button);
            mRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.fragment_game_bar_swipe_refresh);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so every view looked up there exists when initView wires it and
        // starts the first load.
        initView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the dialogs, the inflater and the reply handlers, which check it before
        // touching the UI.
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that server replies arriving after detach skip their UI work.
        mActivity = null;
    }

    private void initView() {
        mRefreshLayout.setOnRefreshListener(refreshListener);
        mRefreshLayout.setColorSchemeResources(R.color.calmerix_red);
        // A non-empty title hides the store shortcut, turns the root black and makes the list
        // transparent. An empty or null title shows the button and links it to StoreActivity.
        if (!TextUtils.isEmpty(title)) {
            storeButton.setVisibility(View.GONE);
            mRootView.setBackgroundColor(getResources().getColor(android.R.color.black));
            list.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            storeButton.setOnClickListener(null);
        } else {
            storeButton.setVisibility(View.VISIBLE);
            storeButton.setOnClickListener(storeButtonClick);
        }
        LayoutInflater inflater = (LayoutInflater) this.mActivity.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        // The game bar layout has its own error container. The store layout instead gets a generic
        // error page appended to its items container, kept invisible until showErrorScreen.
        if (mainFragment != null && mainFragment instanceof GameBarFragment) {
            errorLayout = mRootView.findViewById(R.id.fragment_game_bar_items_error_container);
        } else {
            errorLayout = inflater.inflate(R.layout.page_error_layout, mRootView, false);
            ((ImageView) errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(R.drawable.no_content_error_image);
            errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.GONE);
            ((TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_message)).setText(getString(R.string.no_songs_error));
            errorLayout.setVisibility(View.INVISIBLE);
            ((LinearLayout) mRootView.findViewById(R.id.fragment_game_bar_items_container)).addView(errorLayout);
        }

        // The loading overlay is added as the root's last child so it draws above the list, and
        // its rotation repeats without end.
        loadingView = inflater.inflate(R.layout.transparent_loading, mRootView, false);
        mRootView.addView(loadingView);
        ImageView loadingImage = (ImageView) loadingView.findViewById(R.id.loading_image);

        Animation anim = AnimationUtils.loadAnimation(this.mActivity, R.anim.rotation);
        anim.setRepeatCount(Animation.INFINITE);
        loadingImage.startAnimation(anim);

        loadContents();
    }

    /**
     * Hides the list behind the spinner and requests the items with the token and an image size
     * taken from the screen density. Each success builds a fresh adapter and registers the scroll
     * and click listeners again. An empty array hides the list and shows the no-items screen.
     */
    public void loadContents() {
        loadingView.setVisibility(View.VISIBLE);
        list.setVisibility(View.INVISIBLE);
        if (getActivity() != null) {
            AppWebServiceRequester.startRequest(getActivity(), 45, 0, new AppWebServiceCallback() {
                @Override
                public <T> void onSucess(Object response, Object tag) {
                    // A null activity means the fragment left while the request ran, so the reply
                    // is dropped.
                    if (getActivity() != null) {
                        loadingView.setVisibility(View.GONE);
                        StoreItem[] items = (StoreItem[]) response;
                        storeItems = items;
                        List<SongData> fillin = new ArrayList<SongData>();
                        for (int i = 0; i < 3; i++) {
                            fillin.add(null);
                        }
                        // Set the adapter
                        adapter = new GameBarItemsAdapter(getActivity(), R.layout.fragment_game_bar_items_row, new ArrayList<StoreItem>(Arrays.asList(storeItems)), mCallback);

                        list.setAdapter(adapter);

                        // Stops the pull-to-refresh indicator when the load was started by a
                        // swipe.
                        mRefreshLayout.setRefreshing(false);

                        list.setOnScrollListener(new MyScrollLisneter(TPImageService.imageLoader, true, true, listScrollListener));
                        list.setOnItemClickListener(itemClickListener);
                        
                        if (storeItems.length == 0) {
                        	list.setVisibility(View.GONE);
                        	showErrorScreen(R.drawable.no_content_store, getString(R.string.store_no_items_title), getString(R.string.store_no_items_message));
                        } else {
                        	list.setVisibility(View.VISIBLE);
                        	hideErrorScreen();
                        }
                    }
                }

                // On failure the list stays invisible, and the same no-items screen used for an
                // empty result is shown.
                @Override
                public void onFailure(int failCode, String errorMessage, Object tag) {
                    if (mActivity != null) {
                        loadingView.setVisibility(View.GONE);
                        mRefreshLayout.setRefreshing(false);
                        showErrorScreen(R.drawable.no_content_store, getString(R.string.store_no_items_title), getString(R.string.store_no_items_message));
                    }
                }

                @Override
                public void onProgress(float percentage, Object tag) {

                }
            }, null, new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
                    new Pair<>("image_size", Utils.getMyDensity(getActivity())));
        }
    }

    /**
     * Both buttons only dismiss the dialog, which is headed by the item's title. Nothing is shown
     * once the fragment is detached.
     */
    private void showErrorDialog(StoreItem item, String errorMessage) {
        if (mActivity != null) {
            CalmerixDialog.showCommonDialog(mActivity, item.getTitle(), errorMessage, getString(R.string.ok_button),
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
    }

  //---------- Show popup for clicked Addon --------------------------------

    public void showAddonPopup(StoreItem item) {
		// The addon dialog's coins button closes it and moves to the confirm step with the item
		// the dialog reports.
		CalmerixDialog.showAddonsDialog(mActivity, item, new CalmerixDialog.CalmerixStoreDialogCallback() {
			@Override
			public void onCoinsClick(Dialog dialog, StoreItem item) {
				dialog.dismiss();
				showConfirmBuyPopup(item);
			}
		});
    }

    private void showConfirmBuyPopup(final StoreItem item) {
		// The message is filled with the item's price. Only the buy button goes on to buyAddon;
		// cancel just dismisses.
		CalmerixDialog.showCommonDialog(mActivity, item.getTitle(), getString(R.string.confirm_buy_item, item.getPrice()),
				getString(R.string.buy), getString(R.string.popup_cancel_btn_text), new CalmerixDialog.CalmerixDialogCallback() {
					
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
	
	
  //-------- Communicate with server for buy Addon ------------------------

	private void buyAddon(StoreItem item) {
		
		// Sends the purchase with the token, the item id and the language. The item travels as the
		// tag that buyItemCallback reads for its toast and its error dialog.
		AppWebServiceRequester.startRequest(mActivity, 55, 2, buyItemCallback, item,
                new Pair<String, String>("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
                new Pair<>("item_id", item.getId()),
                new Pair<String, String>("lang", getString(R.string.lang)));
	}

    /**
     * Opens StoreActivity. It is attached only when no title is set.
     */
    private View.OnClickListener storeButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent it = new Intent(mActivity, StoreActivity.class);
			mActivity.startActivity(it);
		}
	};

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadContents();
        }
    };

    /**
     * Must be called before onCreateView, which chooses the layout from it; initView chooses the
     * error container the same way.
     */
    public void setMainFragment(GameBarFragment game_bar_fragment) {
        mainFragment = game_bar_fragment;
    }

    /**
     * Read by initView and returned by toString. A null or empty title leaves the store button
     * visible.
     */
    public void setTitle(String string) {
        title = string;
    }

    @Override
    public String toString() {
        // Returns whatever setTitle stored, or null if it was never called.
        return title;
    }

    /**
     * An empty title or message hides that line instead of showing blank text. The error view then
     * fades in upward over 500 ms. In the game bar layout errorLayout is that layout's own
     * container, so its children must carry the page_error_layout ids.
     */
    private void showErrorScreen(int image, String title, String message) {
        ((ImageView) errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(image);
        if (TextUtils.isEmpty(title)) {
            errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.GONE);
        } else {
            errorLayout.findViewById(R.id.page_error_layout_title).setVisibility(View.VISIBLE);
            ((TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_title)).setText(title);
        }
        if (TextUtils.isEmpty(message)) {
            errorLayout.findViewById(R.id.page_error_layout_message).setVisibility(View.GONE);
        } else {
            errorLayout.findViewById(R.id.page_error_layout_message).setVisibility(View.VISIBLE);
            ((TPFontableTextView) errorLayout.findViewById(R.id.page_error_layout_message)).setText(message);
        }
        errorLayout.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeInUp).duration(500).interpolate(new DecelerateInterpolator()).playOn(errorLayout);
    }

    private void hideErrorScreen() {
        errorLayout.setVisibility(View.GONE);
    }

}
