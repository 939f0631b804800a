/*
 * Handles a tap on a song's popup menu in a playlist screen: it dismisses the popup and dispatches
 * on the tapped position. Queueing and removal go to the IPlaylistSong callback. Adding to a
 * playlist and viewing the artist open other activities. Sharing shows a dialog and reports the
 * share.
 */
package com.calmerix.popup;

import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.AdapterView;

import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.artist.ArtistActivity;
import com.calmerix.playlist.IPlaylistSong;
import com.calmerix.playlist.PlaylistActivity;
import com.calmerix.services.CalmerixBehaviourService;
import com.calmerix.tools.CalmerixDialog;

public class PlaylistSongPopupClickListener implements AdapterView.OnItemClickListener{

    SongData song;
    ListPopupWindow popup;
    ActionBarActivity mContext;
    IPlaylistSong mCallback;

    public PlaylistSongPopupClickListener(ActionBarActivity context, SongData song, ListPopupWindow window, IPlaylistSong callback){
        this.song=song;
        this.popup=window;
        this.mContext=context;
        this.mCallback = callback;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        popup.dismiss();
        // Positions are not in case order: 2 opens the artist and 3 shares, so the menu rows must
        // be listed in that order.
        switch(i){
            case 0:
                mCallback.addSongToQueue(song);
                break;
            case 1:
                // PlaylistActivity is started for a result with request code 10 and the song id;
                // the result comes back to the hosting activity's onActivityResult.
                Intent mIntent = new Intent(mContext, PlaylistActivity.class);
                mIntent.putExtra("playlist:init",2);
                mIntent.putExtra("song",song.getId());
                mContext.startActivityForResult(mIntent,10);
                break;
            case 3:
                CalmerixDialog.showShareDialog(mContext,song);
                // The share is reported to CalmerixBehaviourService right after the dialog is
                // shown, not after the user finishes sharing.
                CalmerixBehaviourService.songShared(mContext, CalmerixApplication.getCalmerixCredentials().getAccessToken(),song);
                break;
            case 2:
                Intent intent = new Intent(mContext, ArtistActivity.class);
                intent.putExtra("artist:id",song.getArtist().getArtistId());
                mContext.startActivity(intent);
                break;
            case 4:
                mCallback.removeSongFromPlaylist(song);
                break;
        }
    }
}
