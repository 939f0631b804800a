/*
 * Builds the row for a feed activity by one user. The constructor turns the actor JSON into a User
 * with Gson. setVerb must be called before draw, because draw calls verb.equals; the other setters
 * leave zero or null if skipped. draw picks a wording method by verb and then styles the string
 * with spans: the leading name is clickable and opens the profile, the rest gets another font and
 * colour, and for sell and invest the amount is highlighted. The avatar is loaded into the row and
 * also opens the profile.
 */
package com.calmerix.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.User;
import com.calmerix.profile.ProfileActivity;
import com.calmerix.tools.Utils;
import com.calmerix.util.CustomTypefaceSpan;

import java.util.Random;

import org.json.JSONObject;

import pt.fenvenor.application.TPImageService;

public class FeedMainUser extends FeedItem {

	/**
	 * Signed amount. For sell, a positive value picks the win wording, a negative one the lose
	 * wording and zero the none wording, and the number is shown without its sign.
	 */
	int value;
	User u;
	String time;
	String verb;
	/**
	 * actor_count above 1 switches every wording method to its multi-actor string. Otherwise
	 * activity_count chooses the plural form and is passed as an argument.
	 */
	int activity_count = 0;
	int actor_count = 0;

	String displayText;

	public FeedMainUser(JSONObject actorModel) {
		super();
		mType = FEED_TYPE.USER_MAIN;
		parse(actorModel);
	}

	public int getViewType() {
		return VIEW_TYPE_USER_MAIN;
	}

	@Override
	public void draw(final FeedActivity mContext, FeedAdapter mAdapter, View v,
					 final int position) {
		final ViewHelper mHelper = (ViewHelper) v.getTag();

		// Reset on each draw so text from an earlier call on this item does not carry over; the
		// sell branch appends to this empty string.
		displayText = "";

		if (verb.equals("sell"))
			displayText += (getSellWording(mContext));
		else if (verb.equals("invest"))
			displayText = (getInvestWording(mContext));
		else if (verb.equals("blog_post")) {
			// A template is picked at random on every draw, so the same item can show a different
			// sentence each time it is redrawn.
			String[] s = mContext.getResources().getStringArray(R.array.feed_blog_post);
			Random mRandom = new Random();
			displayText = String.format(s[mRandom.nextInt(s.length)],
							getName());
		} else if (verb.equals("challenge_complete")) {
			displayText = (getChallengeWording(mContext));
		} else if (verb.equals("follow")) {
			displayText = mContext.getString(R.string.feed_playlist_follow,
					getName());
		} else if (verb.equals("create")) {
			displayText = mContext.getString(R.string.feed_playlist_create,
					getName());
		} else if (verb.equals("song_shared")) {
			displayText = (getSongSharedWording(mContext));
		} else if (verb.equals("artist_shared")) {
			displayText = (getArtistSharedWording(mContext));
		} else {
			displayText = (getName());
		}

		// The spans treat the first getFullName().length() characters as the name. For example,
		// with a 7-character name and a 31-character text, characters 7 to 31 get the other font
		// and the description colour, and characters 0 to 7 keep the default style and get the
		// clickable span.
		if (displayText != null && !displayText.equals("")) {
			SpannableString s = new SpannableString(displayText);

			s.setSpan(
					new CustomTypefaceSpan("", Typeface.createFromAsset(mContext
							.getAssets(), "fonts/GothamRnd-Book.otf")),
					u.getFullName().length(), displayText
					.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			s.setSpan(
					new ForegroundColorSpan(mContext.getResources().getColor(
							R.color.feed_blog_description)),
					u.getFullName().length(), displayText
					.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			if (verb.equals("sell")) {
				// indexOf finds the first occurrence of the digits. For value -40 it searches for
				// "40" and colours it red; for 0 neither branch runs and nothing is highlighted.
				int sellIndex = displayText.indexOf("" + Math.abs(value));
				if (sellIndex > -1) {
					if (value > 0) {
						s.setSpan(new CustomTypefaceSpan("", Typeface.createFromAsset(mContext.getAssets(), "fonts/GothamRnd-Medium.otf")), sellIndex, sellIndex + ("" + Math.abs(value)).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						s.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.calmerix_green)), sellIndex, sellIndex + ("" + Math.abs(value)).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					} else if (value < 0) {
						s.setSpan(new CustomTypefaceSpan("", Typeface.createFromAsset(mContext.getAssets(), "fonts/GothamRnd-Medium.otf")), sellIndex, sellIndex + ("" + Math.abs(value)).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						s.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.calmerix_red)), sellIndex, sellIndex + ("" + Math.abs(value)).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
				}
			} else if (verb.equals("invest")) {
				// Unlike sell, the value is searched as is, so a negative amount would have to
				// appear with its minus sign to be found.
				int investmentIndex = displayText.indexOf("" + value);
				if (investmentIndex > -1) {
					s.setSpan(new CustomTypefaceSpan("", Typeface.createFromAsset(mContext.getAssets(), "fonts/GothamRnd-Medium.otf")), investmentIndex, investmentIndex + ("" + value).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					s.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.white)), investmentIndex, investmentIndex + ("" + value).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}
			// Tapping the name opens ProfileActivity for this user. updateDrawState turns off the
			// default link underline so the name looks like plain text.
			s.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext, ProfileActivity
							.class);
					intent.putExtra("user:id", u.getUserID());
					mContext.startActivity(intent);
				}
			}, 0, u.getFullName().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan,
			// and the name could not be tapped.
			mHelper.tvText.setMovementMethod(LinkMovementMethod.getInstance());
			mHelper.tvText.setText(s);
		} else
			mHelper.tvText.setText(displayText);
		mHelper.tvTime.setText(time);

		TPImageService.imageLoader.displayImage(Utils.getMyImage(mContext,
						u.getImages().getProfileImage()), mHelper.ivAvatar,
				CalmerixApplication.userImagesLoader);

		// The listener is assigned on every draw, so the view always opens the user of the item
		// drawn into it last.
		mHelper.ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, ProfileActivity.class);
				intent.putExtra("user:id", u.getUserID());
				mContext.startActivity(intent);
			}
		});
	}

	@Override
	public View tagView(View v) {
		// Looks up the child views once and keeps them in the tag, so draw can read them without
		// calling findViewById again. The same view is returned.
		ViewHelper vh = new ViewHelper();
		vh.tvText = (TextView) v.findViewById(R.id.tvText);
		vh.tvTime = (TextView) v.findViewById(R.id.tvTime);
		vh.ivAvatar = (ImageView) v.findViewById(R.id.ivAvatar);
		v.setTag(vh);
		return v;
	}

	public int getLayout() {
		return R.layout.row_feed_user_main;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setValue(int value) {
		this.value = value;
	}

	/**
	 * Serialises the JSONObject back to a string so that Gson can map it onto User.
	 */
	public void parse(JSONObject actorModel) {
		Gson g = new Gson();
		u = g.fromJson(actorModel.toString(), User.class);
	}

	public String getName() {
		return u.getFullName();
	}

	/**
	 * Inner class that is also used by FeedSecondaryUser, whose layout must contain the same three
	 * ids.
	 */
	public class ViewHelper {
		TextView tvText, tvTime;
		ImageView ivAvatar;
	}

	public void setVerb(String verb) {
		this.verb = verb;

	}

	public void setActivityCount(int activity_count) {
		this.activity_count = activity_count;
	}

	public void setActorCount(int actor_count) {
		this.actor_count = actor_count;
	}

	/**
	 * With several actors, actor_count - 1 is passed. For example, 3 actors and value 25 give the
	 * win string with the name, 2 and 25. With one actor, activity_count both selects the plural
	 * form and fills a placeholder.
	 */
	public String getSellWording(Context ctx) {
		String res = "";
		if (actor_count > 1) {
			if (value > 0)
				res = ctx.getString(R.string.feed_sell_multiple_win, getName(),
						actor_count - 1, value);
			else if (value < 0)
				res = ctx.getString(R.string.feed_sell_multiple_lose,
						getName(), actor_count - 1, Math.abs(value));
			else
				res = ctx.getString(R.string.feed_sell_multiple_none,
						getName(), actor_count - 1);
		} else {
			if (value > 0)
				res = ctx.getResources().getQuantityString(R.plurals.feed_sell_win,
						activity_count, getName(), activity_count, value);
			else if (value < 0)
				res = ctx.getResources().getQuantityString(R.plurals.feed_sell_lose,
						activity_count, getName(), activity_count,
						Math.abs(value));
			else
				res = ctx.getResources().getQuantityString(R.plurals.feed_sell_none,
						activity_count, getName(), activity_count);
		}
		return res;
	}

	/**
	 * The argument order differs between the two strings: the multi-actor form gets name,
	 * actor_count - 1, value, while the plural form gets name, value, activity_count.
	 */
	public String getInvestWording(Context ctx) {
		String res = "";
		if (actor_count > 1)
			res = ctx.getString(R.string.feed_invest_multiple,
					getName(), actor_count - 1, value);
		else
			res = ctx.getResources().getQuantityString(R.plurals.feed_invest,
					activity_count, getName(), value, activity_count);
		return res;
	}

	/**
	 * Unlike sell and invest, the multi-actor challenge and share strings receive the whole
	 * actor_count, not actor_count - 1.
	 */
	public String getChallengeWording(Context ctx) {
		String res = "";
		if (actor_count > 1)
			res = ctx
					.getString(R.string.feed_badge_multiple, getName(),
							actor_count);
		else
			res = ctx.getResources().getQuantityString(R.plurals.feed_badge,
					activity_count, getName(), activity_count);
		return res;
	}

	public String getSongSharedWording(Context ctx) {
		String res = "";
		if (actor_count > 1)
			res = ctx.getString(R.string.feed_share_song_multiple,
					getName(), actor_count);
		else
			res = ctx.getResources().getQuantityString(R.plurals.feed_share_song,
					activity_count, getName(), activity_count);
		return res;
	}

	public String getArtistSharedWording(Context ctx) {
		String res = "";
		if (actor_count > 1)
			res = ctx.getString(R.string.feed_share_artist_multiple,
					getName(), actor_count);
		else
			res = ctx.getResources().getQuantityString(R.plurals.feed_share_artist,
					activity_count, getName(), activity_count);
		return res;
	}
}
