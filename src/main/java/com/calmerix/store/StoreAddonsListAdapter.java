/*
 * Builds one list row per store category, showing an upper-case title over a horizontal list of
 * that category's items. Each bind creates a new StoreItemAdapter for the current items, routes
 * item clicks to storeItemClick and hides rows whose category has no items.
 */
package com.calmerix.store;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calmerix.R;
import com.calmerix.database.StoreCategoryItem;
import com.calmerix.database.StoreItem;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.List;
import java.util.Locale;

import pt.fenvenor.views.TPFontableTextView;

public class StoreAddonsListAdapter extends ArrayAdapter<StoreCategoryItem> {

    private Activity mContext;
    private int mResource;
    private List<StoreCategoryItem> mLista;
    private StoreAddonsFragment.IStoreItemAddon mCallBack;

    public StoreAddonsListAdapter(Activity context, int layoutResourceId, List<StoreCategoryItem> objects, StoreAddonsFragment.IStoreItemAddon callBack) {
        super(context, layoutResourceId, objects);
        mContext = context;
        mResource = layoutResourceId;
        // Kept by reference, so it is the fragment's category list, and the count follows that
        // list.
        mLista = objects;
        mCallBack = callBack;
    }

    @Override
    public int getCount() {
        return mLista.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHelper holder = null;

        StoreCategoryItem category = mLista.get(position);
        // A new row is inflated only when there is no recycled view; the holder in its tag saves
        // repeated findViewById lookups.
        if (view == null) {
            holder = new ViewHelper();

            view = mContext.getLayoutInflater().inflate(R.layout.store_list_item, parent, false);

            holder.categoryTitle = (TPFontableTextView) view.findViewById(R.id.store_list_item_title);
            holder.categoryItems = (HListView) view.findViewById(R.id.store_list_item_list);

            view.setTag(holder);
        }
        holder = (ViewHelper) view.getTag();

        // Locale.US keeps the upper-casing the same whatever the device language is.
        holder.categoryTitle.setText(category.getCategory().getTitle().toUpperCase(Locale.US));

        // A fresh item adapter on each bind makes a recycled row show the current category's items
        // rather than those of the row it last held.
        StoreItemAdapter adapterItem =new StoreItemAdapter(mContext, R.layout.store_item, category.getItems(), mCallBack);
        holder.categoryItems.setAdapter(adapterItem);
        holder.categoryItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the adapter the clicked list holds now, so it matches what
                // the row shows.
                StoreItemAdapter adapter = (StoreItemAdapter) parent.getAdapter();
                StoreItem item = adapter.getItem(position);

                mCallBack.storeItemClick(item);
            }
        });

        // A category with no items takes no space; a recycled view is made visible again when its
        // new category has items.
        if (category.getItems().size() == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }


        return view;
    }

    private class ViewHelper {
        public TPFontableTextView categoryTitle;
        public HListView categoryItems;
    }

}
