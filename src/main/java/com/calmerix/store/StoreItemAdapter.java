/*
 * Binds StoreItem addons to rows with an image, title and a price shown on either a normal or a
 * locked buy panel. Recycled rows keep their child views in a tag-held ViewHelper, and every bind
 * rewrites texts, image, panel visibility and listeners. Text is set through View.post, so it
 * appears on a later pass of the UI message queue rather than during getView. The normal panel
 * reports a buy and the locked panel an item tap through the IStoreItemAddon callback from
 * StoreAddonsFragment.
 */
package com.calmerix.store;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.StoreItem;
import com.calmerix.tools.Utils;

import java.util.List;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.views.TPFontableTextView;

public class StoreItemAdapter extends ArrayAdapter<StoreItem> {
	// Context
	private Activity mContext;

	// Some adapter vars
	private int mResource;
	private List<StoreItem> mLista;
	private StoreAddonsFragment.IStoreItemAddon mCallBack;

	public StoreItemAdapter(Activity context, int layoutResourceId, List<StoreItem> objects, StoreAddonsFragment.IStoreItemAddon callback) {
		super(context, layoutResourceId, objects); 
		this.mContext = context;
		this.mResource = layoutResourceId;
		this.mLista = objects;
		this.mCallBack = callback;
	}

	@Override
	public int getCount() {
		return mLista.size();
	} 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		// The item is final so the posted runnables and click listeners below capture this bind's
		// item.
		final StoreItem item = mLista.get(position);
 
		// A new row is inflated and its children looked up only when there is no view to recycle.
		if (row == null) {

			final ViewHelper helper = new ViewHelper();

			row = mContext.getLayoutInflater().inflate(R.layout.store_item, parent, false);
			
			helper.storeItemImage = (ImageView) row.findViewById(R.id.store_item_image);
			helper.storeItemTitle = (TPFontableTextView) row.findViewById(R.id.store_item_title);
			helper.storeItemPrice = (TPFontableTextView) row.findViewById(R.id.store_item_buy_button_coins);
			helper.storeItemPriceLocked = (TPFontableTextView) row.findViewById(R.id.store_item_buy_button_coins_locked);
			helper.storeBuyButtonLocked = (LinearLayout) row.findViewById(R.id.store_item_buy_button_panel_locked);
			helper.storeBuyButtonNormal = (LinearLayout) row.findViewById(R.id.store_item_buy_button_panel);

			row.setTag(helper);
		}
		
		final ViewHelper helper = (ViewHelper) row.getTag();
		
		// Posted runnables run later in the order they were queued, so when a recycled row is
		// bound twice in a row its text ends with the later bind's values.
		helper.storeItemTitle.post(new Runnable() {
			@Override
			public void run() {
				helper.storeItemTitle.setText(item.getTitle());
			}
		});

		helper.storeItemPrice.post(new Runnable() {
			@Override
			public void run() {
				helper.storeItemPrice.setText(String.valueOf(item.getPrice()));
			}
		});

		// The locked label gets the same price as the normal one so the price shows whichever
		// panel is visible.
		helper.storeItemPriceLocked.post(new Runnable() {
			@Override
			public void run() {
				helper.storeItemPriceLocked.setText(String.valueOf(item.getPrice()));
			}
		});

        // The item's image value goes through Utils.getMyImage and the shared image loader with
        // the application's storeItemImagesLoader options.
        TPImageService.imageLoader.displayImage(Utils.getMyImage(mContext, item.getImage()),
				helper.storeItemImage, CalmerixApplication.storeItemImagesLoader);

		// isUserCanBuy picks the visible panel; the other one is always hidden.
		if (item.isUserCanBuy()) {
			helper.storeBuyButtonLocked.setVisibility(View.GONE);
			helper.storeBuyButtonNormal.setVisibility(View.VISIBLE);
		} else {
			helper.storeBuyButtonLocked.setVisibility(View.VISIBLE);
			helper.storeBuyButtonNormal.setVisibility(View.GONE);
		}
		
		// Listeners are set on every bind so recycled rows act on their current item: the normal
		// panel calls storeBuyItemClick and the locked one calls storeItemClick.
		helper.storeBuyButtonNormal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallBack.storeBuyItemClick(item);
			}
		});
		
		helper.storeBuyButtonLocked.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallBack.storeItemClick(item);
			}
		});

		return row;
	}
	
	/**
	 * Holds a row's child views so getView finds them once per inflated row.
	 */
	private class ViewHelper {
	 	 
		public ImageView storeItemImage; 
		public TPFontableTextView storeItemTitle; 
		public TPFontableTextView storeItemPrice;
		public TPFontableTextView storeItemPriceLocked;
		public LinearLayout storeBuyButtonNormal;
		public LinearLayout storeBuyButtonLocked;
	}
	
}
