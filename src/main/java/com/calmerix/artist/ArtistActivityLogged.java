/*
 * Handles follow and circle taps for signed-in users. follow passes straight to the activity's
 * followArtist, and joinCircle opens SubscribeActivity with the loaded Artist parcelled under
 * ARTIST_EXTRA_ARTIST.
 */
package com.calmerix.artist;

import android.content.Intent;

import com.calmerix.circles.SubscribeActivity;

public class ArtistActivityLogged implements ArtistActivity.ArtistSate {

    ArtistActivity activity;

    public ArtistActivityLogged(ArtistActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void follow() {
        activity.followArtist();
    }

    @Override
    public void joinCircle() {
        // Before the artist has loaded, mArtist is null and the tap does nothing.
        if (activity.mArtist != null)
        {
            Intent i = new Intent(activity, SubscribeActivity.class);
            i.putExtra(ArtistActivity.ARTIST_EXTRA_ARTIST, activity.mArtist);
            activity.startActivity(i);
        }
    }


}
