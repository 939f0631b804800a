/*
 * Robolectric tests for adding the song playing in the mini player to a playlist through
 * PlaylistActivity, which is opened for a result from the song's "more" menu.
 * openFromTheMiniPlayer logs in, plays the first featured song, picks menu row 1 and builds
 * PlaylistActivity from the recorded intent, keeping that request in asked. list waits until the
 * last playlist row is bound. Each test then taps a row or creates a playlist, checks the recorded
 * server request and the activity's result, and passes that result back to home through
 * receiveResult to see whether the confirmation dialog appears.
 */
package com.calmerix.playlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.calmerix.R;
import com.calmerix.home.HomeActivity;
import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;
import com.calmerix.testing.MiniPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding the playing song to one of the user's playlists, or to a new one. */
public class PlaylistTest extends AppTest {

    /**
     * Set by openFromTheMiniPlayer or by the last test itself.
     */
    HomeActivity home;
    /**
     * Kept so that its intent can be handed back to home through receiveResult together with the
     * playlist screen's result.
     */
    ShadowActivity.IntentForResult asked;

    /** From the start: a song plays, and its "more" menu's "Add to playlist" opens the playlists. */
    PlaylistActivity openFromTheMiniPlayer() throws Exception {
        Device.logIn("listener-token-0001");
        home = MiniPlayer.playFromFeatured(0);
        MiniPlayer.more(home, 1);
        // Robolectric only records the request; the activity is built from its intent on the next
        // line.
        asked = shadowOf(home).getNextStartedActivityForResult();
        return Robolectric.buildActivity(PlaylistActivity.class, asked.intent).setup().get();
    }

    static RecyclerView list(PlaylistActivity playlists) {
        RecyclerView list = (RecyclerView) playlists.findViewById(R.id.lvPlaylists);
        // The wait needs the view holder at the last adapter position, so every row up to the
        // count is laid out before tests index into them. An empty adapter would look up position
        // -1 and keep the wait going.
        Device.waitFor("the playlists", () -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1) != null);
        return list;
    }

    @Test
    public void theSongIsAddedToTheChosenPlaylist() throws Exception {
        PlaylistActivity playlists = openFromTheMiniPlayer();
        RecyclerView list = list(playlists);
        // There are two playlists, and row 1 is Running Late, which is tapped through its
        // rlContainer.
        assertEquals(2, list.getAdapter().getItemCount());
        TextView name = (TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvPlaylistName);
        assertEquals("Running Late", name.getText().toString());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rlContainer).performClick();
        Device.waitFor("the playlist chosen", playlists::isFinishing);
        // Song 125, the first featured song, is added to playlist 2 with user=1 and the logged-in
        // token.
        assertTrue(ApiStandIn.requests().contains("POST /v1.2/playlist/2/add/songs {access_token=listener-token-0001, lang=en, songs=[125], user=1}"));
        assertEquals(Activity.RESULT_OK, shadowOf(playlists).getResultCode());

        // home reacts only once this result arrives, so the result code and intent are passed on
        // exactly as PlaylistActivity set them.
        shadowOf(home).receiveResult(asked.intent, shadowOf(playlists).getResultCode(), shadowOf(playlists).getResultIntent());
        Dialog added = ShadowDialog.getLatestDialog();
        assertEquals("\"Running Late\"", ((TextView) added.findViewById(R.id.tvPlaylistName)).getText().toString());
        // Exactly one showing dialog has a playlist-name view, so the confirmation is shown once
        // and not stacked.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.tvPlaylistName) != null).count());
    }

    @Test
    public void aNewPlaylistIsCreatedWithTheSong() throws Exception {
        PlaylistActivity playlists = openFromTheMiniPlayer();
        list(playlists);
        playlists.findViewById(R.id.action_playlist_add).performClick();
        // The add action opens a naming dialog, which is the latest dialog shown.
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.etPlaylistName)).setText("Road Trip");
        named.findViewById(R.id.common_popup_choice_confirm_btn).performClick();
        Device.waitFor("the playlist created", playlists::isFinishing);
        assertTrue(ApiStandIn.requests().contains("POST /v1.2/playlist/create {access_token=listener-token-0001, lang=en, name=Road Trip, songs=[125]}"));
        // The new name comes back to the caller in the result intent under playlist_name.
        assertEquals("Road Trip", shadowOf(playlists).getResultIntent().getStringExtra("playlist_name"));

        PlaylistActivity again = openFromTheMiniPlayer();
        // Opening the screen again logs in and plays again. The new playlist is now the third row,
        // position 2, after the two seen before.
        assertEquals("Road Trip", ((TextView) list(again).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tvPlaylistName)).getText().toString());
    }

    @Test
    public void aNewPlaylistWithoutANameIsRefusedAndThePlaylistsStay() throws Exception {
        PlaylistActivity playlists = openFromTheMiniPlayer();
        list(playlists);
        playlists.findViewById(R.id.action_playlist_add).performClick();
        // Confirms with the name field left empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_choice_confirm_btn).performClick();
        // A create request is still sent; after it and a 300 ms settle, the screen must still be
        // open and the latest toast must be the generic error.
        Device.waitFor("the refusal", () -> ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("POST /v1.2/playlist/create")));
        Device.settle(300);
        assertFalse(playlists.isFinishing());
        assertEquals(playlists.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSongTheServerRefusesToAddIsNotReportedAdded() throws Exception {
        Device.logIn("listener-token-0001");
        home = MiniPlayer.playFromFeatured(0);
        MiniPlayer.more(home, 1);
        asked = shadowOf(home).getNextStartedActivityForResult();
        // The intent is a copy of the requested one with song set to 9999, the id this test
        // expects the server to refuse.
        PlaylistActivity playlists = Robolectric.buildActivity(PlaylistActivity.class, new Intent(asked.intent).putExtra("song", 9999)).setup().get();
        list(playlists).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rlContainer).performClick();
        Device.waitFor("the server's answer", playlists::isFinishing);
        assertTrue(ApiStandIn.requests().contains("POST /v1.2/playlist/2/add/songs {access_token=listener-token-0001, lang=en, songs=[9999], user=1}"));
        // The refusal shows up as RESULT_CANCELED even though the screen finishes.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(playlists).getResultCode());

        shadowOf(home).receiveResult(asked.intent, shadowOf(playlists).getResultCode(), shadowOf(playlists).getResultIntent());
        // Given the canceled result, home shows no dialog with a playlist name.
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.tvPlaylistName) != null).count());
    }
}
