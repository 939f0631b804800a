/*
 * Supplies the rows of a playlist popup menu: a fixed list of localized labels built once at
 * construction, drawn with top and bottom row backgrounds. PlaylistPopupClickListener maps
 * positions onto this row order. The user's own playlists get rename, delete, share; other
 * playlists get follow or unfollow, then share.
 */
package com.calmerix.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calmerix.R;
import com.calmerix.database.PlaylistGeneric;

import java.util.ArrayList;

public class PopupPlaylistAdapter extends ArrayAdapter<String>{

    public static final int TYPE_PLAYLIST_MY = 1;
    public static final int TYPE_PLAYLIST_OTHER = 2;

    ArrayList<String> data;

    Context mContext;
    int type;
    PlaylistGeneric mPlaylist;

    public PopupPlaylistAdapter(Context context, int type, PlaylistGeneric pl){
        // The superclass is given no items, so getCount is overridden to report the size of data
        // instead.
        super(context, R.layout.popup_row_playlist);
        this.mContext=context;
        this.type=type;
        this.mPlaylist=pl;
        // Must run after mContext and mPlaylist are set, since getData reads both.
        data = getData(type);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.popup_row_playlist, null);
        }

        // The first row gets the top background; the last row hides its divider and gets the
        // bottom background. With a single row only the top case applies, because the checks are
        // exclusive.
        if(position==0){
            convertView.findViewById(R.id.rlContainer).setBackgroundResource(R.drawable.popup_row_background_top);
        }
        else if(position+1==data.size()){
            convertView.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.rlContainer).setBackgroundResource(R.drawable.popup_row_background_bottom);
        }

        ((TextView)convertView.findViewById(R.id.tvDescription)).setText(data.get(position));

        return convertView;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    private ArrayList<String> getData(int type){
        ArrayList<String> mData = new ArrayList<String>();

        if(type==TYPE_PLAYLIST_MY){
            mData.add(mContext.getString(R.string.playlist_change_name));
            mData.add(mContext.getString(R.string.playlist_delete));
            mData.add(mContext.getString(R.string.playlist_share));
        }
        else{
            // The follow label reflects amIFollowing at construction; a later follow toggle shows
            // only once a new adapter is built.
            if(mPlaylist.amIFollowing())
                mData.add(mContext.getString(R.string.playlist_unfollow));
            else
                mData.add(mContext.getString(R.string.playlist_follow));
            mData.add(mContext.getString(R.string.playlist_share));
        }

        return  mData;
    }
}
