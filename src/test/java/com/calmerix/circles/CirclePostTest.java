package com.calmerix.circles;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmerix.R;
import com.calmerix.artist.ArtistActivity;
import com.calmerix.artist.ArtistFeedFragment;
import com.calmerix.artist.ArtistTracksFragment;
import com.calmerix.artist.PostingWebView;
import com.calmerix.database.Artist;
import com.calmerix.login.LoginActivity;
import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;
import com.calmerix.testing.MiniPlayer;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.calmerix.artist.ArtistTest.answered;
import static com.calmerix.artist.ArtistTest.open;
import static com.calmerix.artist.ArtistTest.tab;
import static com.calmerix.testing.Device.row;
import static com.calmerix.testing.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A circle post, opened from a post row of the artist page's Feed tab. */
@Config(shadows = PostingWebView.class)
public class CirclePostTest extends AppTest {

    /**
     * Feed row positions of the two creator posts these tests open; openPost waits for five rows,
     * so both indices, 3 and 4, lie within the feed.
     */
    static final int REHEARSAL_CLIP = 3, TIDE_ALBUM_NEWS = 4;

    /**
     * Both fields are set by openPost; in comments, row 0 is the post header and rows from 1 on
     * are top-level comments.
     */
    ArtistCirclePostActivity post;
    RecyclerView comments;

    /** Nadia Orrin's page, its Feed tab, a tap on the creator's post at that row, and the post. */
    private void openPost(int feedRow) {
        ArtistActivity artist = open(new Intent().putExtra(ArtistActivity.ARTIST_EXTRA_SLUG, "nadia-orrin"));
        RecyclerView feed = (RecyclerView) tab(artist, ArtistFeedFragment.class).getView().findViewById(R.id.lv);
        // Waiting for exactly five rows keeps row(feed, feedRow) from clicking a row that is not
        // bound yet.
        Device.waitFor("the posts", () -> feed.getAdapter().getItemCount() == 5);
        row(feed, feedRow).performClick();
        // The click only records an intent on the artist activity; Robolectric starts nothing by
        // itself, so the post screen is built from that intent and set up here.
        post = Robolectric.buildActivity(ArtistCirclePostActivity.class, shadowOf(artist).getNextStartedActivity()).setup().get();
        comments = post.lvComments;
        // Ready once the adapter exists and mItems holds no null entry, the same condition the
        // paging test uses to detect a finished page.
        Device.waitFor("the comments", () -> comments.getAdapter() != null && !post.mItems.contains(null));
    }

    /**
     * Row 0 is the post itself, with its title, text, counters, comment box, like control and
     * attachments.
     */
    private View header() {
        return row(comments, 0);
    }

    /**
     * Settling after the click lets work posted by the click handler run before the caller
     * asserts.
     */
    private static void click(View view) {
        view.performClick();
        Device.settle(10);
    }

    private boolean requested(String request) {
        return ApiStandIn.requests().contains(request);
    }

    @Test
    public void aPostRowOpensThePostWithItsCommentsPagedAndTheirReplies() {
        openPost(TIDE_ALBUM_NEWS);
        assertEquals("Tide album news", text(header(), R.id.tvTitle));
        assertEquals("Seven of ten pieces are mixed. Thank you all!", text(header(), R.id.tvPost).trim());
        assertEquals("2 likes", text(header(), R.id.tvLikes));
        assertEquals("15 comments", text(header(), R.id.tvComments));
        // No one is logged in here, and for a guest the header's comment box stays hidden.
        assertEquals(View.GONE, header().findViewById(R.id.rlCommentContainer).getVisibility());
        // Fan count and pledge total sit on the activity, not on the header row.
        assertEquals("2", ((TextView) post.findViewById(R.id.tvFans)).getText().toString());
        assertEquals("€15", text(post, R.id.tvPledged));

        assertEquals("Can't wait for this one.", text(row(comments, 1), R.id.tvComment));
        assertEquals("Oskar Vell", text(row(comments, 1), R.id.tvName));
        // Replies are not separate list rows but child views inside the comment's
        // llSubcommentContainer, two for this comment.
        ViewGroup replies = (ViewGroup) row(comments, 1).findViewById(R.id.llSubcommentContainer);
        assertEquals(2, replies.getChildCount());
        assertEquals("Same here!", text(replies.getChildAt(1), R.id.tvComment));

        // Each poll scrolls to the last row to trigger loading the next page; 13 rows with no null
        // entry means the second page arrived and is bound.
        Device.waitFor("the second page", () -> {
            comments.scrollToPosition(comments.getAdapter().getItemCount() - 1);
            return comments.getAdapter().getItemCount() == 13 && !post.mItems.contains(null);
        });
        assertEquals("Counting the days.", text(row(comments, 12), R.id.tvComment));
        // Matched by prefix plus contains, because the parameter text follows the path after a
        // space.
        assertTrue(ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("GET /v1.2/artist/slug/nadia-orrin/post/tide-album-news/comments ") && r.contains("page=2, per_page=10")));
    }

    @Test
    public void aGuestsLikesAndJoinLeadToLogin() {
        openPost(TIDE_ALBUM_NEWS);
        // Each of the three taps (post like, first comment's like, join) must start LoginActivity;
        // getNextStartedActivity removes the intent it returns, so each loop pass reads its own.
        for (View view : Arrays.asList(header().findViewById(R.id.rlLikeContainer), row(comments, 1).findViewById(R.id.rlLikeContainer), post.findViewById(R.id.tvJoinCircle))) {
            click(view);
            assertEquals(LoginActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
        }
        // A guest's taps change neither the displayed count nor the server: no request containing
        // /like is logged.
        assertEquals("2 likes", text(header(), R.id.tvLikes));
        assertFalse(ApiStandIn.requests().stream().anyMatch(r -> r.contains("/like")));
    }

    @Test
    public void aLoggedUserCommentsRepliesEditsAndDeletesTheirComment() throws Exception {
        // Logging in makes the comment box usable and puts this token into every request the
        // screen sends.
        Device.logIn("listener-token-0001");
        openPost(TIDE_ALBUM_NEWS);
        ((EditText) header().findViewById(R.id.etComment)).setText("Lovely news");
        click(header().findViewById(R.id.tvSubmitPost));
        // The new comment appears at row 1, directly under the header and ahead of the older
        // comments.
        Device.waitFor("the new comment", () -> text(row(comments, 1), R.id.tvComment).equals("Lovely news"));
        assertTrue(requested("POST /v1.2/user/post/1/comment {access_token=listener-token-0001, content=Lovely news, fields=images, image_size=@mdpi, lang=en}"));

        // The new comment pushed the former first comment, id 1, down to row 2; tapping its reply
        // container reveals etReply.
        click(row(comments, 2).findViewById(R.id.rlReplyContainer));
        ((EditText) row(comments, 2).findViewById(R.id.etReply)).setText("Me neither");
        click(row(comments, 2).findViewById(R.id.tvSubmitReply));
        // Three child views: the two existing replies plus the new one.
        Device.waitFor("the reply", () -> ((ViewGroup) row(comments, 2).findViewById(R.id.llSubcommentContainer)).getChildCount() == 3);
        // A reply uses the same endpoint as a top-level comment; only parent_id, the id of the
        // comment replied to, tells them apart.
        assertTrue(requested("POST /v1.2/user/post/1/comment {access_token=listener-token-0001, content=Me neither, fields=images, image_size=@mdpi, lang=en, parent_id=1}"));

        // Item 1 edits the user's own new comment, which the update path shows as id 1000.
        menu(row(comments, 1), 1);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        Device.find(edit.getWindow().getDecorView(), EditText.class).setText("Lovely news indeed");
        click(edit.getButton(DialogInterface.BUTTON_POSITIVE));
        Device.waitFor("the edit", () -> text(row(comments, 1), R.id.tvComment).equals("Lovely news indeed"));
        assertTrue(requested("POST /v1.2/user/post/1/comment/1000/update {access_token=listener-token-0001, content=Lovely news indeed, lang=en}"));

        menu(row(comments, 1), 0);
        // Once the comment is deleted, row 1 shows the older comment again.
        Device.waitFor("the deletion", () -> text(row(comments, 1), R.id.tvComment).equals("Can't wait for this one."));
        assertTrue(requested("POST /v1.2/user/post/1/comment/1000/delete {access_token=listener-token-0001, lang=en}"));
    }

    /** Long-presses the comment row and picks that item of its menu (0 delete, 1 edit). */
    private static void menu(View commentRow, int item) {
        commentRow.findViewById(R.id.rlContainer).performLongClick();
        // The long press shows an AlertDialog whose choices are a ListView rather than buttons.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        Device.settle(10);
        // The item view is taken from the adapter and handed to performItemClick, which is what
        // the list's click listener receives.
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        Device.settle(10);
    }


    @Test
    public void anEmptyOrOverlongCommentIsNotSentAndOnlyOwnCommentsHaveAMenu() throws Exception {
        Device.logIn("listener-token-0001");
        openPost(TIDE_ALBUM_NEWS);
        click(header().findViewById(R.id.tvSubmitPost));
        // An empty comment is rejected on the device with a toast.
        assertEquals("Comment is empty!", ShadowToast.getTextOfLatestToast());
        // 501 'a' characters are enough to trigger the too-long toast.
        char[] long501 = new char[501];
        Arrays.fill(long501, 'a');
        ((EditText) header().findViewById(R.id.etComment)).setText(new String(long501));
        click(header().findViewById(R.id.tvSubmitPost));
        assertEquals("Comment is too long!", ShadowToast.getTextOfLatestToast());
        assertFalse(ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("POST /v1.2/user/post/1/comment ")));

        // Row 1 belongs to another user: the long press is consumed (returns true) but opens no
        // new dialog, so the latest dialog is unchanged.
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(row(comments, 1).findViewById(R.id.rlContainer).performLongClick());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aLoggedUserLikesThePostAndUnlikesAComment() throws Exception {
        Device.logIn("listener-token-0001");
        openPost(TIDE_ALBUM_NEWS);
        click(header().findViewById(R.id.rlLikeContainer));
        click(row(comments, 1).findViewById(R.id.rlLikeContainer));
        // The trailing space in "/like " limits the count to like requests for the post and the
        // comment, so 2 means both were sent.
        Device.waitFor("both answers", () -> ApiStandIn.requests().stream().filter(r -> r.contains("/like ")).count() == 2);
        // The extra settle lets both answers reach the views before the counts are read.
        Device.settle(100);
        // The post goes from 2 to 3 likes; the comment, already liked by this user, goes from 1 to
        // 0, so its request carries like=0.
        assertEquals("3 likes", text(header(), R.id.tvLikes));
        assertEquals("0 likes", text(row(comments, 1), R.id.tvLikes));
        assertTrue(requested("POST /v1.2/user/post/1/like {access_token=listener-token-0001, lang=en, like=1}"));
        assertTrue(requested("POST /v1.2/user/post/1/comment/1/like {access_token=listener-token-0001, lang=en, like=0}"));
    }

    @Test
    public void aLikeThatIsRefusedIsUndone() throws Exception {
        Device.logIn("listener-token-0001");
        openPost(TIDE_ALBUM_NEWS);
        // meanwhile its writer deletes the comment
        assertTrue(Device.post("v1.2/user/post/1/comment/1/delete", "access_token=oskar-token-0002").contains("\"deleted\":true"));
        View comment = row(comments, 1);
        comment.findViewById(R.id.rlLikeContainer).performClick();
        // The count drops from 1 to 0 right away, before any answer.
        assertEquals("0 likes", text(comment, R.id.tvLikes));
        // The refusal restores both the count and the liked flag of comment 1.
        Device.waitFor("the like to be undone", () -> text(row(comments, 1), R.id.tvLikes).equals("1 likes"));
        assertTrue(post.mItems.get(1).getComment().isHave_i_liked());
    }

    @Test
    public void aReplyToACommentDeletedMeanwhileKeepsTheTypedText() throws Exception {
        Device.logIn("listener-token-0001");
        openPost(TIDE_ALBUM_NEWS);
        assertTrue(Device.post("v1.2/user/post/1/comment/1/delete", "access_token=oskar-token-0002").contains("\"deleted\":true"));
        click(row(comments, 1).findViewById(R.id.rlReplyContainer));
        ((EditText) row(comments, 1).findViewById(R.id.etReply)).setText("Me too");
        click(row(comments, 1).findViewById(R.id.tvSubmitReply));
        // The wait ends once the reply request is logged; the assertions after answered(post)
        // check the screen after the refusal.
        Device.waitFor("the refusal", () -> ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("POST /v1.2/user/post/1/comment ") && r.contains("parent_id=1")));
        answered(post);
        // The typed text stays in etReply and the reply count stays at two, so nothing was added.
        assertEquals("Me too", ((EditText) row(comments, 1).findViewById(R.id.etReply)).getText().toString());
        assertEquals(2, ((ViewGroup) row(comments, 1).findViewById(R.id.llSubcommentContainer)).getChildCount());
    }

    @Test
    public void aDeepLinkToAMissingPostClosesTheScreen() {
        ArtistCirclePostActivity missing = Robolectric.buildActivity(ArtistCirclePostActivity.class, new Intent().putExtra("is_deep_link_flag", true)
                .putExtra(ArtistCirclePostActivity.EXTRA_ARTIST_SLUG, "nadia-orrin")
                .putExtra(ArtistCirclePostActivity.EXTRA_POST_SLUG, "no-such-post")).setup().get();
        // The activity finishes itself after the post lookup fails.
        Device.waitFor("the screen to close", missing::isFinishing);
        assertTrue(ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("GET /v1.2/artist/slug/nadia-orrin/post/no-such-post ")));
    }

    @Test
    public void theShareItemSharesThePostsAddress() {
        openPost(TIDE_ALBUM_NEWS);
        click(post.findViewById(R.id.action_circle_post_share));
        // Sharing wraps an ACTION_SEND intent, whose text is the post's web address built from the
        // artist and post slugs, in a chooser.
        Intent chooser = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://musicapp.example/nadia-orrin/circle/post/tide-album-news", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theHeaderOpensTheArtistPageWithItsTracks() throws Exception {
        // teo-token-0006 is a user outside the circle, so the activity's join header is shown and
        // can be tapped.
        Device.logIn("teo-token-0006");
        openPost(TIDE_ALBUM_NEWS);
        click(post.findViewById(R.id.rlHeader));
        // The header's intent opens the artist page, which is then checked for its two tracks.
        ArtistActivity artist = open(shadowOf(post).getNextStartedActivity());
        Device.waitFor("the tracks", () -> tab(artist, ArtistTracksFragment.class).lv.getAdapter().getItemCount() == 2);
        assertEquals("Low Tide", text(row(tab(artist, ArtistTracksFragment.class).lv, 0), R.id.tvTitle));
    }

    @Test
    public void aVideoPostOpensItsVideo() {
        openPost(REHEARSAL_CLIP);
        // Tapping the video post's thumbnail starts a view intent with the video's watch address.
        click(header().findViewById(R.id.rlThumbnailContainer));
        // an attribution link: the id follows its "embed%2F"
        assertEquals("https://www.youtube.com/watch?v=nadia09", shadowOf(post).getNextStartedActivity().getDataString());
    }

    @Test
    public void anAttachmentDownloadsIntoDownloadsOnceStorageIsAllowed() {
        openPost(TIDE_ALBUM_NEWS);
        // The name label of the header's first attachment is the click target.
        View attachment = ((ViewGroup) header().findViewById(R.id.llAttachmentViewsContainer)).getChildAt(0).findViewById(R.id.tvName);
        assertEquals("tide-notes.pdf", ((TextView) attachment).getText().toString());
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        DownloadManager downloads = (DownloadManager) post.getSystemService(Context.DOWNLOAD_SERVICE);

        // The first tap only asks for storage; a denial enqueues no download.
        click(attachment);
        assertEquals(Arrays.asList(storage), Arrays.asList(shadowOf(post).getLastRequestedPermission().requestedPermissions));
        post.onRequestPermissionsResult(200, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, shadowOf(downloads).getRequestCount());

        click(attachment);
        // Unlike the denied case, the permission is also granted on the application shadow before
        // the result is delivered.
        shadowOf(post.getApplication()).grantPermissions(storage);
        post.onRequestPermissionsResult(200, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // downloadReference is used here to fetch the enqueued request from the DownloadManager
        // shadow.
        DownloadManager.Request request = shadowOf(downloads).getRequest(post.downloadReference);
        assertEquals(ApiStandIn.start() + "media/tide-notes.pdf", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/tide-notes.pdf"));
        assertEquals("Downloading tide-notes.pdf", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoggedUserOutsideTheCircleOpensTheJoinPanel() throws Exception {
        Device.logIn("teo-token-0006");
        openPost(TIDE_ALBUM_NEWS);
        // During setup the join panel's WebView posts a login form, and the shadow kept its
        // address and body.
        PostingWebView web = PostingWebView.of(post.mWebView);
        assertEquals("https://app.example/login/webview", web.url);
        assertEquals("access_token=teo-token-0006&redirect_url=/nadia-orrin/circle/join", web.body());
        // For this user, tapping join expands the sliding panel instead of starting login.
        click(post.findViewById(R.id.tvJoinCircle));
        MiniPlayer.panelSettles(post, SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    @Test
    public void aCircleMemberSeesNoJoinHeader() throws Exception {
        Device.logIn("listener-token-0001");
        openPost(TIDE_ALBUM_NEWS);
        // For a member, the activity's join header is gone while the post row's own rlHeader stays
        // visible.
        assertEquals(View.GONE, post.findViewById(R.id.rlHeader).getVisibility());
        assertEquals(View.VISIBLE, header().findViewById(R.id.rlHeader).getVisibility());
        click(header().findViewById(R.id.rlHeader));
        // That header starts exactly one activity carrying the Artist; no second intent follows.
        assertEquals("nadia-orrin", ((Artist) shadowOf(post).getNextStartedActivity().getParcelableExtra("artist")).getSlug());
        assertNull(shadowOf(post).getNextStartedActivity());
    }
}
