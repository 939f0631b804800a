/*
 * Song callbacks for profile screens, adding removal from a watch list to those of ISong.
 */
package com.calmerix.profile;

import com.calmerix.ISong;
import com.calmerix.SongData;

public interface IProfileSong extends ISong {

    public void removeSongFromWatchList(SongData data);
}
