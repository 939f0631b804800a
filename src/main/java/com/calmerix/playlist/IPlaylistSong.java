/*
 * Extends ISong with a callback that removes a given song from a playlist.
 */
package com.calmerix.playlist;

import com.calmerix.ISong;
import com.calmerix.SongData;

public interface IPlaylistSong extends ISong{

	public void removeSongFromPlaylist(SongData song);
}
