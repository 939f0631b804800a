package com.calmerix;

import com.calmerix.SongData;

/**
 * The music service's binder. Clients implement the same interface as their callback: the service
 * calls resume, pause, stop and the notify methods on every registered callback.
 */
interface ICalmerixMusicService {
    void registerCallBack(ICalmerixMusicService cb);
    void unregisterCallBack(ICalmerixMusicService cb);
    void clearPlaylist();
    void playFile(int position);
    void resume(in SongData song);
    void pause();
    void stop();
    void skip();
    void previous();
    void seekTo(int mSec);
    void addSongToPlaylist(in SongData song);
    void addSongs(in List<SongData> songs, boolean clear);
    void setParams(in Map params);
    int getCurrentPlayingState();
    SongData getCurrentPlayingSong();
    int getSongDuration();
    int getCurrentSongPosition();
    int getPid();
    List<SongData> getCurrentPlaylist();
    void notifyCurrentSongPosition(int posInMillis);
    void notifyCurrentPlayingSong(in SongData aSong);
    void notifyBufferStart(in SongData aSong);
    void notifyBufferEnd(in SongData aSong);
    void notifyCurrentSongProgress(in SongData song, int secondsFromStart);
}
