/*
 * Extends ISong without adding members, giving artist songs their own type.
 */
package com.calmerix.artist;

import com.calmerix.ISong;

public interface IArtistSong extends ISong{
}
