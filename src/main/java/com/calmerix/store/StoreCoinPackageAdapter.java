/*
 * Binds each CoinPackage in a list to a row showing its coin amount, extra info and price, and
 * sends a tap on the price area to the store callback as a purchase. getView reuses recycled rows
 * through a tag-held ViewHolder, so child views are looked up only once per inflated row and every
 * bind rewrites all fields.
 */
package com.calmerix.store;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.calmerix.R;
import com.calmerix.database.CoinPackage;

import java.util.List;

import pt.fenvenor.views.TPFontableTextView;

public class StoreCoinPackageAdapter extends ArrayAdapter<CoinPackage> {
    // Context
    private Activity mContext;

    // Some adapter items
    private int mResourceId;
    private List<CoinPackage> mCoinList;
    private StoreActivity.ICalmerixStore mCallback;

    public StoreCoinPackageAdapter(Context context, int resource, List<CoinPackage> objects,
            StoreActivity.ICalmerixStore callback) {
        super(context, resource, objects);

        // The context is cast to Activity so getView can use its layout inflater; passing any
        // other kind of Context fails here with a ClassCastException.
        mContext = (Activity) context;
        mResourceId = resource;
        mCoinList = objects;
        mCallback = callback;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return mCoinList == null ? 0 : mCoinList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final CoinPackage item = mCoinList.get(position);

        if (view == null) {
            final ViewHolder helper = new ViewHolder();
            view = mContext.getLayoutInflater().inflate(mResourceId, parent, false);
            helper.mainValue = (TPFontableTextView) view.findViewById(R.id.popup_list_item_row_main);
            helper.secondaryValue = (TPFontableTextView) view.findViewById(R.id.popup_list_item_row_secondary);
            helper.coins = (TPFontableTextView) view.findViewById(R.id.popup_list_item_row_coins);
            helper.coinsContainer = (LinearLayout) view.findViewById(R.id.popup_list_item_row_coins_container);
            view.setTag(helper);
        }

        // Both fresh and recycled rows reach this point with the holder in their tag, so the lines
        // below always overwrite whatever the previous item left in the row.
        final ViewHolder helper = (ViewHolder) view.getTag();
        helper.mainValue.setText(String.valueOf(item.getCoins()));
        helper.secondaryValue.setText(item.getOtherInfo());
        // The store price string is shown when it is non-empty; for a null or empty store price
        // the euro price is shown instead, e.g. store price "" with euro price 1.99 gives "1.99".
        if (TextUtils.isEmpty(item.getPriceStore())) {
            helper.coins.setText(String.valueOf(item.getPriceEuros()));
        } else {
            helper.coins.setText(String.valueOf(item.getPriceStore()));
        }
        // A new listener is set on every bind so a recycled row buys the package it now shows, not
        // the one it was first inflated for.
        helper.coinsContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCallback.buyItem(item);
            }
        });

        return view;
    }

    /**
     * Caches the four child views of a row so they are found once per inflated row and reused on
     * every later bind.
     */
    private class ViewHolder {
        TPFontableTextView mainValue;
        TPFontableTextView secondaryValue;
        TPFontableTextView coins;
        LinearLayout coinsContainer;
    }
}
