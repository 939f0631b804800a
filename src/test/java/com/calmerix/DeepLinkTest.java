/*
 * Sends browsable VIEW links through the package manager and DeepLinkActivity, then checks which
 * screen, if any, that activity starts. follow drives one link end to end and returns the built
 * screen, or null when nothing is started. The tests then poll the screen's state, or the request
 * lines ApiStandIn recorded, because loading and playing are asynchronous. Each request line
 * begins with its method and path, so prefixes identify a call.
 */
package com.calmerix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.calmerix.discover.DiscoverActivity;
import com.calmerix.home.HomeActivity;
import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's links, sent as Android sends a tapped link, through the handler to their screens. */
public class DeepLinkTest extends AppTest {

    /** The handler Android picks for the link, run; the screen it started, built (null: none). */
    private static Activity follow(String link) {
        // With the BROWSABLE category, the link resolves only to activities whose filters accept
        // links from a browser.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        // Fails the test if another activity would take the link; when none resolves, handler is
        // null and this line throws instead.
        assertEquals(DeepLinkActivity.class.getName(), handler.activityInfo.name);
        Activity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, view).create().get();
        // The handler does its work in onCreate and finishes there, so create() alone shows where
        // it sends the user.
        assertTrue(deepLink.isFinishing());
        Intent next = shadowOf(deepLink).getNextStartedActivity();
        // No started activity means the link matched no template, which
        // aLinkMatchingNoTemplateOpensNothing expects.
        if (next == null) {
            return null;
        }
        // On a phone the music service starts (the screen's onResume) before the screen's first answer is back.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(classOf(next), next).create().start().postCreate(null).resume();
        // Delivers the service intents queued by resume; visible() then attaches the window so its
        // views can be found and read.
        Device.deliverServiceIntents();
        return screen.visible().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The started intent names its target by class name; a name not on the test classpath
            // fails the test as an AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean requested(String request) {
        // Matched by prefix because each recorded line carries more after the method and path,
        // such as its parameters.
        return ApiStandIn.requests().stream().anyMatch(r -> r.startsWith(request));
    }

    @Test
    public void aSongLinkPlaysTheSongOnHome() {
        HomeActivity home = (HomeActivity) follow("https://music.example/nadia-orrin/salt-glass");
        // Playback starts after the answers arrive, so the test polls until the current song has
        // the expected title.
        Device.waitFor("the song to play", () -> home.getCurrentPlayingSong() != null && home.getCurrentPlayingSong().getTitle().equals("Salt Glass"));
        assertTrue(requested("GET /v1.2/artist/nadia-orrin/song/salt-glass"));
    }

    @Test
    public void artistProfileDiscoverAndCirclePostLinksOpenTheirItem() {
        Activity artist = follow("https://music-site.example/vesper-lane");
        Device.waitFor("the artist", () -> name(artist).equals("Vesper Lane"));
        Activity profile = follow("https://calmerix.com/profile/mira-toft");
        Device.waitFor("the profile", () -> name(profile).equals("Mira Toft"));
        // The discover screen is checked by type only; what it lists is confirmed through the
        // request it sends.
        assertTrue(follow("https://calmerix.com/discover/artists") instanceof DiscoverActivity);
        Device.waitFor("the artists list", () -> requested("GET /v1.2/discover/artists"));
        Activity post = follow("https://musicapp.example/nadia-orrin/circle/post/studio-diary");
        Device.waitFor("the post", () -> name(post).equals("Nadia Orrin") && requested("GET /v1.2/artist/slug/nadia-orrin/post/studio-diary"));
    }

    private static String name(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tvName)).getText().toString();
    }

    @Test
    public void aLinkMatchingNoTemplateOpensNothing() {
        // Too few path segments, too many, and an empty discover type each match no template, so
        // follow returns null.
        assertNull(follow("https://music.example/nadia-orrin"));
        assertNull(follow("https://music-site.example/vesper-lane/night-drive"));
        assertNull(follow("https://calmerix.com/discover/"));
    }

    @Test
    public void anUnknownSongLeavesHomeAsItIsAndAnUnknownDiscoverTypeListsSongs() {
        HomeActivity home = (HomeActivity) follow("https://music.example/nadia-orrin/no-such-song");
        Device.waitFor("the song request", () -> requested("GET /v1.2/artist/nadia-orrin/song/no-such-song"));
        // Gives a late answer time to arrive, so the null check below does not pass only because
        // it ran too early.
        Device.settle(200);
        assertNull(home.getCurrentPlayingSong());
        // An unknown discover type still opens discover, which then asks for the songs list.
        follow("https://calmerix.com/discover/charts");
        Device.waitFor("the songs list", () -> requested("GET /v1.2/discover/songs"));
    }
}
