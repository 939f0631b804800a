/*
 * Row for one user shown below a main user. Its text is not built from verb; it is supplied
 * through setText, for example from getSellingWord or getInvestingWord. draw applies the same
 * name, amount and profile-link styling as FeedMainUser. Equality and hashCode depend only on the
 * full name, so a hash set or map treats two users with the same name as one.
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

import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.profile.ProfileActivity;
import com.calmerix.tools.Utils;
import com.calmerix.util.CustomTypefaceSpan;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.json.JSONObject;

import pt.fenvenor.application.TPImageService;

public class FeedSecondaryUser extends FeedMainUser {

	/**
	 * This field hides the parent's displayText. The parent's draw writes its own field, while
	 * this draw reads only the one set by setText.
	 */
	String displayText;

	public FeedSecondaryUser(JSONObject actorModel) {
		super(actorModel);
		mType = FEED_TYPE.USER_SECONDARY;
	}

	public int getViewType() {
		return VIEW_TYPE_USER_SECONDARY;
	}

	@Override
	public void draw(final FeedActivity mContext, FeedAdapter mAdapter, View v,
					 final int position) {
		final ViewHelper mHelper = (ViewHelper) v.getTag();

		// If setText was never called, displayText is null and the else branch sets that null
		// text. The highlighting below still reads verb and value, so setVerb must have been
		// called.
		if (displayText != null && !displayText.equals("")) {
			SpannableString s = new SpannableString(displayText);

			s.setSpan(new CustomTypefaceSpan("", Typeface.createFromAsset(mContext.getAssets(), "fonts/GothamRnd-Book.otf")), u.getFullName().length(), displayText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			s.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.feed_blog_description)), u.getFullName().length(), displayText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			if (verb.equals("sell")) {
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
				int investmentIndex = displayText.indexOf("" + value);
				if (investmentIndex > -1) {
					s.setSpan(new CustomTypefaceSpan("", Typeface.createFromAsset(mContext.getAssets(), "fonts/GothamRnd-Medium.otf")), investmentIndex, investmentIndex + ("" + value).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					s.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.white)), investmentIndex, investmentIndex + ("" + value).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}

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
			mHelper.tvText.setMovementMethod(LinkMovementMethod.getInstance());
			mHelper.tvText.setText(s);
		} else
			mHelper.tvText.setText(displayText);
		mHelper.tvTime.setText(time);

		TPImageService.imageLoader.displayImage(Utils.getMyImage(mContext,
						u.getImages().getProfileImage()), mHelper.ivAvatar,
				CalmerixApplication.userImagesLoader);

		mHelper.ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, ProfileActivity.class);
				intent.putExtra("user:id", u.getUserID());
				mContext.startActivity(intent);
			}
		});
	}

	public int getLayout() {
		return R.layout.row_feed_user_secondary;
	}

	/**
	 * Example: sum -15 gives the lose string with 15, and sum 0 returns just the name.
	 */
	public static String getSellingWord(Context ctx, String name, int sum) {
		String res = name;
		if (sum > 0)
			res = ctx.getString(R.string.feed_user_secondary_sell_win, name,
					sum);
		else if (sum < 0)
			res = ctx.getString(R.string.feed_user_secondary_sell_lose, name,
					Math.abs(sum));
		return res;
	}

	public void setText(String displayText) {
		this.displayText = displayText;
	}

	public static String getInvestingWord(Context ctx, String name, int sum) {
		return ctx.getString(R.string.feed_user_secondary_invest, name, sum);
	}

	public String toString() {
		return getName();
	}

	/**
	 * Reads and writes the inherited value field that the amount highlighting in draw uses.
	 */
	public int getSum() {
		return value;
	}

	public void setSum(int sum) {
		this.value = sum;
	}

	/**
	 * Compares only the names returned by getName.
	 */
	public boolean equals(Object obj) {
		return getName().equals(((FeedSecondaryUser) obj).getName());
	}

	public int hashCode() {
		// Hashes the same name that equals compares, so equal users get equal hash codes.
		HashCodeBuilder hcb = new HashCodeBuilder(17, 37);
		return hcb.append(getName()).toHashCode();
	}
}
