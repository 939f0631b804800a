/*
 * Row for a playlist in the feed. The constructor parses the playlist JSON with Gson and stamps
 * each song with the playlist id. draw inflates up to three song rows, each handled by FeedSong's
 * own tagView and draw, and shows the name, owner and how many songs remain. Tapping the more area
 * opens PlaylistActivity for a result.
 */
package com.calmerix.feed;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.database.Playlist;
import com.calmerix.playlist.PlaylistActivity;

public class FeedPlaylist extends FeedItem {

	public Playlist pl;

	public FeedPlaylist(String objectModel) {
		super();
		mType = FEED_TYPE.PLAYLIST;
		parse(objectModel);
	}

	public int getViewType() {
		return VIEW_TYPE_PLAYLIST;
	}

	@Override
	public void draw(final FeedActivity mContext, FeedAdapter mAdapter, View v,
			final int position) {
		ViewHelper mHelper = (ViewHelper) v.getTag();

		// The container may still hold song rows from an earlier draw of this view, and they would
		// pile up if not removed first.
		mHelper.llSongContainer.removeAllViews();

		// show at most three songs of the playlist inline
		int maxSongs = 3;
		// Clamps to the list size; a playlist whose song list has 2 entries shows 2 rows.
		if (pl.getSongs().size() < maxSongs)
			maxSongs = pl.getSongs().size();
		for (int i = 0; i < maxSongs; i++) {
			FeedSong f = new FeedSong(pl.getSongs().get(i));
			View feedView = mContext.getLayoutInflater().inflate(
					R.layout.row_feed_song_playlist, null);
			feedView = f.tagView(feedView);
			f.draw(mContext, mAdapter, feedView, position);
			mHelper.llSongContainer.addView(feedView);
		}

		mHelper.tvName.setText(pl.getName());
		mHelper.tvUsername.setText(pl.getUsername());

		// Uses the reported total rather than the list size. For example, 10 songs with 3 shown
		// gives 7, which both picks the plural form and fills the number.
		int temp = pl.getNumber_of_songs() - maxSongs;
		mHelper.tvMore.setText(mContext.getResources().getQuantityString(R.plurals.feed_playlist_more,
				temp, temp));

		mHelper.rlMoreContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent mIntent = new Intent(mContext, PlaylistActivity.class);
				mIntent.putExtra("playlist:init", 1);
				mIntent.putExtra("playlist", pl.getId());
				mIntent.putExtra("user_id", pl.getUserId());
				mIntent.putExtra("title", pl.getName());
				// The result comes back to FeedActivity under request code 11.
				mContext.startActivityForResult(mIntent, 11);
			}
		});

	}

	@Override
	public View tagView(View v) {
		ViewHelper vh = new ViewHelper();
		vh.tvName = (TextView) v.findViewById(R.id.tvName);
		vh.tvUsername = (TextView) v.findViewById(R.id.tvUsername);
		vh.tvMore = (TextView) v.findViewById(R.id.tvText);
		vh.rlMoreContainer = (RelativeLayout) v
				.findViewById(R.id.rlMoreContainer);
		vh.llSongContainer = (LinearLayout) v
				.findViewById(R.id.llSongContainer);
		v.setTag(vh);
		return v;
	}

	public int getLayout() {
		return R.layout.row_feed_playlist;
	}

	public void parse(String objectModel) {
		Gson g = new Gson();
		pl = g.fromJson(objectModel, Playlist.class);
		// Each SongData receives the id of the playlist it was parsed from.
		for (SongData songData : pl.getSongs()) {
			songData.setPlaylistId(pl.getId());
		}
	}

	class ViewHelper {
		TextView tvName, tvUsername, tvMore;
		LinearLayout llSongContainer;
		RelativeLayout rlMoreContainer;
	}
}
