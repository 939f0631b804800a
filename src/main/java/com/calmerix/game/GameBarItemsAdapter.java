/*
 * Binds each StoreItem to a row that shows its title and image, plus either a use button or a text
 * about expiry or remaining uses. getView reuses recycled rows through a ViewHelper stored in the
 * view tag. A tap on the use button passes the row's item to the IGameBarItems callback given at
 * construction, which makes the request itself.
 */
package com.calmerix.game;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.StoreItem;
import com.calmerix.tools.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pt.fenvenor.application.TPImageService;
import pt.fenvenor.utils.TPDateUtils;

public class GameBarItemsAdapter extends ArrayAdapter<StoreItem> {
	
	private Activity mContext;
	/**
	 * getCount and getItem read this list directly instead of the superclass's storage, so this is
	 * the list that decides the row count.
	 */
	private List<StoreItem> mLista;
	private int mResource;
	private GameBarItemsFragment.IGameBarItems mCallback;
	
	public GameBarItemsAdapter(Activity context, int resource, List<StoreItem> objects, GameBarItemsFragment.IGameBarItems callback ) {
		super(context, resource, objects);
		mContext = context;
		mResource = resource;
		mLista = objects;
		mCallback = callback;
	}

	@Override
	public int getCount() {
		return mLista.size();
	}
	
	@Override
	public StoreItem getItem(int position) {
		return mLista.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Final so the click listener below can capture the item of this position.
		final StoreItem storeItem = mLista.get(position);
		ViewHelper helper;
		// Only a fresh row is inflated and has its child views looked up; a recycled convertView
		// already carries its ViewHelper in the tag.
		if (view == null) {
			helper = new ViewHelper();
			view = mContext.getLayoutInflater().inflate(R.layout.fragment_game_bar_items_row, parent, false);
			helper.expires = (TextView) view.findViewById(R.id.fragment_game_bar_item_expires);
			helper.title = (TextView) view.findViewById(R.id.fragment_game_bar_item_title);
			helper.pic = (ImageView) view.findViewById(R.id.fragment_game_bar_item_pic);
			helper.btn = (RelativeLayout) view.findViewById(R.id.fragment_game_bar_item_use_button);
			view.setTag(helper);
		}
		helper = (ViewHelper) view.getTag();
		
		helper.title.setText(storeItem.getTitle());
		// Both branches set both visibilities because a recycled row may still hold the opposite
		// state from the item it showed before.
		if (storeItem.isCanUse()) {
			helper.btn.setVisibility(View.VISIBLE);
			helper.expires.setVisibility(View.GONE);
		} else {
			helper.btn.setVisibility(View.GONE);
			helper.expires.setVisibility(View.VISIBLE);
			// A positive expiry is counted from the current moment: with 3600 seconds the date
			// shown is one hour ahead, split into month-day, year and time parts for the string.
			// Zero or less falls back to the plural text built from the remaining number of uses.
			if (storeItem.getExpiresInSeconds() > 0) {
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.SECOND, storeItem.getExpiresInSeconds());
				Date date = cal.getTime();
				helper.expires.setText(mContext.getString(R.string.item_expires_at,
						TPDateUtils.dateToString(date, "MMM dd"), TPDateUtils.dateToString(date, "yyyy"), TPDateUtils.dateToString(date, "HH:mm:ss")));
			} else {
				helper.expires.setText(mContext.getResources().getQuantityString(R.plurals.game_bar_my_items_left, storeItem.getNumberOfUses(), storeItem.getNumberOfUses()));
			}
		}

		// Set on every bind so a recycled row's button acts on its current item, not the one it
		// showed before.
		helper.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				mCallback.userButtonClick(storeItem);
			}
		});

		TPImageService.imageLoader.displayImage(Utils.getMyImage(mContext, storeItem.getImage()), helper.pic, CalmerixApplication.storeItemImagesLoader);
		
		return view;
	}
	
	/**
	 * Keeps a row's child views so rebinding a recycled row skips the findViewById lookups.
	 */
	private class ViewHelper {
		public TextView expires;
		public TextView title;
		public ImageView pic;
		public RelativeLayout btn;
	}

}
