/*
 * Feed entry for a blog post, read from a JSON object into a title, an excerpt, a featured image
 * and a post address built from the slug. Drawing shows the title, the excerpt with its HTML
 * markup removed and the rounded cover image. Tapping the more link opens the settings screen,
 * with extras carrying the post address and the title Blog.
 */
package com.calmerix.feed;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calmerix.R;
import com.calmerix.settings.SettingsActivity;
import com.calmerix.util.RoundedTransformation;
import com.calmerix.util.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBlog extends FeedItem {
	String title;
	String description;
	String url;
	String featuredImage;
	
	public FeedBlog(JSONObject objectModel) {
		mType = FEED_TYPE.BLOG;
		parse(objectModel);
	}
	
	public class ViewHelper {
		TextView tvTitle;
		TextView tvDescription;
		ImageView ivCover;
		TextView tvMore;
	}
	
	@Override
	public int getViewType() {
		return 4;
	}
	
	@Override
	public void draw(final FeedActivity mContext, FeedAdapter adapter, View v, int position) {
		ViewHelper mHelper = (ViewHelper) v.getTag();
		
		mHelper.tvTitle.setText(title);
		mHelper.tvDescription.setText(Html.fromHtml(description).toString().trim());
	
		// Picasso rejects an empty path, so an empty image field is passed as null instead.
		Picasso.with(mContext).load(featuredImage.isEmpty() ? null : featuredImage).transform(new RoundedTransformation(10, 0)).into(mHelper.ivCover);
	
		mHelper.tvMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TLog.d(this, "Url is: " + url);
				
				Intent intent = new Intent(mContext, SettingsActivity.class);
				intent.putExtra("settings:init_edit", 2);
				intent.putExtra("settings:init_edit:url", url);
				intent.putExtra("settings:init_edit:title", "Blog");
				
				mContext.startActivity(intent);
			}
		});
	}
	
	@Override
	public View tagView(View v) {
		ViewHelper vh = new ViewHelper();
		vh.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		vh.tvDescription = (TextView) v.findViewById(R.id.tvDescription);
		vh.ivCover = (ImageView) v.findViewById(R.id.ivCover);
		vh.tvMore = (TextView) v.findViewById(R.id.tvMore);
		v.setTag(vh);
		
		return v;
	}
	
	@Override
	public int getLayout() {
		return R.layout.row_feed_blog;
	}
	
    /**
     * Text fields start empty so that a failed parse still draws. Keys are read in order, and the
     * first missing one stops parsing and leaves the later fields empty. url has no default, so it
     * stays null when title or slug is missing.
     */
    public void parse(JSONObject objectModel) {
    	
    	title = "";
    	description = "";
    	featuredImage = "";
    	
    	try {
			title = objectModel.getString("title");
			url = "http://www.app.example/blog/" + objectModel.getString("slug");
			description = objectModel.getString("excerpt");
			featuredImage = objectModel.getString("featured_image");
		} catch (JSONException e) {
		}
    }

}
