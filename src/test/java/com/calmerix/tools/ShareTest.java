/*
 * Checks, under Robolectric, what each target of a song's or artist's share dialog is handed, how
 * an app-invite result is reported to the API, what happens when the target apps are absent, and
 * how the install-referrer broadcast is passed on inside the app. songs() walks from Home to the
 * Discover list, and share() opens a fresh share dialog from the first song's popup each time it
 * is called. sharedText() reads the posted text whatever shape the started intent has. posted()
 * searches ApiStandIn's request log for the invite-mail POST.
 */
package com.calmerix.tools;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import com.calmerix.R;
import com.calmerix.artist.ArtistActivity;
import com.calmerix.discover.DiscoverActivity;
import com.calmerix.home.HomeActivity;
import com.calmerix.main.CalmerixPreferences;
import com.calmerix.profile.ProfileTest;
import com.calmerix.receivers.ReferrerReceiver;
import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;
import com.facebook.FacebookActivity;
import com.google.android.gms.appinvite.AppInviteInvitation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing and inviting from a song's popup, against the API stand-in. */
public class ShareTest extends AppTest {

    /**
     * Every shared text must contain this prefix; since it ends with "?", the invite variant is
     * checked by appending "referral=" directly to it.
     */
    private static final String LINK = "https://music-share.example/vesper-lane/night-drive?";

    /** The discover list of songs, from Home's Discover tab ("Night Drive" first). */
    private static DiscoverActivity songs() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // the phone-state permission that a first start asks for
        shadowOf(home).getNextStartedActivity();
        // The Discover tab's "more songs" view may not exist yet right after setup, so clicking it
        // must wait until it does.
        Device.waitFor("the Discover tab", () -> home.findViewById(R.id.rlMoreSongs) != null);
        home.findViewById(R.id.rlMoreSongs).performClick();
        Device.settle(10);
        return ProfileTest.open(home, DiscoverActivity.class);
    }

    /** The share dialog of the list's first song, from its popup's share row. */
    private static Dialog share(DiscoverActivity list) {
        Device.waitFor("the songs", () -> list.findViewById(R.id.lv) != null);
        // Row 0's more-options view opens the song popup, and popupRow(3) taps its fourth row, the
        // share row; getLatestDialog then yields the dialog that tap showed.
        Device.row((RecyclerView) list.findViewById(R.id.lv), 0).findViewById(R.id.vMoreOptions).performClick();
        Device.popupRow(3);
        return ShadowDialog.getLatestDialog();
    }

    /** What the started target was given to post: the chooser's or a send's text, the tweet's text. */
    private static String sharedText(Intent target) {
        // A chooser wraps the send intent in EXTRA_INTENT, so its text is read from the inner
        // intent; a tweet is a URI whose "text" query parameter holds it; a plain send carries
        // EXTRA_TEXT itself.
        Intent inner = target.getParcelableExtra(Intent.EXTRA_INTENT);
        return inner != null ? inner.getStringExtra(Intent.EXTRA_TEXT)
                : target.getData() != null ? target.getData().getQueryParameter("text") : target.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static boolean posted(String request) {
        // True when any logged request is an invite-mail POST containing the fragment anywhere,
        // e.g. "value=2" after two invitation ids came back.
        return ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("POST /v1.2/invite/mails") && r.contains(request));
    }

    @Test
    public void aSongsShareDialogGivesEachTargetTheLinkAndAnInviteResultIsCounted() {
        DiscoverActivity list = songs();
        // Each pass opens a new dialog, and getNextStartedActivity removes the intent it returns,
        // so each target is checked against only the intent its own click started.
        for (int target : new int[]{R.id.rlShareMore, R.id.rlShareTwitter, R.id.rlShareWhatsapp}) {
            share(list).findViewById(target).performClick();
            String text = sharedText(shadowOf(list).getNextStartedActivity());
            assertTrue(text, text.contains(LINK));
        }
        share(list).findViewById(R.id.rlShareAppInvite).performClick();
        IntentForResult invite = shadowOf(list).getNextStartedActivityForResult();
        assertTrue(sharedText(invite.intent).contains(LINK + "referral="));
        // The request code is what tells a song share from an artist share when the invite result
        // comes back.
        assertEquals("counted as a song share", 21, invite.requestCode);
        // RESULT_OK with two invitation ids ("a" and "b") should make the app post a count of 2.
        shadowOf(list).receiveResult(invite.intent, Activity.RESULT_OK,
                new Intent().putExtra(AppInviteInvitation.EXTRA_INVITATION_IDS, new String[]{"a", "b"}));
        Device.waitFor("the count", () -> posted("value=2"));
    }

    @Test
    public void anArtistInviteCountsAsAnArtistShareWithTheUsersReferralAndACancelledOneIsNotCounted() throws Exception {
        // With a logged-in user, Home fetches that user's referral code, which the artist invite
        // link must end with.
        Device.logIn("listener-token-0001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Device.waitFor("the referral code", () -> !CalmerixPreferences.getInstance(home).getReferral().isEmpty());
        Intent page = new Intent(home, ArtistActivity.class).putExtra(ArtistActivity.ARTIST_EXTRA_SLUG, "vesper-lane");
        ArtistActivity artist = Robolectric.buildActivity(ArtistActivity.class, page).setup().get();
        Device.waitFor("the artist", () -> artist.mArtist != null);
        // The dialog is opened directly with the loaded artist, so this test does not depend on
        // the artist page's own share button.
        CalmerixDialog.showShareDialog(artist, artist.mArtist);
        ShadowDialog.getLatestDialog().findViewById(R.id.rlShareAppInvite).performClick();
        IntentForResult invite = shadowOf(artist).getNextStartedActivityForResult();
        assertEquals("counted as an artist share", 22, invite.requestCode);
        assertTrue(sharedText(invite.intent).endsWith("/vesper-lane?referral=ed9f949d"));
        // A cancelled result carries no data; the settle gives any POST time to be sent, so that
        // the assertion below means none was.
        shadowOf(artist).receiveResult(invite.intent, Activity.RESULT_CANCELED, null);
        Device.settle(200);
        assertFalse(posted("value="));
    }

    @Test
    public void withoutTheTargetAppsEachShareSaysWhatIsMissingAndFacebookOpensItsWebDialog() {
        DiscoverActivity list = songs();
        // With activity checking on, starting an intent that no installed activity resolves throws
        // ActivityNotFoundException, so the WhatsApp and invite targets find no app, and the app
        // must answer with the paired toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        int[] targets = {R.id.rlShareWhatsapp, R.id.rlShareAppInvite};
        int[] says = {R.string.whatsapp_not_installed, R.string.update_google_services};
        for (int i = 0; i < targets.length; i++) {
            share(list).findViewById(targets[i]).performClick();
            assertEquals(list.getString(says[i]), ShadowToast.getTextOfLatestToast());
            // Nothing may be left started after a missing-app toast.
            assertNull(shadowOf(list).getNextStartedActivity());
        }
        // The manifest's internet permission, granted at install as on a phone (the SDK checks it).
        shadowOf(list.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Without the native app, the SDK falls back to its own in-app web dialog activity, which
        // resolves despite activity checking.
        share(list).findViewById(R.id.rlShareFacebook).performClick();
        assertEquals(FacebookActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theInstallReferrerIsHandedOnInTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous receiver hand the intent it got back to the test.
        final Intent[] got = new Intent[1];
        String link = "https://musicapp.example/referral/abc12345";
        // The filter's action is the link text itself and its scheme is https, so only a local
        // broadcast with that action and an https data URI reaches this receiver.
        IntentFilter referral = new IntentFilter(link);
        referral.addDataScheme("https");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0] = intent;
            }
        }, referral);
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER");
        // Confirms that the manifest routes the Play Store's referrer action to ReferrerReceiver,
        // since the broadcast below is handed to it directly.
        assertEquals(ReferrerReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(install, 0).get(0).activityInfo.name);
        // The Play Store's broadcast, addressed to that receiver (Robolectric delivers only by filter).
        new ReferrerReceiver().onReceive(app, install.setData(Uri.parse(link)).putExtra("referrer", "utm_source=invite"));
        Device.waitFor("the referral", () -> got[0] != null);
        // The referrer extra must arrive unchanged in the local broadcast.
        assertEquals("utm_source=invite", got[0].getStringExtra("referrer"));
    }
}
