/*
 * Guest behaviour for the profile screen: pressing follow only starts login through the activity.
 */
package com.calmerix.profile;

public class ProfileActivityGuest implements ProfileActivity.ProfileState {
    ProfileActivity activity;
    public ProfileActivityGuest(ProfileActivity activity){
        this.activity = activity;
    }

    @Override
    public void follow() {
        activity.launchLogin();
    }
}
