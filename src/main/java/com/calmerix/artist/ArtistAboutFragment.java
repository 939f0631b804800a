/*
 * Shows an artist's about page inside ArtistActivity. onCreateView inflates the layout, binds the
 * views with ButterKnife and then calls initView, which fills them from the activity's artist.
 * When the artist's circle has both a summary and a video URL, a video section with an optional
 * thumbnail and the goal description is shown; otherwise the biography is shown. Both paths then
 * show how long ago the artist joined. Tapping the thumbnail opens the circle's video in the
 * standalone YouTube player.
 */
package com.calmerix.artist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.calmerix.R;
import com.calmerix.database.circles.ArtistCircle;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ArtistAboutFragment extends Fragment {

    View mRootView;
    ArtistActivity mActivity;

    @Bind(R.id.tvAbout)
    TextView tvAbout;
    @Bind(R.id.llContainer)
    LinearLayout llContainer;
    @Bind(R.id.llAboutContainer)
    LinearLayout llAboutContainer;
    @Bind(R.id.tvContent)
    TextView tvContent;
    @Bind(R.id.thumbnail)
    ImageView thumbnail;
    @Bind(R.id.rlThumbnailContainer)
    RelativeLayout rlThumbnailContainer;
    @Bind(R.id.tvJoined)
    TextView tvJoined;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate((R.layout.fragment_artist_about), container, false);
        // The cast requires the host to be ArtistActivity; any other host throws
        // ClassCastException here.
        mActivity = (ArtistActivity) getActivity();
        // Binding must come before initView, because initView writes to the bound fields.
        ButterKnife.bind(this, mRootView);
        initView();
        return mRootView;
    }


    public void initView() {
        // With no artist, every view keeps its layout defaults, including the joined text.
        if (mActivity.getArtist() != null) {
            ArtistCircle circle = mActivity.getArtist().getCircle();

            // Both values must be non-null to pick the video layout; an empty string still counts
            // as present here, unlike the thumbnail check below.
            if (circle.getSummary() != null && circle.getVideo_url() != null) {
                llContainer.setVisibility(View.VISIBLE);
                llAboutContainer.setVisibility(View.GONE);

                // Both null and empty image URLs hide the container, so no blank thumbnail is
                // shown or clickable.
                if (circle.getVideo_image() != null && !circle.getVideo_image().equals("")) {
                    rlThumbnailContainer.setVisibility(View.VISIBLE);
                    Glide.with(mActivity).load(mActivity.getCurrentArtistCircle().getVideo_image()).centerCrop().into(thumbnail);
                } else {
                    rlThumbnailContainer.setVisibility(View.GONE);
                }

                tvContent.setText(Html.fromHtml(circle.getGoalDescription()));
            } else {
                llContainer.setVisibility(View.GONE);
                llAboutContainer.setVisibility(View.VISIBLE);
                tvAbout.setText(mActivity.getArtist().getBiography());
            }

            // The creation date is in UTC; fractional seconds are dropped before parsing.
            DateTimeFormatter formatter = DateTimeFormat.forPattern("YYYY-MM-dd HH:mm:ss").withZoneUTC();
            // Only the text before the first dot is parsed, so a value ending in ".123456" drops
            // that fraction; a value with no dot is used whole.
            DateTime parsedDate = DateTime.parse(mActivity.mArtist.getCreatedAt().getDate().split("\\.")[0], formatter);
            // The span is measured against the current clock with minute resolution, so a creation
            // time three days back reads as "3 days ago".
            String formattedDate = DateUtils.getRelativeTimeSpanString(parsedDate.getMillis(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
            tvJoined.setText("Joined Calmerix " + formattedDate);
        }
    }


    @OnClick(R.id.rlThumbnailContainer)
    public void onThumbnailClick(View view) {
        // The video opens only for a non-null, non-empty URL; otherwise the tap does nothing.
        if (mActivity.getCurrentArtistCircle().getVideo_url() != null && !mActivity.getCurrentArtistCircle().getVideo_url().equals("")) {
            // The arguments start playback at 0 ms with autoplay on and lightbox mode off, so the
            // video plays full screen.
            mActivity.startActivity(YouTubeStandalonePlayer.createVideoIntent(mActivity, "YOUR_YOUTUBE_API_KEY", mActivity.getCurrentArtistCircle().getVideoId(), 0, true, false));
        }
    }

}
