package com.calmerix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.calmerix.artist.ArtistActivity;
import com.calmerix.circles.ArtistCirclePostActivity;
import com.calmerix.discover.DiscoverActivity;
import com.calmerix.home.HomeActivity;
import com.calmerix.profile.ProfileActivity;

import java.util.Map;

/**
 * Receives the app's links (the manifest registers it for their hosts) and opens the screen whose
 * {@link DeepLink} template matches, as DeepLinkDispatch's handler activity does: the template's
 * parameters as String extras, "is_deep_link_flag" and the link. A link that matches no template
 * opens nothing. DeepLink is kept in the source only and its processor is not run, so the
 * templates on the screens are listed here once more.
 */
public class DeepLinkActivity extends Activity {

    static final DeepLinkEntry[] ENTRIES = {
            entry("https://music.example/{artist_slug}/{song_slug}", HomeActivity.class),
            entry("https://music-site.example/{artist}", ArtistActivity.class),
            entry("https://calmerix.com/profile/{slug}", ProfileActivity.class),
            entry("https://calmerix.com/discover/{type}", DiscoverActivity.class),
            entry("https://musicapp.example/{artist_slug}/circle/post/{post_slug}", ArtistCirclePostActivity.class),
    };

    private static DeepLinkEntry entry(String template, Class<?> screen) {
        return new DeepLinkEntry(template, DeepLinkEntry.Type.CLASS, screen, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        String link = uri == null ? "" : uri.toString();
        for (DeepLinkEntry entry : ENTRIES) {
            if (entry.matches(link)) {
                Intent intent = new Intent(this, entry.getActivityClass()).setAction(getIntent().getAction()).setData(uri);
                for (Map.Entry<String, String> parameter : entry.getParameters(link).entrySet()) {
                    intent.putExtra(parameter.getKey(), parameter.getValue());
                }
                startActivity(intent.putExtra(DeepLink.IS_DEEP_LINK, true).putExtra(DeepLink.URI, link));
                break;
            }
        }
        finish();
    }
}
