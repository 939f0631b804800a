/*
 * Abstract base for one row of the feed list. Each subclass sets mType in its constructor and
 * supplies a layout id and an int view type. tagView must run on a freshly inflated view before
 * draw, because draw reads the helper object that tagView stores in the view's tag.
 */
package com.calmerix.feed;

import android.view.View;

public abstract class FeedItem {

	enum FEED_TYPE {
		USER_MAIN, USER_SECONDARY, SONG, CHALLENGE, BLOG, PLAYLIST, MORE, ARTIST
	};

	FEED_TYPE mType;

	public static final int VIEW_TYPE_USER_MAIN = 0;
	public static final int VIEW_TYPE_USER_SECONDARY = 1;
	public static final int VIEW_TYPE_SONG = 2;
	public static final int VIEW_TYPE_CHALLENGE = 3;
	public static final int VIEW_TYPE_BLOG = 4;
	public static final int VIEW_TYPE_PLAYLIST = 5;
	public static final int VIEW_TYPE_MORE = 6;
	public static final int VIEW_TYPE_ARTIST = 7;

	FEED_TYPE getType() {
		return mType;
	}

	public abstract View tagView(View v);

	public abstract int getViewType();

	public abstract void draw(FeedActivity feedActivity, FeedAdapter feedAdapter, View convertView,
							   int position);

	public abstract int getLayout();
}
