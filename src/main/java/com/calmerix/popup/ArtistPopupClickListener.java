package com.calmerix.popup;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.AdapterView;

import com.calmerix.database.Artist;
import com.calmerix.tools.CalmerixDialog;

public class ArtistPopupClickListener implements AdapterView.OnItemClickListener {
    Context ctx;
    Artist artist;
    ListPopupWindow popup;

    public ArtistPopupClickListener(Context context, Artist artist, ListPopupWindow popup) {
        this.artist = artist;
        this.popup = popup;
        this.ctx = context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The menu closes before any row acts, whichever row was tapped.
        popup.dismiss();
        // Positions match the rows of PopupArtistAdapter: 0 is follow or unfollow, 1 is share.
        // Other positions do nothing.
        switch (position) {
            case 0:
                if (artist.getAmIFollowing()) {
                }
                break;
            case 1:
                CalmerixDialog.showShareDialog(ctx, artist);
                break;
        }
    }
}
