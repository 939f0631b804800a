/*
 * Events a playlist row reports to its host: avatar taps with a user id, plus cover, container,
 * play and more-options taps.
 */
package com.calmerix.playlist;

import android.view.View;
import android.widget.ImageView;

import com.calmerix.database.Playlists;

public interface IPlaylistsClick {
    void avatarClicked(String id);
    void songCoverClicked(Playlists pl, ImageView ivSong);
    void containerClicked(Playlists pl);
    void playButtonClicked(Playlists pl);
    void moreOptionsClicked(Playlists pl, View v);
}
