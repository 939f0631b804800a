/*
 * Handles taps on the song options popup: it closes the popup, shifts the position so queue menus
 * line up with the others, then runs add-to-queue, add-to-playlist, open-artist or share for
 * shifted positions 0 to 3. Add-to-playlist needs a logged-in user and otherwise opens the login
 * screen, and share also reports the song through CalmerixBehaviourService with the access token.
 * Add-to-queue goes to the row callback when one was given, and to the player activity otherwise.
 */
package com.calmerix.popup;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.AdapterView;

import com.calmerix.ISong;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.artist.ArtistActivity;
import com.calmerix.login.LoginActivity;
import com.calmerix.player.CalmerixPlayerActivity;
import com.calmerix.playlist.PlaylistActivity;
import com.calmerix.services.CalmerixBehaviourService;
import com.calmerix.tools.CalmerixDialog;

public class SongPopupClickListener implements AdapterView.OnItemClickListener {
    SongData song;
    ListPopupWindow popup;

    Activity mActivity;
    /** The older rows' song callbacks: add-to-queue goes to them; null for the player's rows. */
    ISong mCallback;
    int type;

    /**
     * This form leaves mCallback null, so add-to-queue falls through to the player activity.
     */
    public SongPopupClickListener(CalmerixPlayerActivity context, SongData song, ListPopupWindow popup, int type) {
        this.song = song;
        this.popup = popup;
        this.mActivity = context;
        this.type = type;
    }

    /** The older rows' form: the list's screen and its song callbacks. */
    public SongPopupClickListener(Activity context, SongData song, ListPopupWindow popup, ISong callback, int type) {
        this.song = song;
        this.popup = popup;
        this.mActivity = context;
        this.mCallback = callback;
        this.type = type;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        popup.dismiss();

        // The queue menu has no add-to-queue row, so its positions are shifted by one
        switch (type == PopupSongAdapter.TYPE_QUEUE ? position + 1 : position) {
            case 0:
                if (mCallback != null) mCallback.addSongToQueue(song);
                else ((CalmerixPlayerActivity) mActivity).addSongToQueue(song);
                break;
            case 1:
                if (CalmerixApplication.isLogged()) {
                    Intent mIntent = new Intent(mActivity, PlaylistActivity.class);
                    // The playlist screen receives init value 2 and the song id, and its result
                    // returns to this activity under request code 10.
                    mIntent.putExtra("playlist:init", 2);
                    mIntent.putExtra("song", song.getId());
                    mActivity.startActivityForResult(mIntent, 10);
                } else {
                    mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                }
                break;
            case 2:
                Intent intent = new Intent(mActivity, ArtistActivity.class);
                intent.putExtra("artist:slug", song.getArtist().getSlug());
                mActivity.startActivity(intent);
                break;
            case 3:
                CalmerixDialog.showShareDialog(mActivity, song);
                CalmerixBehaviourService.songShared(mActivity, CalmerixApplication.getAccessToken(), song);

                break;
        }
    }
}
