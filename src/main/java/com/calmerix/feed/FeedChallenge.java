/*
 * Feed entry for an earned challenge badge, read from a JSON object into the badge name, its level
 * and its image set. Drawing shows the name and the badge image, and tapping either one opens a
 * dialog with the name, level and images.
 */
package com.calmerix.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.Image;
import com.calmerix.tools.CalmerixDialog;
import com.calmerix.tools.Utils;
import com.calmerix.util.TLog;

import org.json.JSONException;
import org.json.JSONObject;

import pt.fenvenor.application.TPImageService;

public class FeedChallenge extends FeedItem {
	String name;
	int level;
	Image badgeImages;
	
	public FeedChallenge(JSONObject objectModel) {
		mType = FEED_TYPE.CHALLENGE; 
		parse(objectModel);
	}
	
	class ViewHelper {
		TextView tvBadge;
		ImageView ivBadge;
	}
	
	/**
	 * Fixed view type for badge rows, distinct from the artist and blog types.
	 */
	@Override
	public int getViewType() {
		return 3;
	}
	
	@Override
	public View tagView(View v) {
		ViewHelper vh = new ViewHelper();
		vh.tvBadge = (TextView) v.findViewById(R.id.tvBadge);
		vh.ivBadge = (ImageView) v.findViewById(R.id.ivBadge);
		v.setTag(vh);
		
		return v;
	}
	
	@Override
	public void draw(final FeedActivity mContext, FeedAdapter adapter, View v, int position) {
		ViewHelper mHelper = (ViewHelper) v.getTag();
		mHelper.tvBadge.setText(name);
		
		TPImageService.imageLoader.displayImage(Utils.getMyImage(mContext, badgeImages), mHelper.ivBadge, CalmerixApplication.challengesImagesLoader);

		View.OnClickListener openBadge = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CalmerixDialog.showChallengeDialog(mContext, name, level, badgeImages).show();
			}
		};
		
		mHelper.tvBadge.setOnClickListener(openBadge);
		mHelper.ivBadge.setOnClickListener(openBadge);
	}

	@Override
	public int getLayout() {
		return R.layout.row_feed_challenge;
	}
	
    /**
     * name and level default to empty and zero. A missing badge or level key stops parsing and
     * leaves badgeImages null, and draw and the dialog then receive that null. The images object
     * is turned back into a string so that Gson can map it onto Image.
     */
    public void parse(JSONObject objectModel) {
    	
    	name = "";
    	level = 0;
    	
    	try {
			name = objectModel.getString("badge");
			level = objectModel.getInt("level");
			
			TLog.d(this, "Parsing: " + objectModel.getJSONObject("images").toString());
			
			badgeImages = new Gson().fromJson(objectModel.getJSONObject("images").toString(), Image.class);
		} catch (JSONException e) {
		}
		
    }
}
