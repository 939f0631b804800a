/*
 * Guest behavior for the post screen: joining the circle, liking the post and liking a comment
 * each send the user to the login screen instead of acting.
 */
package com.calmerix.circles;

public class ArtistCirclePostActivityGuest implements ArtistCirclePostActivity.ArtistCirclePostActivityState {
    ArtistCirclePostActivity activity;

    public ArtistCirclePostActivityGuest(ArtistCirclePostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void joinCircle() {
        activity.launchLogin();
    }

    @Override
    public void like(int action) {
        activity.launchLogin();
    }

    @Override
    public void likeComment(int comment_id, int action) {
        activity.launchLogin();
    }
}
