/*
 * Logged-in behaviour for the profile screen: pressing follow toggles following through
 * followUser.
 */
package com.calmerix.profile;

public class ProfileActivityLogged  implements ProfileActivity.ProfileState {
    ProfileActivity activity;
    public ProfileActivityLogged(ProfileActivity activity){
        this.activity = activity;
    }

    @Override
    public void follow() {
        activity.followUser();
    }
}
