/*
 * Builds the circle header from the hosting activity's current artist circle. onCreateView
 * inflates the header layout and binds its views. It loads the circle's video image into the
 * thumbnail with Glide and renders the goal description as HTML. It must be attached to an
 * ArtistActivity whose artist has loaded, because it casts getActivity() and reads
 * getCurrentArtistCircle().
 */
package com.calmerix.artist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.calmerix.R;

public class ArtistCircleHeaderFragment extends Fragment {

    ArtistActivity mActivity;

    @Bind(R.id.tvContent)
    protected TextView tvContent;


    @Bind(R.id.thumbnail)
    protected ImageView thumbnail;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.header_circle,container,false);
        // Hosting this fragment in any other activity makes this cast throw ClassCastException.
        mActivity = (ArtistActivity)getActivity();
        ButterKnife.bind(this, v);

        Glide.with(mActivity).load(mActivity.getCurrentArtistCircle().getVideo_image()).into(thumbnail);

        // Html.fromHtml turns the description's markup into styled text instead of showing raw
        // tags.
        tvContent.setText(Html.fromHtml(mActivity.getCurrentArtistCircle().getGoal_description()));

        return v;
    }
}
