package com.calmerix.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.calmerix.home.HomeActivity;
import com.calmerix.media.CalmerixRemoteControlReceiver;
import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;
import com.calmerix.testing.MiniPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static com.calmerix.testing.Device.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playing music in the service: the notification's actions, media keys, plays reported, continuous play. */
public class MusicServiceTest extends AppTest {

    /**
     * Activity playback was started from; waitForSong reads its mini player.
     */
    HomeActivity home;

    static Notification notification() {
        Context app = RuntimeEnvironment.getApplication();
        // Returns null when no notification with id 1 is posted, which the stop checks rely on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** Taps the notification's action with that title. */
    static void tap(String title) throws Exception {
        // Titles must match exactly; when none matches, the test fails naming the title it looked
        // for.
        for (Notification.Action action : notification().actions) {
            if (action.title.toString().equals(title)) {
                // send fires the action's PendingIntent just as a tap in the shade would.
                action.actionIntent.send();
                return;
            }
        }
        throw new AssertionError("no action " + title);
    }

    /** One press of a media key, down and up, delivered to that receiver alone as the system delivers it. */
    static void press(BroadcastReceiver receiver, int key) {
        // Both halves of a press are delivered, so the check that one press skips exactly one song
        // covers a receiver that reacts to each half.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)));
        }
    }

    void waitForSong(String title) {
        // All four must hold: the service has a current song, its title matches, its position is
        // non-negative so playback is under way, and the mini player shows the same title.
        Device.waitFor(title, () -> service().getCurrentPlayingSong() != null && title.equals(service().getCurrentPlayingSong().getTitle())
                && service().getCurrentSongPosition() >= 0 && title.equals(MiniPlayer.shown(home)));
    }

    @Test
    public void theNotificationsActionsControlThePlayerAndDismissingItStops() throws Exception {
        Device.logIn("listener-token-0001");
        home = MiniPlayer.playFromFeatured(1);
        assertEquals("Meridian", notification().extras.getString(Notification.EXTRA_TITLE));
        // Playback put the service in the foreground with notification 1.
        assertEquals(1, shadowOf(Device.music.get()).getLastForegroundNotificationId());
        tap("Pause");
        // Per the wait labels state 2 is paused and 3 playing; pausing turns the action at index 1
        // into Play and takes the service out of the foreground.
        Device.waitFor("paused", () -> service().getCurrentPlayingState() == 2 && notification().actions[1].title.equals("Play"));
        assertTrue(shadowOf(Device.music.get()).isForegroundStopped());
        tap("Play");
        Device.waitFor("playing", () -> service().getCurrentPlayingState() == 3);
        tap("Next");
        waitForSong("Brass Morning");
        // Skipping with Next reports song 124, the one that was playing, as skipped.
        Device.waitFor("the skip reported", () -> ApiStandIn.requests().contains("POST /v1.2/song/124/skipped {access_token=listener-token-0001, song=124}"));
        tap("Previous");
        waitForSong("Meridian");
        // The becoming-noisy broadcast is handed straight to the receiver, as unplugged headphones
        // would send it.
        new CalmerixRemoteControlReceiver().onReceive(home, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Device.waitFor("paused by the unplugged headphones", () -> service().getCurrentPlayingState() == 2);
        // Firing the delete intent stands for swiping the notification away: the state must reach
        // 0 and the notification be removed.
        notification().deleteIntent.send();
        Device.waitFor("stopped", () -> service().getCurrentPlayingState() == 0 && notification() == null);
    }

    @Test
    public void previousAtTheFirstSongKeepsTheNotificationCurrentAndOneKeyPressSkipsOneSong() throws Exception {
        // Here, at the first song, the Play action is expected first in the list, at index 0, once
        // paused.
        home = MiniPlayer.playFromFeatured(0);
        press(new CalmerixRemoteControlReceiver(), KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        Device.settle(300);
        tap("Pause");
        Device.waitFor("Play offered", () -> service().getCurrentPlayingState() == 2 && notification().actions[0].title.equals("Play"));
        tap("Play");
        Device.waitFor("playing", () -> service().getCurrentPlayingState() == 3);
        press(new CalmerixRemoteControlReceiver(), KeyEvent.KEYCODE_MEDIA_NEXT);
        // One NEXT press must move exactly one song: after the move, a further settle must still
        // find the same title current.
        waitForSong("Meridian");
        Device.settle(500);
        assertEquals("Meridian", service().getCurrentPlayingSong().getTitle());
    }

    @Test
    public void aSongPlayedToItsEndIsReportedListenedAndContinuousPlayGoesOn() throws Exception {
        Device.logIn("listener-token-0001");
        Device.mediaMillis = 10000;
        // Index -1 picks the last featured song, so when it ends continuous play must supply the
        // next one.
        home = MiniPlayer.playFromFeatured(-1);
        assertEquals("Sodium Lights", MiniPlayer.shown(home));
        // The service counts the seconds played on its own timer, in real time, and the song ends on the
        // player's clock: held still for a while, the clock leaves that timer room to run late on a busy machine.
        Thread.sleep(2000);
        waitForSong("Tape Loop One");
        Device.waitFor("the plays reported", () -> ApiStandIn.requests().containsAll(Arrays.asList(
                "GET /v1.2/song/107 {access_token=listener-token-0001, fields=html5url, song=107}",
                "POST /v1.2/song/107/partialplay {access_token=listener-token-0001, song=107}",
                "POST /v1.2/song/107/listened {access_token=listener-token-0001, song=107}")));
        List<String> requests = ApiStandIn.requests();
        // A song that played to its end is not also reported as skipped.
        assertFalse(requests.contains("POST /v1.2/song/107/skipped {access_token=listener-token-0001, song=107}"));
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("GET /v1.2/continuousplay/song {access_token=listener-token-0001") && r.contains("position=9")));
        // Continuous play has grown the queue to 15 songs.
        assertEquals(15, service().getCurrentPlaylist().size());
    }

    @Test
    public void withNoNetworkForContinuousPlayDismissingTheNotificationStops() throws Exception {
        Device.logIn("listener-token-0001");
        Device.mediaMillis = 3000;
        home = MiniPlayer.playFromFeatured(-1);
        Device.waitFor("the last song under way", () -> service().getCurrentSongPosition() > 1000);
        // The active network is removed while the last song plays, so at its end, position -1 per
        // the wait label, continuous play finds no connection.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Device.waitFor("its end", () -> service().getCurrentSongPosition() == -1);
        Device.settle(300);
        // Even in that state, dismissing the notification stops the service and clears the current
        // song.
        notification().deleteIntent.send();
        Device.waitFor("stopped", () -> service().getCurrentPlayingState() == 0 && notification() == null);
        assertNull(service().getCurrentPlayingSong());
    }

    @Test
    public void theOlderRemoteControlPathReachesTheService() throws Exception {
        home = MiniPlayer.playFromFeatured(1);
        waitForSong("Meridian");
        CalmerixRemoteController remote = new CalmerixRemoteController();
        // The service's private mMediaPlayer is read by reflection because register needs the
        // player itself.
        remote.register(Device.music.get(), (MediaPlayer) ReflectionHelpers.getField(Device.music.get(), "mMediaPlayer"));
        // A transient focus loss pauses, and the later focus gain resumes playback.
        remote.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        Device.waitFor("paused by the focus loss", () -> service().getCurrentPlayingState() == 2);
        remote.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        Device.waitFor("playing again", () -> service().getCurrentSongPosition() >= 0);

        // The older MediaButtonReceiver path: each play/pause press toggles, and next moves to the
        // following song.
        press(new MediaButtonReceiver(), KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        Device.waitFor("paused by the key", () -> service().getCurrentPlayingState() == 2);
        press(new MediaButtonReceiver(), KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        Device.waitFor("playing by the key", () -> service().getCurrentSongPosition() >= 0);
        press(new MediaButtonReceiver(), KeyEvent.KEYCODE_MEDIA_NEXT);
        waitForSong("Brass Morning");
    }

    @Test
    public void pauseWhileTheNextSongPreparesStaysPaused() throws Exception {
        home = MiniPlayer.playFromFeatured(1);
        waitForSong("Meridian");
        // Pausing right after a skip, while the next song is still preparing, must hold once
        // preparation ends: that song is current but not playing, and the state stays 2.
        service().skip();
        service().pause();
        MediaPlayer player = (MediaPlayer) ReflectionHelpers.getField(Device.music.get(), "mMediaPlayer");
        // The wait ends when the shadow player leaves PREPARING.
        Device.waitFor("the next song prepared", () -> shadowOf(player).getState() != ShadowMediaPlayer.State.PREPARING);
        assertEquals("Brass Morning", service().getCurrentPlayingSong().getTitle());
        assertFalse(player.isPlaying());
        assertEquals(2, service().getCurrentPlayingState());
    }

    @Test
    public void stoppingWhileAnExpiredAddressIsRenewedStaysStopped() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MiniPlayer.tapSong(home, -1);
        // Stopping at once still lets the renewal request go out; after it returns and a settle,
        // nothing may start playing and the state stays 0.
        service().stop();
        Device.waitFor("the address renewed", () -> ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("GET /v1.2/song/107 ")));
        Device.settle(1500);
        MediaPlayer player = (MediaPlayer) ReflectionHelpers.getField(Device.music.get(), "mMediaPlayer");
        // The player may be null after the stop, which also counts as not playing.
        assertFalse(player != null && player.isPlaying());
        assertEquals(0, service().getCurrentPlayingState());
    }
}
