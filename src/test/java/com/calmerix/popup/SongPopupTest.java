package com.calmerix.popup;

import android.app.Dialog;
import android.content.Intent;

import com.calmerix.ICalmerixMusicService;
import com.calmerix.R;
import com.calmerix.artist.ArtistActivity;
import com.calmerix.home.HomeActivity;
import com.calmerix.login.LoginActivity;
import com.calmerix.playlist.PlaylistActivity;
import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;
import com.calmerix.testing.MiniPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The song actions from the "more" button of the mini player's page. */
public class SongPopupTest extends AppTest {

    /**
     * Set by each test to the activity playback was started from; its shadow records the intents
     * that the menu actions start.
     */
    HomeActivity home;

    @Test
    public void theMiniPlayersMoreMenuQueuesAddsToAPlaylistOpensTheArtistAndShares() throws Exception {
        Device.logIn("listener-token-0001");
        home = MiniPlayer.playFromFeatured(0);
        ICalmerixMusicService service = Device.service();

        // One call both returns the menu's labels joined by commas and picks entry 0, Add to
        // queue, so the toast and queue checks follow it directly: the queue grows from 10 songs
        // to 11, with the picked track appended last at index 10.
        assertEquals("Add to queue, Add to playlist, Go to artist, Share track", MiniPlayer.more(home, 0));
        assertEquals("Added to queue", ShadowToast.getTextOfLatestToast());
        assertEquals(11, service.getCurrentPlaylist().size());
        assertEquals("Foghorn Sax", service.getCurrentPlaylist().get(10).getTitle());

        MiniPlayer.more(home, 1);
        // The add action starts PlaylistActivity for a result with request code 10 and passes song
        // id 125, the same id the share report names below.
        ShadowActivity.IntentForResult add = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(10, add.requestCode);
        assertEquals(PlaylistActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(2, add.intent.getIntExtra("playlist:init", 0));
        assertEquals(125, add.intent.getIntExtra("song", 0));

        MiniPlayer.more(home, 2);
        Intent artist = shadowOf(home).getNextStartedActivity();
        assertEquals(ArtistActivity.class.getName(), artist.getComponent().getClassName());
        // The expected slug is read from the service's first playlist entry, the song started from
        // the featured list.
        assertEquals(service.getCurrentPlaylist().get(0).getArtist().getSlug(), artist.getStringExtra("artist:slug"));

        MiniPlayer.more(home, 3);
        // Share shows a dialog rather than starting an activity; the rlShareMore view identifies
        // its layout.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing() && share.findViewById(R.id.rlShareMore) != null);
        Device.waitFor("the share reported", () -> ApiStandIn.requests().contains("POST /v1.2/song/125/shared {access_token=listener-token-0001, song=125}"));
    }

    @Test
    public void aGuestIsSentToLoginToAddToAPlaylist() {
        // No Device.logIn call here, so the app runs as a guest.
        home = MiniPlayer.playFromFeatured(0);
        MiniPlayer.more(home, 1);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
