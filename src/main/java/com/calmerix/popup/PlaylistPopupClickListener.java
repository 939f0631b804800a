/*
 * Handles a tap on a playlist's popup menu. It dismisses the popup, then acts on the tapped
 * position, whose meaning depends on the type given at construction. For TYPE_PLAYLIST_MY the
 * positions follow PopupPlaylistAdapter's rows: rename, delete and share. Any other type has
 * follow-or-unfollow, then share. Rename and follow changes are sent through
 * AppWebServiceRequester and copied onto the shared Playlists object only in the success callback,
 * while deletion is handed to the IPlaylistMenuClick owner.
 */
package com.calmerix.popup;

import android.app.Dialog;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ListPopupWindow;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.Playlists;
import com.calmerix.playlist.IPlaylistMenuClick;
import com.calmerix.services.AppWebServiceCallback;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.tools.CalmerixDialog;

public class PlaylistPopupClickListener implements AdapterView.OnItemClickListener{

    /**
     * Playlist the menu acts on. The rename and follow callbacks change this same object, so the
     * caller sees the new name or follow state.
     */
    Playlists mPlaylist;
    ListPopupWindow popup;
    ActionBarActivity mContext;
    /**
     * Must match the type the popup's PopupPlaylistAdapter was built with, or positions map to the
     * wrong actions. TYPE_PLAYLIST_MY selects the owner menu; every other value selects the
     * follower menu.
     */
    int type;
    IPlaylistMenuClick mMenuCallback;

    public PlaylistPopupClickListener(ActionBarActivity context, Playlists playlist, ListPopupWindow window, IPlaylistMenuClick mCallback, int type){
        this.mPlaylist=playlist;
        this.popup=window;
        this.mContext=context;
        this.type=type;
        this.mMenuCallback=mCallback;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The popup is closed before any action, so it does not stay on screen under the dialogs
        // opened below.
        popup.dismiss();
        if (type== PopupPlaylistAdapter.TYPE_PLAYLIST_MY){
        switch(i){
            case 0:
                // A playlist reporting isFavorite cannot be renamed; the user gets a toast instead
                // of the edit dialog.
                if (!mPlaylist.isFavorite()) {
                    CalmerixDialog.showEditPlaylistDialog(mContext, new CalmerixDialog.CalmerixDialogCallback() {
                        @Override
                        public void onPositiveButtonClick(Dialog dialog) {
                            // The name is read from the dialog's etPlaylistName field when the
                            // positive button is pressed. It is kept final so the success callback
                            // applies the same value that was sent.
                            final String name = ((EditText) dialog.findViewById(R.id.etPlaylistName)).getText().toString();
                            // request to rename the playlist
                            AppWebServiceRequester.startRequest(mContext, 79, 2, new AppWebServiceCallback() {
                                @Override
                                public <T> void onSucess(Object response, Object tag) {
                                    // The local name changes only after the server accepts it,
                                    // then the owner is told through changeName. A failure leaves
                                    // the old name in place.
                                    mPlaylist.setName(name);
                                    mMenuCallback.changeName();
                                }

                                @Override
                                public void onFailure(int failCode, String message, Object tag) {

                                }

                                @Override
                                public void onProgress(float floatPercentage, Object tag) {

                                }
                            }, null, new Pair("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
                                    new Pair("playlist_id", mPlaylist.getId()),
                                    new Pair("name", name),
                                    new Pair("lang", mContext.getString(R.string.lang)));
                            // The dialog closes as soon as the request is started, without waiting
                            // for the response.
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegativeButtonClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    },mPlaylist).show();
                }
                else{
                    Toast.makeText(mContext,mContext.getString(R.string.error_playlist_favourite_change_name),Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                // As with rename, favourite playlists are refused with a toast.
                if(!mPlaylist.isFavorite()) {
                    CalmerixDialog.showCommonDialog(mContext, mContext.getString(R.string.playlist_popup_delete_title),
                            mContext.getString(R.string.playlist_popup_delete_message, mPlaylist.getName()),
                            mContext.getString(R.string.playlist_popup_delete_btn_ok),
                            mContext.getString(R.string.playlist_popup_delete_btn_cancel), new CalmerixDialog.CalmerixDialogCallback() {
                        @Override
                        public void onPositiveButtonClick(Dialog dialog) {
                            // Deletion itself is left to the menu callback, which receives the
                            // playlist.
                            mMenuCallback.delete(mPlaylist);
                        }

                        @Override
                        public void onNegativeButtonClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }
                    else{
                        Toast.makeText(mContext,mContext.getString(R.string.error_playlist_favourite_delete),Toast.LENGTH_SHORT).show();
                    }
                break;
            case 2:
                CalmerixDialog.showShareDialog(mContext,mPlaylist);
                break;
        }}
        else{
            // Follower menu positions: 0 toggles following based on the current amIFollowing, and
            // 1 shares.
            switch(i){
                case 0:
                    // The request sent depends on the state at tap time. The flag flips only on
                    // success, so after a failed request a second tap retries the same action.
                    if(mPlaylist.amIFollowing())
                        // request to unfollow the playlist
                        AppWebServiceRequester.startRequest(mContext,78, 2, new AppWebServiceCallback() {
                            @Override
                            public <T> void onSucess(Object response, Object tag) {
                                mPlaylist.setAmIFollowing(false);
                            }

                            @Override
                            public void onFailure(int failCode, String message, Object tag) {
                            }

                            @Override
                            public void onProgress(float floatPercentage, Object tag) {
                            }
                        },null,  new Pair("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
                            new Pair("playlist_id",mPlaylist.getId()),
                            new Pair("lang",mContext.getString(R.string.lang)));
                    else
                        // request to follow the playlist
                        AppWebServiceRequester.startRequest(mContext,77, 2, new AppWebServiceCallback() {
                            @Override
                            public <T> void onSucess(Object response, Object tag) {
                                mPlaylist.setAmIFollowing(true);
                            }

                            @Override
                            public void onFailure(int failCode, String message, Object tag) {
                            }

                            @Override
                            public void onProgress(float floatPercentage, Object tag) {
                            }
                        },null,  new Pair("access_token", CalmerixApplication.getCalmerixCredentials().getAccessToken()),
                                new Pair("playlist_id",mPlaylist.getId()),
                                new Pair("lang",mContext.getString(R.string.lang)));
                    break;
                case 1:
                    CalmerixDialog.showShareDialog(mContext,mPlaylist);
                    break;
            }
        }
    }
}
