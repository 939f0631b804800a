/*
 * Shows a mixed feed in a list: each FeedItem supplies its own layout, view holder and drawing,
 * and the adapter also holds the songs currently buffering and playing.
 */
package com.calmerix.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calmerix.SongData;

import java.util.ArrayList;

public class FeedAdapter extends ArrayAdapter<FeedItem> {
	ArrayList<FeedItem> mFeed;
	FeedActivity mContext;
	public SongData currentBufferSong;
	public SongData currentPlayingSong;
	
	public FeedAdapter(FeedActivity context, int layoutResourceId, ArrayList<FeedItem> objects) {
		super(context, layoutResourceId, objects);
		mFeed = objects;
		mContext = context;
	}
	
	/**
	 * Inflates and tags a row only when none is recycled; rows are recycled only within one view
	 * type, so a recycled row already carries this item's holder and only needs draw.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mContext.getLayoutInflater().inflate(mFeed.get(position).getLayout(), parent, false);
			view = mFeed.get(position).tagView(view);
		}
		
		mFeed.get(position).draw(mContext, this, view, position);
		
		return view;
    }
	
	/**
	 * Every item's getViewType must fall between zero and this count minus one.
	 */
	@Override
	public int getViewTypeCount() {
		return FeedItem.FEED_TYPE.values().length;
	}
	
	@Override
    public int getItemViewType(int position) {
        return mFeed.get(position).getViewType();
    }
	
	/**
	 * The item at position must be a FeedMore; it is replaced in place by its hidden items, e.g.
	 * [A, More(B,C), D] becomes [A, B, C, D].
	 */
	public void showAtPosition(int position) {
		ArrayList<FeedItem> temp = ((FeedMore) mFeed.get(position)).getMore();
		mFeed.remove(position);
		mFeed.addAll(position, temp);
		notifyDataSetChanged();
	}

	public void setCurrentBufferSong(SongData data) {
		currentBufferSong = data;
	}
	
	public void setCurrentPlayingSong(SongData data) {
		currentPlayingSong = data;
	}
}
