/*
 * Binds StoreItem goods to list rows with an image, title, description and a price on two buy
 * panels, one shown when the user can buy and one locked. Rows are recycled through a tag-held
 * ViewHelper, and every bind rewrites texts, image, panel visibility and click listeners. The
 * unlocked panel reports a buy request and the locked panel reports an item tap, both through the
 * IStoreItemGood callback from StoreGoodsFragment.
 */
package com.calmerix.store;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.StoreItem;
import com.calmerix.tools.Utils;

import java.util.List;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.views.TPFontableTextView;
import pt.fenvenor.views.TPSquareImage;

public class StoreGoodsItemAdapter extends ArrayAdapter<StoreItem> {
	// Context
	private Activity mContext;

	// Some adapter vars
	private int mResource;
	private List<StoreItem> mLista;
	private StoreGoodsFragment.IStoreItemGood mCallback;
 
	public StoreGoodsItemAdapter(Activity context, int layoutResourceId, List<StoreItem> objects, StoreGoodsFragment.IStoreItemGood callback) {
		super(context, layoutResourceId, objects); 
		this.mContext = context;
		this.mResource = layoutResourceId;
		this.mLista = objects;
		this.mCallback = callback;
	} 

	@Override
	public int getCount() {
		return mLista.size();
	} 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		  
		final StoreItem item = mLista.get(position);
		  
		// Inflation and the view lookups happen only for a new row; recycled rows reuse the helper
		// stored in their tag.
		if (row == null) {
			final ViewHelper helper = new ViewHelper();

			row = mContext.getLayoutInflater().inflate(R.layout.store_good_list_item, parent, false);
			
			helper.storeItemImage = (TPSquareImage) row.findViewById(R.id.store_good_item_image);
			helper.storeItemTitle = (TPFontableTextView) row.findViewById(R.id.store_good_item_title);
			helper.storeItemDescription = (TPFontableTextView) row.findViewById(R.id.store_good_item_description);
			helper.storeItemPrice = (TPFontableTextView) row.findViewById(R.id.store_good_item_coins_buy_button_coins);
			helper.storeItemPriceLocked = (TPFontableTextView) row.findViewById(R.id.store_good_item_coins_buy_button_coins_locked);
			helper.storeItemBuyButton = (LinearLayout) row.findViewById(R.id.store_good_item_coins);
			helper.storeBuyButtonLocked = (LinearLayout) row.findViewById(R.id.store_good_item_coins_locked);

			row.setTag(helper);
		}
		
		final ViewHelper helper = (ViewHelper) row.getTag();
		
		helper.storeItemTitle.setText(item.getTitle());
		helper.storeItemDescription.setText(item.getDescription());
		// Both price labels get the same price so whichever panel is visible shows it.
		helper.storeItemPrice.setText(String.valueOf(item.getPrice()));
		helper.storeItemPriceLocked.setText(String.valueOf(item.getPrice()));

        // The item's image value goes through Utils.getMyImage and the shared image loader, using
        // the application's storeItemImagesLoader display options.
        TPImageService.imageLoader.displayImage(Utils.getMyImage(mContext, item.getImage()),
				helper.storeItemImage, CalmerixApplication.storeItemImagesLoader);

		// isUserCanBuy decides which panel shows; exactly one of the two is visible after each
		// bind.
		if (item.isUserCanBuy()) {
			helper.storeBuyButtonLocked.setVisibility(View.GONE);
			helper.storeItemBuyButton.setVisibility(View.VISIBLE);
		} else {
			helper.storeBuyButtonLocked.setVisibility(View.VISIBLE);
			helper.storeItemBuyButton.setVisibility(View.GONE);
		}
		
		// Listeners are reset on every bind so a recycled row acts on its current item: the buy
		// panel goes to storeBuyItemClick, the locked panel to storeItemClick.
		helper.storeItemBuyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallback.storeBuyItemClick(item);
			}
		});
		
		helper.storeBuyButtonLocked.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallback.storeItemClick(item);
			}
		});

		return row;
	}
	
	/**
	 * Cache of a row's child views, kept in the row's tag so each is found once per inflated row.
	 */
	private class ViewHelper {
		public TPSquareImage storeItemImage;
		public TPFontableTextView storeItemTitle;
		public TPFontableTextView storeItemDescription;
		public TPFontableTextView storeItemPrice;
		public TPFontableTextView storeItemPriceLocked;
		public LinearLayout storeItemBuyButton;
		public LinearLayout storeBuyButtonLocked;
	}
}
