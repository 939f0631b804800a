/*
 * Builds share links for songs, artists and playlists and hands them to the system chooser, the
 * Twitter composer, the Facebook share dialog, WhatsApp or a Google App Invite. Each link is the
 * share host plus URL-encoded slugs: the artist slug for an artist, the artist slug and song slug
 * for a song, and the playlist slug or id for a playlist. A query follows that either names the
 * channel in utm_campaign or, for invites, carries the stored referral. Several methods cast the
 * Context to an activity type, so callers pass an activity. The invite methods start it for a
 * result with a request code from BaseActivity.
 */
package com.calmerix.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.database.Artist;
import com.calmerix.database.Playlists;
import com.calmerix.main.BaseActivity;
import com.calmerix.main.CalmerixPreferences;
import com.calmerix.util.TLog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TRDShareUtils {

    public static void shareNative(Context context, SongData song) {
        String songUrl = "";
        try {
            // Each slug is encoded on its own so the joining slash stays a literal path separator.
            // UTF-8 is a charset every Java runtime must support, so the catch does not run in
            // practice; if it did, songUrl would stay empty.
            songUrl = URLEncoder.encode(song.getArtist().getSlug(), "UTF-8") + "/" + URLEncoder.encode(song.getSlug(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String twitter = "";
        // The handle is the first Twitter entry only when the links object and its Twitter list
        // exist and the list is non-empty; otherwise an empty string fills that slot of the
        // message.
        if (song.getArtist().getLinks() != null &&
                song.getArtist().getLinks().getTwitter() != null &&
                song.getArtist().getLinks().getTwitter().size() > 0) {
            twitter = song.getArtist().getLinks().getTwitter().get(0);
        }

        String message = context.getString(R.string.share_twitter, song.getArtist().getName(),
                twitter, "https://music-share.example/" + songUrl + "?utm_source=sharer&utm_campaign=other&utm_medium=android");

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, song.getArtist().getName());
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        context.startActivity(Intent.createChooser(sharingIntent, song.getArtist().getName()));
    }

    /**
     * Opens the Twitter composer prefilled with the share_twitter text. Unlike the chooser
     * version, the utm query with campaign "twitter" is appended inside the try, so it is part of
     * songUrl.
     */
    public static void shareTwitter(Context context, SongData song) {
        String songUrl = "";
        try {
            songUrl = URLEncoder.encode(song.getArtist().getSlug(), "UTF-8") + "/" + URLEncoder.encode(song.getSlug(), "UTF-8")+"?utm_source=sharer&utm_campaign=twitter&utm_medium=android";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String twitterUsername = "";

        // The username is the first entry of a present, non-empty Twitter list and stays empty
        // otherwise.
        if (song.getArtist().getLinks() != null && song.getArtist().getLinks().getTwitter() != null) {
            if (song.getArtist().getLinks().getTwitter().size() > 0) {
                twitterUsername = song.getArtist().getLinks().getTwitter().get(0);
            }
        } else if (song.getArtist().getLinks() != null && song.getArtist().getLinks().getTwitter() != null) {
            for (int i = 0; i < song.getArtist().getLinks().getTwitter().size(); i++) {
                TLog.d(TRDShareUtils.class, song.getArtist().getLinks().getTwitter().get(i));
            }
        }

        String message = context.getString(R.string.share_twitter, song.getArtist().getName(), twitterUsername, "https://music-share.example/" + songUrl);
        // show starts the composer with the text already filled in; nothing comes back to this
        // method.
        TweetComposer.Builder builder = new TweetComposer.Builder(context)
                .text(message);
        builder.show();

    }

    /**
     * Shows a Facebook link share titled "song title - artist name" that points to the song link
     * tagged utm_campaign=facebook. Any exception raised while building or showing the share,
     * including a failed cast of the context, ends in a toast saying Facebook is not installed.
     */
    public static void shareFacebook(Context context, SongData song) {

        // The SDK is initialised before any ShareDialog is created, and only when it is not
        // initialised yet.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }
        String songUrl = "";
        try {
            songUrl = URLEncoder.encode(song.getArtist().getSlug(), "UTF-8") + "/" + URLEncoder.encode(song.getSlug(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                    .setContentTitle(song.getTitle() + " - " + song.getArtist().getName())
                    .setContentUrl(Uri.parse("https://music-share.example/" + songUrl + "?utm_source=sharer&utm_campaign=facebook&utm_medium=android"))
                    .build();
            // ShareDialog needs an activity, so the context is cast. A context that is not a
            // BaseActivity throws ClassCastException, and the catch below turns it into the toast.
            ShareDialog shareDialog = new ShareDialog((BaseActivity) context);
            shareDialog.show(shareLinkContent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.facebook_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same Facebook share as for a song, titled with the artist name, with the link made of the
     * host and the encoded artist slug only.
     */
    public static void shareFacebook(Context context, Artist artist) {

        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }
        String artistUrl = "";
        try {
            artistUrl = URLEncoder.encode(artist.getSlug(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {

            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                    .setContentTitle(artist.getName())
                    .setContentUrl(Uri.parse("https://music-share.example/" + artistUrl + "?utm_source=sharer&utm_campaign=facebook&utm_medium=android"))
                    .build();
            ShareDialog shareDialog = new ShareDialog((BaseActivity) context);
            shareDialog.show(shareLinkContent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.facebook_not_installed), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Same chooser share as for a song, except that the link is the host plus the encoded artist
     * slug with utm_campaign=other. The subject and the chooser title are both the artist name.
     */
    public static void shareNative(Context context, Artist artist) {
        String slugUrl = "";
        try {
            slugUrl = URLEncoder.encode(artist.getSlug(), "UTF-8") + "?utm_source=sharer&utm_campaign=other&utm_medium=android";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String twitter = "";
        if (artist.getLinks() != null &&
                artist.getLinks().getTwitter() != null &&
                artist.getLinks().getTwitter().size() > 0) {
            twitter = artist.getLinks().getTwitter().get(0);
        }
        String message = context.getString(R.string.share_twitter, artist.getName(), twitter, "https://music-share.example/" + slugUrl);
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, artist.getName());
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        context.startActivity(Intent.createChooser(sharingIntent, artist.getName()));

    }

    /**
     * The composer text is built exactly as in the artist chooser share, except that the link is
     * tagged utm_campaign=twitter.
     */
    public static void shareTwitter(Context context, Artist artist) {
        String slugUrl = "";
        try {
            slugUrl = URLEncoder.encode(artist.getSlug(), "UTF-8") + "?utm_source=sharer&utm_campaign=twitter&utm_medium=android";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String twitter = "";
        if (artist.getLinks() != null &&
                artist.getLinks().getTwitter() != null &&
                artist.getLinks().getTwitter().size() > 0) {
            twitter = artist.getLinks().getTwitter().get(0);
        }
        String message = context.getString(R.string.share_twitter, artist.getName(), twitter, "https://music-share.example/" + slugUrl);

        TweetComposer.Builder builder = new TweetComposer.Builder(context)
                .text(message);
        builder.show();
    }

    /**
     * Sends the share_whatsapp_artist text straight to WhatsApp without a chooser. If no activity
     * in that package handles ACTION_SEND, startActivity throws ActivityNotFoundException and a
     * toast says WhatsApp is not installed.
     */
    public static void shareWhatsApp(Context context, Artist artist) {
        String artistUrl = "";
        try {
            artistUrl = URLEncoder.encode(artist.getSlug(), "UTF-8") + "?utm_source=sharer&utm_campaign=whatsapp&utm_medium=android";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // setPackage limits the match to that single app. That is why a missing app throws
            // instead of offering other apps.
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_whatsapp_artist, artist.getName(), "https://music-share.example/" + artistUrl));
            context.startActivity(sendIntent);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Direct WhatsApp share using share_whatsapp_song with the song title and the artist/song link
     * tagged utm_campaign=whatsapp. A missing app ends in the same toast.
     */
    public static void shareWhatsApp(Context context, SongData song) {
        String songUrl = "";
        try {
            songUrl = URLEncoder.encode(song.getArtist().getSlug(), "UTF-8") + "/" + URLEncoder.encode(song.getSlug(), "UTF-8") + "?utm_source=sharer&utm_campaign=whatsapp&utm_medium=android";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_whatsapp_song, song.getTitle(), "https://music-share.example/" + songUrl));
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a Google App Invite intent titled with the app name and carrying the
     * share_appinvite_artist message. The context must be a BaseActivity, because the intent is
     * started for a result. If no activity can handle the invite intent, a toast asks the user to
     * update Google services.
     */
    public static void shareAppInvite(Context context, Artist artist) {
        String artistUrl = "";
        try {
            artistUrl = URLEncoder.encode(artist.getSlug(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String message = context.getString(R.string.share_appinvite_artist, artist.getName());
        // The deep link puts the stored referral value, as it is, after the encoded slug. The
        // invite result comes back to the activity's onActivityResult as REQUEST_SHARE_ARTIST.
        Intent intent = new AppInviteInvitation.IntentBuilder(context.getString(R.string.app_name))
                .setMessage(message)
                .setDeepLink(Uri.parse("https://music-share.example/" + artistUrl + "?referral=" + CalmerixPreferences.getInstance(context).getReferral()))
                .build();
        try {
            ((BaseActivity) context).startActivityForResult(intent, BaseActivity.REQUEST_SHARE_ARTIST);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.update_google_services), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Song version of the App Invite. The deep link is the artist/song path plus ?referral= and
     * the stored referral, and the intent starts with REQUEST_SHARE_SONG.
     */
    public static void shareAppInvite(Context context, SongData song) {
        String songUrl = "";
        try {
            songUrl = URLEncoder.encode(song.getArtist().getSlug(), "UTF-8") + "/" + URLEncoder.encode(song.getSlug(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String message = context.getString(R.string.share_appinvite_song, song.getTitle());
        // Messages of 100 characters or more keep only their first 100. For example, a
        // 130-character message keeps characters 0 to 99, while a 99-character message is left
        // whole.
        if (message.length() >= 100) {
            message = message.substring(0, 100);
        }
        Intent intent = new AppInviteInvitation.IntentBuilder(context.getString(R.string.app_name))
                .setMessage(message)
                .setDeepLink(Uri.parse("https://music-share.example/" + songUrl + "?referral=" + CalmerixPreferences.getInstance(context).getReferral()))
                .build();

        try {
            ((AppCompatActivity) context).startActivityForResult(intent, BaseActivity.REQUEST_SHARE_SONG);
        } catch (ClassCastException e) {
            ((AppCompatActivity) context).startActivityForResult(intent, BaseActivity.REQUEST_SHARE_SONG);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.update_google_services), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Link to the playlist page, host/playlist/slug (the id when there is no slug), followed by
     * the given query.
     */
    private static String playlistUrl(Playlists playlist, String query) {
        String slug = playlist.getSlug() != null ? playlist.getSlug() : playlist.getId();
        try {
            slug = URLEncoder.encode(slug, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The query is appended unencoded after the encoded slug, so callers pass it with its
        // leading "?".
        return "https://music-share.example/playlist/" + slug + query;
    }

    /**
     * Chooser share with the share_playlist text filled with the playlist name and its link tagged
     * utm_campaign=other. The playlist name is also the subject and the chooser title.
     */
    public static void shareNative(Context context, Playlists playlist) {
        String message = context.getString(R.string.share_playlist, playlist.getName(), playlistUrl(playlist, "?utm_source=sharer&utm_campaign=other&utm_medium=android"));
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, playlist.getName());
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        context.startActivity(Intent.createChooser(sharingIntent, playlist.getName()));
    }

    /**
     * Twitter composer share with the same share_playlist text, but with the link tagged
     * utm_campaign=twitter.
     */
    public static void shareTwitter(Context context, Playlists playlist) {
        String message = context.getString(R.string.share_playlist, playlist.getName(), playlistUrl(playlist, "?utm_source=sharer&utm_campaign=twitter&utm_medium=android"));
        TweetComposer.Builder builder = new TweetComposer.Builder(context)
                .text(message);
        builder.show();
    }

    /**
     * Same Facebook flow as for songs and artists, but the context is cast to a plain Activity, so
     * any activity works. Any exception still ends in the Facebook-not-installed toast.
     */
    public static void shareFacebook(Context context, Playlists playlist) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }
        try {
            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                    .setContentTitle(playlist.getName())
                    .setContentUrl(Uri.parse(playlistUrl(playlist, "?utm_source=sharer&utm_campaign=facebook&utm_medium=android")))
                    .build();
            ShareDialog shareDialog = new ShareDialog((Activity) context);
            shareDialog.show(shareLinkContent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.facebook_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Direct WhatsApp share reusing the share_playlist text, so the text matches the chooser and
     * Twitter versions apart from the utm_campaign value.
     */
    public static void shareWhatsApp(Context context, Playlists playlist) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_playlist, playlist.getName(), playlistUrl(playlist, "?utm_source=sharer&utm_campaign=whatsapp&utm_medium=android")));
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The result comes back to the activity's onActivityResult as REQUEST_SHARE_PLAYLIST. Like the
     * song invite, the message is cut to its first 100 characters.
     */
    public static void shareAppInvite(Context context, Playlists playlist) {
        String message = context.getString(R.string.share_appinvite_playlist, playlist.getName());
        if (message.length() >= 100) {
            message = message.substring(0, 100);
        }
        // The referral query goes through playlistUrl, so the deep link reads
        // host/playlist/slug-or-id?referral= followed by the stored referral value.
        Intent intent = new AppInviteInvitation.IntentBuilder(context.getString(R.string.app_name))
                .setMessage(message)
                .setDeepLink(Uri.parse(playlistUrl(playlist, "?referral=" + CalmerixPreferences.getInstance(context).getReferral())))
                .build();
        try {
            ((AppCompatActivity) context).startActivityForResult(intent, BaseActivity.REQUEST_SHARE_PLAYLIST);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.update_google_services), Toast.LENGTH_SHORT).show();
        }
    }
}
