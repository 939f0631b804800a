/*
 * Handles follow and circle taps for signed-out users: both only call the activity's launchLogin,
 * so no artist request is sent.
 */
package com.calmerix.artist;

public class ArtistActivityGuest implements ArtistActivity.ArtistSate {

    ArtistActivity activity;

    public ArtistActivityGuest(ArtistActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public void follow() {
        activity.launchLogin();
    }

    @Override
    public void joinCircle() {
        activity.launchLogin();
    }
}
