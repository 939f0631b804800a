/*
 * Supplies the pages of the store highlights pager, one per item in elems, and the icons for its
 * IconPageIndicator. Each page is inflated from store_highlight_item and shows the item's title,
 * its price on both the buy and the locked buttons, and its image loaded through the shared image
 * loader. Whether the item can be bought decides which button is visible. Clicks on the page or on
 * the locked button go to storeItemClick, and clicks on the buy button go to storeBuyItemClick.
 */
package com.calmerix.store;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.StoreItem;
import com.calmerix.tools.Utils;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.views.TPFontableTextView;
import pt.fenvenor.views.TPViewPager;

public class StoreAddonsHighlightsPagerAdapter extends PagerAdapter implements IconPagerAdapter {

    private TPViewPager viewPager;
    private Activity context;
    private ArrayList<StoreItem> elems;
    private StoreAddonsFragment.IStoreItemAddon mCallback;

    public StoreAddonsHighlightsPagerAdapter(Activity context, ArrayList<StoreItem> elems, StoreAddonsFragment.IStoreItemAddon mCallback) {
        this.context = context;
        // The list is kept by reference, not copied, so it is the fragment's highlights list
        // itself.
        this.elems = elems;
        this.mCallback = mCallback;
        // This pager is never shown; it exists so the indicator inside each page has a pager to
        // bind to, and its one-page dummy adapter gives that indicator a single icon.
        viewPager = new TPViewPager(context);
        HighlightsDummyPagerAdapter dummyAdapter = new HighlightsDummyPagerAdapter();
        viewPager.setAdapter(dummyAdapter);
    }

    @Override
    public int getIconResId(int index) {
        // Every page gets the same icon, and the index is not used.
        return R.drawable.onboard_pager_indicator_selector;
    }

    @Override
    public int getCount() {
        return elems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    /**
     * position is final, so each listener reports the item at that index of elems when it is
     * clicked.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        RelativeLayout root = (RelativeLayout) context.getLayoutInflater().inflate(R.layout.store_highlight_item, container, false);

        TPFontableTextView itemTitle = (TPFontableTextView) root.findViewById(R.id.store_highlight_item_title);
        itemTitle.setText(elems.get(position).getTitle());

        TPFontableTextView itemPrice = (TPFontableTextView) root.findViewById(R.id.store_highlight_item_buy_button_coins);
        itemPrice.setText(String.valueOf(elems.get(position).getPrice()));

        TPFontableTextView itemPriceLocked = (TPFontableTextView) root.findViewById(R.id.store_highlight_item_buy_button_coins_locked);
        itemPriceLocked.setText(String.valueOf(elems.get(position).getPrice()));

        ImageView itemImage = (ImageView) root.findViewById(R.id.store_highlight_item_image);
        TPImageService.imageLoader.displayImage(Utils.getMyImage(context, elems.get(position).getImage()),
                itemImage,
                CalmerixApplication.storeHighlightsImagesLoader);

        IconPageIndicator pagerIndicator = (IconPageIndicator) root.findViewById(R.id.store_highlight_item_pager_indicator);

        pagerIndicator.setViewPager(viewPager);
        // Each page carries its own indicator, bound to the private pager and always hidden; the
        // visible dots come from the fragment's indicator.
        pagerIndicator.setVisibility(View.INVISIBLE);

        LinearLayout buyButton = (LinearLayout) root.findViewById(R.id.store_highlight_item_buy_button);
        LinearLayout buyButtonLocked = (LinearLayout) root.findViewById(R.id.store_highlight_item_buy_button_locked);
        // A buyable item shows the buy button; otherwise the locked button shows, and its click
        // opens the item dialog rather than buying.
        if (elems.get(position).isUserCanBuy()) {
            buyButtonLocked.setVisibility(View.GONE);
            buyButton.setVisibility(View.VISIBLE);
        } else {
            buyButtonLocked.setVisibility(View.VISIBLE);
            buyButton.setVisibility(View.GONE);
        }


        buyButtonLocked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.storeItemClick(elems.get(position));
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.storeBuyItemClick(elems.get(position));
            }
        });

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.storeItemClick(elems.get(position));
            }
        });


        // The page must be added to the container and returned as the key, since isViewFromObject
        // matches by identity and destroyItem removes that same view.
        container.addView(root);

        return root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Backs only the private pager and just reports one page and its icon.
     */
    private class HighlightsDummyPagerAdapter extends PagerAdapter implements IconPagerAdapter{

        public HighlightsDummyPagerAdapter() {}

        @Override
        public int getIconResId(int index) {
            return R.drawable.onboard_pager_indicator_selector;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }
    }
}
