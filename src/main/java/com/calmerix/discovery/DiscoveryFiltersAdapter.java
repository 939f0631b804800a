/*
 * Adapts a mixed list of SongGenre and TopCountry objects into rows that show each item's title,
 * for both the closed view and the dropdown of a spinner-style widget. The list given to the
 * constructor is kept and read directly for the count, the items and the rows, and both view
 * methods build their rows the same way.
 */
package com.calmerix.discovery;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calmerix.R;
import com.calmerix.database.SongGenre;
import com.calmerix.database.TopCountry;

import java.util.ArrayList;
import java.util.List;

import pt.fenvenor.views.TPFontableTextView;

public class DiscoveryFiltersAdapter extends ArrayAdapter<Object> {

	@SuppressWarnings("unused")
	private int mResource;
	/**
	 * Same list object passed to the superclass; getCount, getItem and both view methods read it
	 * directly.
	 */
	private List<Object> mLista;
	private Activity mContext;

	public DiscoveryFiltersAdapter(Activity context, int textViewResourceId, ArrayList<Object> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		mResource = textViewResourceId;
		mLista = objects;
	}

	@Override
	public int getCount() {
		return mLista.size();
	}

	@Override
	public Object getItem(int position) {
		return mLista.get(position);
	}

	/**
	 * Row text comes from getTitle for genres and countries, and any other object gets an empty
	 * string. For example, two genres and one country give three rows showing their titles.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		final Object object = this.mLista.get(position);
		// A new row is inflated for every position; convertView is not reused.
		final View row = mContext.getLayoutInflater().inflate(R.layout.discovery_filter_item_row, parent, false);
		final TPFontableTextView description = (TPFontableTextView) row.findViewById(R.id.discovery_filter_item_text);
		String rowTitle = "";
		if (object instanceof SongGenre) {
			SongGenre genre = (SongGenre) object;
			rowTitle = genre.getTitle();
		} else if (object instanceof TopCountry) {
			TopCountry country = (TopCountry) object;
			rowTitle = country.getTitle();
		}
		description.setText(rowTitle);

		return row;
	}

	/**
	 * Builds dropdown rows exactly as getView does.
	 */
	@Override
	public View getDropDownView(int position, View convertView, final ViewGroup parent) {

		final Object object = this.mLista.get(position);
		// A new row is inflated for every position; convertView is not reused.
		final View row = mContext.getLayoutInflater().inflate(R.layout.discovery_filter_item_row, parent, false);
		final TPFontableTextView description = (TPFontableTextView) row.findViewById(R.id.discovery_filter_item_text);
		String rowTitle = "";
		if (object instanceof SongGenre) {
			SongGenre genre = (SongGenre) object;
			rowTitle = genre.getTitle();
		} else if (object instanceof TopCountry) {
			TopCountry country = (TopCountry) object;
			rowTitle = country.getTitle();
		}
		description.setText(rowTitle);

		return row;
	}
}
