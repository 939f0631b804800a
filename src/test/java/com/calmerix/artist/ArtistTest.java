/*
 * Drives the artist page and its entry points under Robolectric, asserting both on views and on
 * the request lines ApiStandIn recorded. Helpers open the page from an intent, from a home card or
 * by slug; find a tab fragment once it is loaded; and wait until no API call is in flight. The
 * tests chain these helpers and poll with Device.waitFor because loading is asynchronous.
 * PostingWebView is installed as a shadow so that the join page's web view records the URL and
 * body it posts. Some tests log a user in first with a token that later requests must carry.
 */
package com.calmerix.artist;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calmerix.CalmerixApplication;
import com.calmerix.CalmerixApplicationGuest;
import com.calmerix.R;
import com.calmerix.circles.ArtistCirclePostActivity;
import com.calmerix.circles.SubscribeActivity;
import com.calmerix.database.circles.CirclePost;
import com.calmerix.discover.DiscoverActivity;
import com.calmerix.feed.FeedActivity;
import com.calmerix.home.FeaturedFragment;
import com.calmerix.home.HomeActivity;
import com.calmerix.login.LoginActivity;
import com.calmerix.main.GenericRecyclerviewFragment;
import com.calmerix.network.ApiManager;
import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;

import static com.calmerix.testing.Device.row;
import static com.calmerix.testing.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The artist page from the app's start: header, follow, join, and its four tabs. */
@Config(shadows = PostingWebView.class)
public class ArtistTest extends AppTest {

    /** Builds the artist page from the intent that opened it and waits for its artist. */
    public static ArtistActivity open(Intent intent) {
        // setup() brings the page to resumed and visible, but it is only usable once getSong
        // returns the loaded artist, hence the wait.
        ArtistActivity artist = Robolectric.buildActivity(ArtistActivity.class, intent).setup().get();
        Device.waitFor("the artist", () -> artist.getSong() != null);
        return artist;
    }

    public static <F extends Fragment> F tab(ArtistActivity artist, Class<F> type) {
        // A one-element array lets the lambda, which can capture only effectively final locals,
        // hand the match out.
        Fragment[] found = new Fragment[1];
        Device.waitFor(type.getSimpleName(), () -> {
            // Tabs are child fragments of the ArtistFragment added under its class-name tag; when
            // several match, the last one in the list wins.
            for (Fragment f : artist.getSupportFragmentManager().findFragmentByTag(ArtistFragment.class.getName()).getChildFragmentManager().getFragments()) {
                // A fragment counts only once it has a view, and a GenericRecyclerviewFragment
                // only once its list has an adapter, so callers can read rows at once.
                if (type.isInstance(f) && f.getView() != null && (!(f instanceof GenericRecyclerviewFragment) || ((GenericRecyclerviewFragment) f).lv.getAdapter() != null)) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        // type.cast gives callers the concrete fragment class without an unchecked cast.
        return type.cast(found[0]);
    }

    /** Home's Featured tab, a tap on the artist card at that position, and the page it opens. */
    static ArtistActivity fromHome(int card) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup blocks = (ViewGroup) Device.homeTab(home, FeaturedFragment.class).getView().findViewById(R.id.llBlocksContainer);
        // The Featured blocks load asynchronously; the artist cards are the single RecyclerView
        // inside the second block's container, so the test waits for three blocks and for that one
        // child.
        Device.waitFor("the artists block", () -> blocks.getChildCount() == 3
                && ((ViewGroup) blocks.getChildAt(1).findViewById(R.id.hs)).getChildCount() == 1);
        RecyclerView artists = (RecyclerView) ((ViewGroup) blocks.getChildAt(1).findViewById(R.id.hs)).getChildAt(0);
        row(artists, card).findViewById(R.id.rlContainer).performClick();
        // The click only records the started intent; open builds the artist page from it and waits
        // for its data.
        return open(shadowOf(home).getNextStartedActivity());
    }

    static Intent slug(String slug) {
        // Carries only a slug extra; tests that open by numeric id use ARTIST_EXTRA_ID instead.
        return new Intent(RuntimeEnvironment.getApplication(), ArtistActivity.class).putExtra(ArtistActivity.ARTIST_EXTRA_SLUG, slug);
    }

    @Test
    public void anArtistCardOpensThePageWithItsFourTabsFilled() {
        // Card 1 of the artists list; the header text below is what ApiStandIn answers for that
        // artist.
        ArtistActivity artist = fromHome(1);
        assertEquals("Nadia Orrin", ((TextView) artist.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Ambient · Porto", ((TextView) artist.findViewById(R.id.tvGenreLocation)).getText().toString());
        assertEquals("413", ((TextView) artist.findViewById(R.id.tvFollowers)).getText().toString());
        TextView join = (TextView) artist.findViewById(R.id.tvSubscribeTo);
        // laid out in the button's width, not as a scrolled single line that shifts it out on the left
        assertEquals(join.getWidth(), join.getLayout().getWidth());

        // Two track rows; tapping the second plays it on the page's own player, which is checked
        // by polling its current song.
        RecyclerView tracks = tab(artist, ArtistTracksFragment.class).lv;
        assertEquals(2, tracks.getAdapter().getItemCount());
        assertEquals("Low Tide", text(row(tracks, 0), R.id.tvTitle));
        row(tracks, 1).performClick();
        Device.waitFor("Salt Glass to play", () -> artist.getCurrentPlayingSong() != null && artist.getCurrentPlayingSong().getTitle().equals("Salt Glass"));

        ArtistAboutFragment about = tab(artist, ArtistAboutFragment.class);
        assertEquals("Ten pieces recorded on the northern coast.", about.tvContent.getText().toString());
        assertTrue(about.tvJoined.getText().toString().startsWith("Joined Calmerix"));
        about.rlThumbnailContainer.performClick();
        // the circle's video is an attribution link: the id follows its "embed%2F"
        assertEquals("https://www.youtube.com/watch?v=nadia01", shadowOf(artist).getNextStartedActivity().getDataString());

        // A tap on a related artist only records an intent, identified here by its artist:slug
        // extra; the page itself is not built.
        RecyclerView related = tab(artist, ArtistRelatedFragment.class).lv;
        assertEquals("Koto Harbour", text(row(related, 0), R.id.tvArtist));
        row(related, 0).performClick();
        assertEquals("koto-harbour", shadowOf(artist).getNextStartedActivity().getStringExtra("artist:slug"));
    }

    @Test
    public void theSongPopupsArtistItemOpensThatArtistsPage() {
        DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class, new Intent().putExtra("discover_type", 0)).setup().get();
        RecyclerView songs = (RecyclerView) discover.findViewById(R.id.lv);
        // Needs at least two rows before it reads the first row's title and opens that row's
        // more-options popup.
        Device.waitFor("the songs", () -> songs.getAdapter() != null && songs.getAdapter().getItemCount() > 1);
        String title = text(row(songs, 0), R.id.tvTitle);
        row(songs, 0).findViewById(R.id.vMoreOptions).performClick();
        // A short settle lets the popup show before its rows are read.
        Device.settle(10);
        assertEquals("Go to artist", Device.popupRow(2).split(", ")[2]);
        // The page opened from the popup must list the tapped song and must have been loaded by
        // slug. The trailing space in the prefix keeps longer paths under that slug, such as its
        // posts, from matching.
        ArtistActivity artist = open(shadowOf(discover).getNextStartedActivity());
        assertTrue(artist.getSong().getData().stream().anyMatch(s -> s.getTitle().equals(title)));
        assertTrue(ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("GET /v1.2/artist/slug/" + artist.mArtistSlug + " ")));
    }


    @Test
    public void aGuestsFollowAndJoinLeadToLogin() {
        // A guest tapping follow or join is sent to login, and neither tap may send a follow
        // request.
        ArtistActivity artist = open(slug("nadia-orrin"));
        artist.findViewById(R.id.bFollow).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(artist).getNextStartedActivity().getComponent().getClassName());
        Device.settle(10);
        artist.findViewById(R.id.rlSubscribeContainer).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(artist).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ApiStandIn.requests().stream().anyMatch(r -> r.contains("/follow")));
    }

    @Test
    public void aLoggedUserFollowsAndUnfollowsAndTheCountChanges() throws Exception {
        // Follow requests below must carry this token as access_token.
        Device.logIn("listener-token-0001");
        // Opened by numeric id, so the page loads from the id path rather than the slug path.
        ArtistActivity artist = open(new Intent().putExtra(ArtistActivity.ARTIST_EXTRA_ID, 9));
        assertTrue(ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("GET /v1.2/artist/9 ")));
        TextView follow = (TextView) artist.findViewById(R.id.bFollow);
        // Before a follow the count is bare digits; after one the page writes it with a FOLLOWERS
        // suffix, as the later assertions expect.
        assertEquals("522", ((TextView) artist.findViewById(R.id.tvFollowers)).getText().toString());
        follow.performClick();
        Device.waitFor("Unfollow", () -> follow.getText().toString().equals("Unfollow"));
        // The exact recorded line: follow=1 to follow, follow=0 to unfollow, with the token and
        // language.
        assertTrue(ApiStandIn.requests().contains("POST /v1.2/artist/9/follow {access_token=listener-token-0001, follow=1, lang=en}"));
        assertEquals("523 FOLLOWERS", ((TextView) artist.findViewById(R.id.tvFollowers)).getText().toString());

        // A fresh page opened by another slug resolves to the same artist id 9, as its unfollow
        // request shows, and starts from the server's updated count and follow state.
        ArtistActivity again = open(slug("quiet-atlas"));
        assertEquals("523", ((TextView) again.findViewById(R.id.tvFollowers)).getText().toString());
        TextView unfollow = (TextView) again.findViewById(R.id.bFollow);
        assertEquals("Unfollow", unfollow.getText().toString());
        unfollow.performClick();
        Device.waitFor("Follow", () -> unfollow.getText().toString().equals("Follow"));
        assertTrue(ApiStandIn.requests().contains("POST /v1.2/artist/9/follow {access_token=listener-token-0001, follow=0, lang=en}"));
        assertEquals("522 FOLLOWERS", ((TextView) again.findViewById(R.id.tvFollowers)).getText().toString());
    }

    @Test
    public void aFollowTheServerRefusesLeavesTheButtonAndTheCount() throws Exception {
        Device.logIn("listener-token-0001");
        ArtistActivity artist = open(new Intent().putExtra(ArtistActivity.ARTIST_EXTRA_ID, 9));
        // Revoking the token after the page has loaded makes the server refuse the follow request.
        Device.revokeToken();
        artist.findViewById(R.id.bFollow).performClick();
        Device.waitFor("the refusal", () -> ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("POST /v1.2/artist/9/follow ")));
        // Seeing the request is not enough; answered waits until the reply has been handled, so
        // the unchanged button and count are checked after it and not before.
        answered(artist);
        assertEquals("Follow", text(artist, R.id.bFollow));
        assertEquals("522", text(artist, R.id.tvFollowers));
    }

    /** Waits until the API client has no call in flight and the screen has handled the answers. */
    public static void answered(AppCompatActivity screen) {
        // Reads the dispatcher of the OkHttp client behind the app's Retrofit instance;
        // runningCallsCount counts the calls still executing.
        OkHttpClient client = (OkHttpClient) ApiManager.getInstance(screen).retro.callFactory();
        Device.waitFor("every answer", () -> client.dispatcher().runningCallsCount() == 0);
        // Once the calls end, a short settle gives the screen time to handle their answers.
        Device.settle(10);
    }

    /** The artist popup, opened only by the older feed's artist rows. */
    @Test
    public void theFeedsArtistPopupFollowsUnfollowsAndSendsAGuestToLogin() throws Exception {
        Device.logIn("listener-token-0001");
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        ListView list = (ListView) feed.findViewById(R.id.lvFeed);
        // The feed must hold all 19 rows before any row is built.
        Device.waitFor("the feed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 19);
        // Builds rows fresh through the adapter from index 0 up to the first one that has a
        // tvTracks view, taken here as the artist row. It opens that row's popup and returns the
        // popup's rows as one string.
        Callable<String> popup = () -> {
            View row = list.getAdapter().getView(0, null, list);
            for (int i = 1; row.findViewById(R.id.tvTracks) == null; i++) {
                row = list.getAdapter().getView(i, null, list);
            }
            row.findViewById(R.id.ivMoreOptions).performClick();
            return Device.popupRows();
        };
        // Two rounds on the same artist: first the popup offers follow and sends follow=1, then it
        // offers unfollow and sends follow=0. Each round waits until the request is recorded and a
        // rebuilt popup shows the flipped label.
        for (String follow : new String[]{"1", "0"}) {
            assertEquals(follow.equals("1") ? "Follow artist, Share artist" : "Unfollow artist, Share artist", popup.call());
            Device.popupRow(0);
            Device.waitFor("the answer", () -> ApiStandIn.requests().contains("POST /v1.2/artist/3/follow {access_token=listener-token-0001, follow=" + follow + ", lang=en}")
                    && popup.call().startsWith(follow.equals("1") ? "Unfollow" : "Follow"));
        }

        // logged out (as the settings do) with the feed still shown
        CalmerixApplication.me.clearEverything();
        // Swaps the application state for a guest one while the feed stays on screen, so the popup
        // is used with no user.
        CalmerixApplication.setState(new CalmerixApplicationGuest((CalmerixApplication) RuntimeEnvironment.getApplication()));
        popup.call();
        Device.popupRow(0);
        assertEquals(LoginActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
        // Only the two logged-in follow requests exist; the guest's tap led to login without a
        // request.
        assertEquals(2, ApiStandIn.requests().stream().filter(r -> r.startsWith("POST /v1.2/artist/3/follow ")).count());
    }

    @Test
    public void aLoggedUserJoinsTheCircleOnTheJoinPage() throws Exception {
        Device.logIn("teo-token-0006");
        ArtistActivity artist = open(slug("nadia-orrin"));
        artist.findViewById(R.id.rlSubscribeContainer).performClick();
        Intent join = shadowOf(artist).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), join.getComponent().getClassName());
        // The join page posts the user's token and a redirect path to the service's login web
        // view, and the shadow records both.
        SubscribeActivity page = Robolectric.buildActivity(SubscribeActivity.class, join).setup().get();
        PostingWebView web = PostingWebView.of(page.mWebView);
        assertEquals("https://service.example/login/webview", web.url);
        assertEquals("access_token=teo-token-0006&redirect_url=/nadia-orrin/circle/join", web.body());
    }

    @Test
    public void aLoadThatFailsOrHasNothingToLoadClosesThePage() {
        // With an unknown slug, the page closes after its slug request fails.
        ArtistActivity unknown = Robolectric.buildActivity(ArtistActivity.class, slug("no-such-artist")).setup().get();
        Device.waitFor("the page to close", unknown::isFinishing);
        assertTrue(ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("GET /v1.2/artist/slug/no-such-artist ")));

        // With no artist extra at all, the page finishes during setup itself and toasts the fetch
        // error.
        ArtistActivity nothing = Robolectric.buildActivity(ArtistActivity.class, new Intent()).setup().get();
        assertTrue(nothing.isFinishing());
        assertEquals("Error fetching artist info", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFeedTabListsTheCreatorsPostsAndSwitchesToTheFans() {
        ArtistActivity artist = open(slug("nadia-orrin"));
        // One RecyclerView switches between creator and fan posts. Row 0 is a header holding both
        // switches, so posts start at row 1: five rows here are the header and four posts.
        RecyclerView feed = (RecyclerView) tab(artist, ArtistFeedFragment.class).getView().findViewById(R.id.lv);
        Device.waitFor("the creator's posts", () -> feed.getAdapter().getItemCount() == 5);
        assertEquals("A mix for the circle", text(row(feed, 1), R.id.tvTitle));
        assertEquals("Seven of ten pieces are mixed. Thank you all!", text(row(feed, 4), R.id.tvContent));

        row(feed, 0).findViewById(R.id.tvFanPosts).performClick();
        // Three rows after switching: the header and two fan posts, fetched as page 1 with 10 per
        // page.
        Device.waitFor("the fans' posts", () -> feed.getAdapter().getItemCount() == 3);
        assertEquals("My cover of Salt Glass", text(row(feed, 1), R.id.tvTitle));
        assertEquals("Ada Quill", text(row(feed, 1), R.id.tvName));
        assertTrue(ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("GET /v1.2/artist/slug/nadia-orrin/posts/circlefan ") && r.contains("page=1, per_page=10")));

        // A post tap starts the post screen with the parcelled post and the artist slug as extras.
        row(feed, 2).performClick();
        Intent post = shadowOf(artist).getNextStartedActivity();
        assertEquals(ArtistCirclePostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("heard-it-live", ((CirclePost) post.getParcelableExtra(ArtistCirclePostActivity.EXTRA_CIRCLE_POST)).getSlug());
        assertEquals("nadia-orrin", post.getStringExtra(ArtistCirclePostActivity.EXTRA_ARTIST_SLUG));
    }

    @Test
    public void backOnTheCreatorsPostsPagingGoesOnAfterThePagesAlreadyShown() {
        ArtistActivity artist = open(slug("vesper-lane"));
        RecyclerView feed = (RecyclerView) tab(artist, ArtistFeedFragment.class).getView().findViewById(R.id.lv);
        // Eleven rows are the header and a first page of ten. Reaching row 10, the last, makes the
        // list ask for page 2, which adds one row.
        Device.waitFor("the creator's first page", () -> feed.getAdapter().getItemCount() == 11);
        row(feed, 10);
        Device.waitFor("the second page", () -> feed.getAdapter().getItemCount() == 12 && requests("circleown", "page=2") == 1);
        row(feed, 0).findViewById(R.id.tvFanPosts).performClick();
        Device.waitFor("the fans' posts", () -> feed.getAdapter().getItemCount() == 2);
        // After switching to fans and back, the creator list shows its twelve rows again. Reaching
        // the last row asks for page 3, not page 2 again, and after the settle no row has been
        // added and page 2 was requested only once.
        row(feed, 0).findViewById(R.id.tvCreatorPosts).performClick();
        row(feed, 11);
        Device.waitFor("the third page", () -> requests("circleown", "page=3") == 1);
        Device.settle(300);
        assertEquals(12, feed.getAdapter().getItemCount());
        assertEquals(1, requests("circleown", "page=2"));
    }

    private static long requests(String list, String page) {
        // The space after the list name excludes longer paths, and the comma after the page term
        // keeps page=2 from matching page=20.
        return ApiStandIn.requests().stream().filter(r -> r.startsWith("GET /v1.2/artist/slug/vesper-lane/posts/" + list + " ") && r.contains(page + ",")).count();
    }

    @Test
    public void anArtistWithoutFanPostsShowsTheEmptyRow() {
        // This artist has creator posts filling two rows but no fan posts.
        ArtistActivity artist = open(slug("the-lantern-choir"));
        RecyclerView feed = (RecyclerView) tab(artist, ArtistFeedFragment.class).getView().findViewById(R.id.lv);
        Device.waitFor("the creator's posts", () -> feed.getAdapter().getItemCount() == 2);
        row(feed, 0).findViewById(R.id.tvFanPosts).performClick();
        Device.settle(10);
        assertEquals(2, feed.getAdapter().getItemCount());
        // With no fan posts the list keeps two rows, the second a plain TextView with the no-posts
        // label; switching back brings the creator rows back.
        assertEquals(artist.getString(R.string.label_circle_no_posts), ((TextView) row(feed, 1)).getText().toString());
        row(feed, 0).findViewById(R.id.tvCreatorPosts).performClick();
        Device.settle(10);
        assertEquals("Tour dates", text(row(feed, 1), R.id.tvTitle));
    }
}
