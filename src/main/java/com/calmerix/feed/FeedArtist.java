/*
 * Feed entry for an artist, built from a JSON string parsed into an Artist. FeedAdapter calls
 * tagView once, when a row is inflated, to store a ViewHelper, and then calls draw on every bind
 * to fill in the name, track count and avatar and to wire the taps. Tapping the avatar or the name
 * opens the artist screen, and the more icon opens a popup menu of artist actions.
 */
package com.calmerix.feed;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.artist.ArtistActivity;
import com.calmerix.database.Artist;
import com.calmerix.popup.ArtistPopupClickListener;
import com.calmerix.popup.PopupArtistAdapter;
import com.calmerix.popup.CalmerixFloatingMenu;
import com.calmerix.tools.Utils;

import pt.fenvenor.application.TPImageService;

public class FeedArtist extends FeedItem {
	Artist artist;
	
	public FeedArtist(String data) {
		mType = FEED_TYPE.ARTIST;
		parse(data);
	}
	
	/**
	 * Fixed view type for artist rows; it must differ from the other items' types and stay below
	 * FeedAdapter's type count, so that recycled rows hold this ViewHelper.
	 */
	@Override
	public int getViewType() {
		return 7;
	}
	
	class ViewHelper {
		TextView tvName;
		TextView tvTracks;
		ImageView ivAvatar;
		ImageView ivMore;
	}
	
	@Override
	public View tagView(View v) {
		ViewHelper vh = new ViewHelper();
		vh.tvName = (TextView) v.findViewById(R.id.tvName);
		vh.tvTracks = (TextView) v.findViewById(R.id.tvTracks);
		vh.ivMore = (ImageView) v.findViewById(R.id.ivMoreOptions);
		vh.ivAvatar = (ImageView) v.findViewById(R.id.ivAvatar);
		
		v.setTag(vh);
		
		return v;
	}
	
	/**
	 * Reads the holder set by tagView, so the row must come from this item type; listeners are
	 * replaced on each bind and capture this item's artist.
	 */
	@Override
	public void draw(final FeedActivity mContext, FeedAdapter adapter, View v, int position) {
		ViewHelper mHelper = (ViewHelper) v.getTag();
		
		mHelper.tvTracks.setText(mContext.getString(R.string.feed_artist_tracks, artist.getNumber_of_songs()));
		mHelper.tvName.setText(artist.getName());

		TPImageService.imageLoader.displayImage(Utils.getMyImage(mContext, artist.getImages().getProfileImage()), mHelper.ivAvatar, CalmerixApplication.coverImagesLoader);
		
		View.OnClickListener openArtist = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, ArtistActivity.class);
				intent.putExtra("artist:id", artist.getArtistId());
				mContext.startActivity(intent);
			}
		};

		mHelper.ivAvatar.setOnClickListener(openArtist);
		mHelper.tvName.setOnClickListener(openArtist);
		mHelper.ivMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ArrayAdapter<String> mAdapter = new PopupArtistAdapter(mContext, artist);

		    	// Open floating menu
		    	CalmerixFloatingMenu mFloatingMenu = new CalmerixFloatingMenu(mContext, view);
		        mFloatingMenu.setAdapter(mAdapter);
		        // The width is measured from the menu adapter's entries so that the widest one
		        // fits.
		        mFloatingMenu.setWidth(Utils.measureContentWidth(mContext, mAdapter));
		        mFloatingMenu.setOnItemClickListener(new ArtistPopupClickListener(mContext, artist, mFloatingMenu));
		        mFloatingMenu.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.popup_background));
		        
		        mFloatingMenu.show();
			}
		});
	}
	
	@Override
	public int getLayout() {
		return R.layout.row_feed_artist;
	}
	
    /**
     * Gson maps the JSON onto Artist; draw needs artist and its images to be non-null.
     */
    public void parse(String objectModel) {
		Gson gson = new Gson();
		artist = gson.fromJson(objectModel, Artist.class);
	}

}
