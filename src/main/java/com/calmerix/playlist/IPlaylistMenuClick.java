/*
 * Callbacks for a playlist menu: renaming, and deleting a given playlist.
 */
package com.calmerix.playlist;

import com.calmerix.database.Playlists;

public interface IPlaylistMenuClick {
	public void changeName();
	public void delete(Playlists playlist);

}
