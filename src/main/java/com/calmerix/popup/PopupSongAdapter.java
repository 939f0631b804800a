/*
 * Builds the rows of the song options popup from a type constant: TYPE_QUEUE leaves out
 * add-to-queue, every other type starts with it, and TYPE_SONG_REMOVE adds remove-from-watchlist
 * at the end. getView gives the first and last rows top and bottom backgrounds and shows the
 * navigation icon only on the add-to-playlist row. SongPopupClickListener reads positions in the
 * same order, shifting queue positions by one.
 */
package com.calmerix.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calmerix.R;

import java.util.ArrayList;

public class PopupSongAdapter extends ArrayAdapter<String> {

    Context mContext;
    ArrayList<String> data;

    int type;
    public static final int TYPE_QUEUE = 3;
    public static final int TYPE_SONG_REMOVE = 2;
    public static final int TYPE_SONG_NORMAL = 1;

    public PopupSongAdapter(Context context, int type) {
        super(context, R.layout.popup_row);

        mContext = context;
        this.type = type;
        data = getData(type);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);

            convertView = inflater.inflate(R.layout.popup_row, null);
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

        // Add-to-playlist sits at position 0 in the queue menu and at position 1 in all others, so
        // the icon marks that row in either menu.
        if (type == TYPE_QUEUE && position == 0) {
            convertView.findViewById(R.id.ivNavigation).setVisibility(View.VISIBLE);
        } else if (type != TYPE_QUEUE && position == 1) {
            convertView.findViewById(R.id.ivNavigation).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.ivNavigation).setVisibility(View.INVISIBLE);
        }

        final TextView tvDesc = (TextView) convertView.findViewById(R.id.tvDescription);
        tvDesc.setText(data.get(position));

        return convertView;
    }

    private ArrayList<String> getData(int type) {
        ArrayList<String> mData = new ArrayList<>();

        switch (type) {
            case TYPE_QUEUE:

                break;
            default:
                // Songs shown from the queue get no add-to-queue option
                mData.add(mContext.getString(R.string.more_options_add_to_queue));
                break;
        }

        // These three rows appear for every type, so TYPE_QUEUE gives 3 rows (playlist, artist,
        // share), TYPE_SONG_NORMAL gives 4 and TYPE_SONG_REMOVE gives 5.
        mData.add(mContext.getString(R.string.more_options_add_to_playlist));
        mData.add(mContext.getString(R.string.more_options_artist_profile));
        mData.add(mContext.getString(R.string.more_options_share_track));

        if (type == TYPE_SONG_REMOVE) {
            mData.add(mContext.getString(R.string.more_options_remove_from_watchlist));
        }

        return mData;
    }

    public int getType() {
        return type;
    }

}
