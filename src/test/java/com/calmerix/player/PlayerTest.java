/*
 * Robolectric tests that drive the app's mini player and check both its views and the playback
 * service, reached through Device.service(). Each test starts a song through MiniPlayer helpers,
 * taps or drags views, then polls with Device.waitFor until a condition holds, because playback
 * and server calls finish asynchronously. Server traffic is checked against the request strings
 * ApiStandIn records. The home field holds the HomeActivity each test plays from. drag turns a
 * fraction of a SeekBar's width into a down, move and up touch sequence.
 */
package com.calmerix.player;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.calmerix.R;
import com.calmerix.discover.DiscoverActivity;
import com.calmerix.discover.DiscoverFragment;
import com.calmerix.discover.DiscoverTest;
import com.calmerix.home.HomeActivity;
import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;
import com.calmerix.testing.MiniPlayer;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.calmerix.testing.Device.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playing music from the mini player: a song tapped on Featured plays, with its controls. */
public class PlayerTest extends AppTest {

    /**
     * Set at the start of every test; MiniPlayer.page and MiniPlayer.shown read the current mini
     * player page through it.
     */
    HomeActivity home;

    @Test
    public void aSongTappedOnFeaturedPlaysInTheMiniPlayerWithItsControls() throws Exception {
        // Logged in first so that the started reports checked at the end carry this access token.
        Device.logIn("listener-token-0001");
        home = MiniPlayer.playFromFeatured(0);
        MiniPlayer.panelSettles(home, SlidingUpPanelLayout.PanelState.EXPANDED);
        assertEquals("Foghorn Sax", MiniPlayer.shown(home));

        MiniPlayer.page(home).findViewById(R.id.bPlay).performClick();
        // The wait passes only when the service reports state 2 and the page shows its controller
        // container, so the service and the view must agree before the next tap.
        Device.waitFor("paused", () -> service().getCurrentPlayingState() == 2 && MiniPlayer.page(home).findViewById(R.id.rlControllerContainer).getVisibility() == View.VISIBLE);
        MiniPlayer.page(home).findViewById(R.id.bPlay).performClick();
        // The second tap has to bring the service back to state 3 and leave bPlay selected.
        Device.waitFor("playing again", () -> service().getCurrentPlayingState() == 3 && MiniPlayer.page(home).findViewById(R.id.bPlay).isSelected());

        MiniPlayer.page(home).findViewById(R.id.bNext).performClick();
        // Next is checked both on the page and in the service, and the service must already report
        // a non-negative position for the new song.
        Device.waitFor("the next song", () -> "Meridian".equals(MiniPlayer.shown(home)) && "Meridian".equals(service().getCurrentPlayingSong().getTitle()) && service().getCurrentSongPosition() >= 0);
        MiniPlayer.page(home).findViewById(R.id.bPrevious).performClick();
        Device.waitFor("the previous song", () -> "Foghorn Sax".equals(service().getCurrentPlayingSong().getTitle()) && service().getCurrentPlayingState() == 3);

        SeekBar bar = (SeekBar) MiniPlayer.page(home).findViewById(R.id.player_music_progress);
        // Half the bar's width is dragged; the wait accepts any position at or past 90000 ms.
        drag(bar, 0.5f);
        Device.waitFor("the seek", () -> service().getCurrentSongPosition() >= 90000);

        MiniPlayer.page(home).findViewById(R.id.bBot).performClick();
        // panelSettles waits for each panel state, so the following click lands on a panel that is
        // no longer moving.
        MiniPlayer.panelSettles(home, SlidingUpPanelLayout.PanelState.COLLAPSED);
        MiniPlayer.page(home).findViewById(R.id.rlHandler).performClick();
        MiniPlayer.panelSettles(home, SlidingUpPanelLayout.PanelState.EXPANDED);
        // Both songs played here must have been reported: 125, shown as Foghorn Sax, and 124,
        // Meridian. containsAll ignores order and any other requests.
        Device.waitFor("the plays reported", () -> ApiStandIn.requests().containsAll(Arrays.asList(
                "POST /v1.2/song/125/started {access_token=listener-token-0001, song=125}",
                "POST /v1.2/song/124/started {access_token=listener-token-0001, song=124}")));
    }

    @Test
    public void aTappedSongStartsOnceAndOpeningAnotherScreenDoesNotRestartIt() throws Exception {
        Device.logIn("listener-token-0001");
        home = MiniPlayer.playFromFeatured(1);
        // Tapping the first "more" control in Discover asks home to start DiscoverActivity, which
        // Robolectric only records.
        Device.homeTab(home, DiscoverFragment.class).getView().findViewById(DiscoverTest.MORE[0]).performClick();
        // The recorded intent is built into a real DiscoverActivity so its own mini player can be
        // checked.
        DiscoverActivity list = Robolectric.buildActivity(DiscoverActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Device.waitFor("the song in the list's mini player", () -> "Meridian".equals(MiniPlayer.shown(list)));
        Device.settle(500);
        // After a 500 ms settle there must be exactly one started report for song 124, so showing
        // the song on the second screen does not report it again.
        assertEquals(1, ApiStandIn.requests().stream().filter(r -> r.startsWith("POST /v1.2/song/124/started ")).count());
    }

    /** A guest's first tap, on a song whose media address has expired: it plays, with its length, and seeks within it. */
    @Test
    public void aGuestsFirstSongWithAnExpiredAddressPlaysWithItsDurationAndSeeksWithinIt() {
        // There is no Device.logIn here, so the song is tapped as a guest.
        home = MiniPlayer.playFromFeatured(-1);
        assertEquals("Sodium Lights", MiniPlayer.shown(home));
        MiniPlayer.panelSettles(home, SlidingUpPanelLayout.PanelState.EXPANDED);
        // 3:00 is 180000 ms, so the middle of the bar is 90000 ms. The wait below allows 10000 ms
        // either way: 85000 passes and 79000 fails.
        assertEquals("3:00", Device.text(MiniPlayer.page(home), R.id.tvPlayerDuration));
        drag((SeekBar) MiniPlayer.page(home).findViewById(R.id.player_music_progress), 0.5f);
        Device.waitFor("the seek to the middle", () -> Math.abs(service().getCurrentSongPosition() - 90000) < 10000);
    }

    /** A finger pressed on the seek bar, moved to that fraction of its width and lifted. */
    static void drag(SeekBar bar, float fraction) {
        // The three events share this down time and are stamped 0, 10 and 20 ms after it.
        long now = SystemClock.uptimeMillis();
        // The finger is placed on the bar's vertical middle.
        float y = bar.getHeight() / 2f;
        // x skips the left padding and scales only the track: with a width of 220, 10 px of
        // padding on each side and a fraction of 0.5, x = 10 + 0.5 × 200 = 110.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void shareOnAPageWhenTheServiceHasNoCurrentSongSharesThatPagesSong() {
        // Built without a login and kept as a controller so the activity can be paused and resumed
        // later in the test.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        home = screen.get();
        // The song's media fails to load: the service drops its current song, and the list stays.
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is collected, so the newest one can be reached below.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Each player reports a 180000 ms length, and a preparation delay of -1 keeps prepare from
        // finishing on its own, so the error can be fired while the song is still loading.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, -1));
        MiniPlayer.tapSong(home, -1);
        // The last player created is the one for the tapped song; the wait holds until it is
        // preparing.
        Device.waitFor("the media loading", () -> !players.isEmpty() && shadowOf(players.get(players.size() - 1)).getState() == ShadowMediaPlayer.State.PREPARING);
        // Fires the load error on that player, as the comment above describes.
        shadowOf(players.get(players.size() - 1)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        Device.settle(300);
        // Pausing and resuming rebuilds the mini player; the wait below confirms that its pages
        // are back.
        screen.pause().resume();
        Device.waitFor("the mini player's pages", () -> MiniPlayer.shown(home) != null);
        // With no current song in the service, bShare has to share the song on the page that is
        // shown.
        MiniPlayer.page(home).findViewById(R.id.bShare).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Foghorn Sax", MiniPlayer.shown(home));
        // The chooser wraps the share intent, and its text must contain the /foghorn-sax? path of
        // that page's song.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("/foghorn-sax?"));
    }

    @Test
    public void aLaterSongShowsPauseAndDraggingThePanelFadesTheHandlesOfTheSongInView() throws Exception {
        Device.logIn("listener-token-0001");
        home = MiniPlayer.playFromFeatured(-1);
        MiniPlayer.panelSettles(home, SlidingUpPanelLayout.PanelState.EXPANDED);
        // the last song's page was made after the play state was applied to the others
        assertTrue(MiniPlayer.page(home).findViewById(R.id.bPlayPause).isSelected());
        // The panel is dragged by a raw touch sequence rather than by a state change, so the
        // handles are checked part way through the slide.
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) home.findViewById(R.id.sliding_layout);
        long now = SystemClock.uptimeMillis();
        float x = panel.getWidth() / 2f;
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 30, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves, each 6% of the panel's height further down from y = 30, with no
            // ACTION_UP: on a 1000 px panel the finger ends at 630 px, and the panel is left
            // mid-drag.
            panel.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, x, 30 + step * panel.getHeight() * 0.06f, 0));
        }
        // Mid-drag, the handle of the expanded page is hidden while the handle of the collapsed
        // page stays visible.
        assertEquals(View.INVISIBLE, MiniPlayer.page(home).findViewById(R.id.rlExpandedPlayerHandler).getVisibility());
        assertEquals(View.VISIBLE, MiniPlayer.page(home).findViewById(R.id.rlCollapsedPlayerHandler).getVisibility());
    }
}
