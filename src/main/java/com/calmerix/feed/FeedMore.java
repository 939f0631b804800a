/*
 * Collapsed row that stands for a list of feed items not shown yet. draw shows how many there are
 * and, on tap, passes the row's position to FeedActivity.showAtPosition. getMore returns the same
 * list that was given to the constructor, not a copy.
 */
package com.calmerix.feed;

import android.view.View;
import android.widget.TextView;

import com.calmerix.R;

import java.util.ArrayList;

public class FeedMore extends FeedItem {
	public static final int MAX_SHOW = 2;
	ArrayList<FeedItem> mMore;

	public FeedMore(ArrayList<FeedItem> lista) {
		mType = FEED_TYPE.MORE;
		mMore = lista;
	}

	@Override
	public int getViewType() {
		return VIEW_TYPE_MORE;
	}

	@Override
	public View tagView(View v) {
		ViewHelper vh = new ViewHelper();
		vh.tvText = (TextView) v.findViewById(R.id.tvText);
		vh.container = v.findViewById(R.id.rlContainer);
		v.setTag(vh);
		return v;
	}

	@Override
	public void draw(final FeedActivity mContext, FeedAdapter mAdapter, View v,
			final int position) {
		ViewHelper mHelper = (ViewHelper) v.getTag();

		mHelper.tvText.setText(mContext.getString(R.string.feed_more,
				mMore.size()));
		mHelper.container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Uses the position passed to the draw call that set this listener.
				mContext.showAtPosition(position);
			}
		});
	}

	public int getLayout() {
		return R.layout.row_feed_more;
	}

	public ArrayList<FeedItem> getMore() {
		return mMore;
	}

	class ViewHelper {
		TextView tvText;
		View container;
	}
}
