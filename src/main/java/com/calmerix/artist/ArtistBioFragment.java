/*
 * Shows an artist's biography and a list of tappable external links inside a scrolling layout. The
 * fragment takes the artist from the host ArtistActivity once the activity exists, looks up its
 * two target views, then fills them once. Link rows come from six optional URL groups, each drawn
 * with its own icon. Tapping a row hands its URL to whichever app can view it. If no row is added,
 * the link area is hidden.
 */
package com.calmerix.artist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.calmerix.R;
import com.calmerix.database.Artist;
import com.calmerix.database.Links;

import pt.fenvenor.views.TPFontableTextView;

public class ArtistBioFragment extends Fragment {

	private String mTitle;
	private ScrollView mRootView;
	/**
	 * Host activity, set in onAttach and cleared in onDetach. It supplies the artist and the
	 * inflater service, so it must be non-null whenever setContent runs.
	 */
	private ArtistActivity mActivity;
	private Artist mArtist;

	private TPFontableTextView mFullBio;
	private LinearLayout mLinkContainer;

	/**
	 * Passing false for attachToRoot is required: the fragment manager attaches the returned view
	 * itself, and attaching it here as well would add it twice.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = (ScrollView) inflater.inflate(
				R.layout.fragment_artist_bio, container, false);
		return mRootView;
	}

	/**
	 * By this point onAttach has set mActivity and onCreateView has set mRootView. initView must
	 * run before setContent because setContent writes into the views that initView looks up.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mArtist = mActivity.getArtist();
		initView();
		setContent();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the fragment is hosted by any activity other than
		// ArtistActivity.
		this.mActivity = (ArtistActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.mActivity = null;
	}
	
	public void setTitle(String title) {
		this.mTitle = title;
	}

	/**
	 * Returns whatever setTitle stored, or null if it was never called.
	 */
	@Override
	public String toString() {
		return mTitle;
	}

	private void initView() {
		mFullBio = (TPFontableTextView) mRootView.findViewById(R.id.artist_bio_full);
		mLinkContainer = (LinearLayout) mRootView.findViewById(R.id.artist_bio_link_container);
	}
	
	private void setContent() {
		
		// With no artist, the views keep whatever the layout gives them.
		if (mArtist != null) {
			
			// Full bio
			String biografia;
			// TextUtils.isEmpty is true for both null and "", so either case shows the placeholder
			// string.
			if (TextUtils.isEmpty(mArtist.getBiography())) {
				biografia = getString(R.string.artist_bio_no_content);
			} else {
				biografia = mArtist.getBiography();
			}
			mFullBio.setText(biografia);
			
			// Links
			Links links = mArtist.getLinks();
			// Total number of rows added across all six groups. Only its zero case is used, to
			// hide the container.
			int count = 0;
			
			// Layout Inflater
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View linkLayout;
			
			// Facebook links
			if (links.getFacebook() != null) {
				// A null group is skipped and an empty one adds nothing. Groups are added in code
				// order, so Facebook rows always appear above Mixcloud rows, and so on down to
				// YouTube.
				for (final String url : links.getFacebook()) {
					
					// The container is passed so the row gets its layout params, but with
					// attachToRoot false; the row only joins the container at addView below.
					linkLayout = inflater.inflate(R.layout.artist_bio_link_item_row,mLinkContainer,false);
					((ImageView) linkLayout.findViewById(R.id.link_item_icon)).setImageResource(R.drawable.artist_link_facebook);
					((TPFontableTextView) linkLayout.findViewById(R.id.link_item_url)).setText(url);
					// url is final and belongs to one loop pass, so each listener opens its own
					// row's link, not the last one.
					linkLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openBrowser(url);
						}
					});
					
					mLinkContainer.addView(linkLayout);
					
					count++;
				}
			}
			
			// Mixcloud links
			if (links.getMixcloud() != null) {
				for (final String url : links.getMixcloud()) {
					
					linkLayout = inflater.inflate(R.layout.artist_bio_link_item_row,mLinkContainer,false);
					((ImageView) linkLayout.findViewById(R.id.link_item_icon)).setImageResource(R.drawable.artist_link_mixcloud);
					((TPFontableTextView) linkLayout.findViewById(R.id.link_item_url)).setText(url);
					linkLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openBrowser(url);
						}
					});
					mLinkContainer.addView(linkLayout);
					count++;
				}
			}
			
			// Other links
			if (links.getOther() != null) {
				// The "other" group uses the generic site icon.
				for (final String url : links.getOther()) {
					
					linkLayout = inflater.inflate(R.layout.artist_bio_link_item_row,mLinkContainer,false);
					((ImageView) linkLayout.findViewById(R.id.link_item_icon)).setImageResource(R.drawable.artist_link_site);
					((TPFontableTextView) linkLayout.findViewById(R.id.link_item_url)).setText(url);
					linkLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openBrowser(url);
						}
					});
					mLinkContainer.addView(linkLayout);
					count++;
				}
			}
			
			// Soundcloud links
			if (links.getSoundcloud() != null) {
				for (final String url : links.getSoundcloud()) {
					
					linkLayout = inflater.inflate(R.layout.artist_bio_link_item_row,mLinkContainer,false);
					((ImageView) linkLayout.findViewById(R.id.link_item_icon)).setImageResource(R.drawable.artist_link_soundcloud);
					((TPFontableTextView) linkLayout.findViewById(R.id.link_item_url)).setText(url);
					linkLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openBrowser(url);
						}
					});
					mLinkContainer.addView(linkLayout);
					count++;
				}
			}
			
			// Twitter links
			if (links.getTwitter() != null) {
				for (final String url : links.getTwitter()) {
					
					linkLayout = inflater.inflate(R.layout.artist_bio_link_item_row,mLinkContainer,false);
					((ImageView) linkLayout.findViewById(R.id.link_item_icon)).setImageResource(R.drawable.artist_link_twitter);
					((TPFontableTextView) linkLayout.findViewById(R.id.link_item_url)).setText(url);
					linkLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openBrowser(url);
						}
					});
					mLinkContainer.addView(linkLayout);
					count++;
				}
			}
			
			// Youtube links
			if (links.getYoutube() != null) {
				for (final String url : links.getYoutube()) {
					
					linkLayout = inflater.inflate(R.layout.artist_bio_link_item_row,mLinkContainer,false);
					((ImageView) linkLayout.findViewById(R.id.link_item_icon)).setImageResource(R.drawable.artist_link_youtube);
					((TPFontableTextView) linkLayout.findViewById(R.id.link_item_url)).setText(url);
					linkLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openBrowser(url);
						}
					});
					mLinkContainer.addView(linkLayout);
					count++;
				}
			}
			
			// Example: if all six groups are null or empty, count stays 0 and the whole link area
			// collapses, taking no space.
			if (count == 0) {
				mLinkContainer.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Sends an ACTION_VIEW intent, so any app registered for the URI's scheme can open it, not
	 * only a browser.
	 */
	private void openBrowser(String url) {

		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		} catch(Exception e) {
			// This also catches ActivityNotFoundException when no app accepts the URI. The error
			// is only printed, so the tap appears to do nothing.
			e.printStackTrace();
		}
	}
}
