/*
 * Supplies the rows of the artist options popup: two labels built once at construction, a follow
 * or unfollow text chosen from the artist's current follow flag, then the share text. getView
 * inflates a row layout, gives the first row a top background, and gives the last row a bottom
 * background and a hidden divider. The row order must match ArtistPopupClickListener's positions,
 * 0 for follow and 1 for share.
 */
package com.calmerix.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calmerix.R;
import com.calmerix.database.Artist;

import java.util.ArrayList;

public class PopupArtistAdapter extends ArrayAdapter<String> {

    Artist artist;
    Context mContext;
    ArrayList<String> data;

    public PopupArtistAdapter(Context context, Artist artist) {
        super(context, R.layout.popup_row_playlist);

        mContext = context;
        this.artist = artist;

        // The list is fixed here, so a flag change after construction does not alter the label
        // until a new adapter is made.
        data = getData();
    }

    @Override
    public int getCount() {
        // The count comes from this list, because the ArrayAdapter's own item list stays empty
        // when super gets no items.
        return data.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.popup_row_playlist, null);
        }

        if (position == 0) {
            View rlContainer = convertView.findViewById(R.id.rlContainer);
            rlContainer.setBackgroundResource(R.drawable.popup_row_background_top);
        } else if (position + 1 == data.size()) {
            View divider = convertView.findViewById(R.id.divider);
            divider.setVisibility(View.INVISIBLE);

            View rlContainer = convertView.findViewById(R.id.rlContainer);
            rlContainer.setBackgroundResource(R.drawable.popup_row_background_bottom);
        }

        TextView tvDesc = (TextView) convertView.findViewById(R.id.tvDescription);
        tvDesc.setText(data.get(position));

        return convertView;
    }

    private ArrayList<String> getData() {
        ArrayList<String> mData = new ArrayList<>();

        if (artist.getAmIFollowing()) {
            mData.add(mContext.getString(R.string.artist_more_options_unfollow));
        } else {
            mData.add(mContext.getString(R.string.artist_more_options_follow));
        }

        mData.add(mContext.getString(R.string.more_options_share_artist));

        return mData;
    }
}
