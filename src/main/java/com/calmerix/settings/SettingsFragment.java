package com.calmerix.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.CalmerixApplicationGuest;
import com.calmerix.home.HomeActivity;

/**
 * The settings list: edit profile (13), notification preferences (28), the blog in the web view
 * (21) and log out. Edit profile, the notification preferences (kept per user) and log out are
 * shown only to a logged user.
 */
public class SettingsFragment extends Fragment {

    private static final String BLOG_URL = "http://www.app.example/blog/";

    SettingsActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        // The host must be SettingsActivity: it opens the screens and owns the action bar.
        mActivity = (SettingsActivity) getActivity();

        // Runs again when a screen opened from here is popped, so the title comes back.
        mActivity.setActionBarMenuResource(0);
        mActivity.setActionBarTitleText(getString(R.string.settings_title));

        View editProfile = v.findViewById(R.id.tvEditProfile);
        View notifications = v.findViewById(R.id.tvNotifications);
        View logout = v.findViewById(R.id.tvLogout);
        if (!CalmerixApplication.isLogged()) {
            editProfile.setVisibility(View.GONE);
            notifications.setVisibility(View.GONE);
            logout.setVisibility(View.GONE);
        }
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.openFragment(13, true, null);
            }
        });
        notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.openFragment(28, true, null);
            }
        });
        v.findViewById(R.id.tvBlog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("settings:webview_url", BLOG_URL);
                bundle.putString("settings:actionbar_text", getString(R.string.settings_blog));
                mActivity.openFragment(21, true, bundle);
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
        return v;
    }

    /**
     * Ends the Facebook session, forgets the stored user and token, turns the app into a guest and
     * restarts at home with an empty back stack.
     */
    private void logout() {
        mActivity.performLogout();
        CalmerixApplication.me.clearEverything();
        CalmerixApplication.setState(new CalmerixApplicationGuest((CalmerixApplication) mActivity.getApplication()));

        Intent i = new Intent(mActivity, HomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        mActivity.finish();
    }
}
