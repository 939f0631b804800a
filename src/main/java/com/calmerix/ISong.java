package com.calmerix;

import android.widget.ImageView;

/**
 * Callbacks from a song row to the screen that shows the list.
 */
public interface ISong {

    /**
     * Play (or pause) the song at this position of the list.
     */
    public void playButtonClicked(SongData song, int position);

    /**
     * The cover was tapped; image is the cover view, for a shared-element transition.
     */
    public void songCoverClicked(SongData song, int position, ImageView image);

    public void addSongToQueue(SongData song);
}
