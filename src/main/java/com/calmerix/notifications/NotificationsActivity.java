/*
 * Hosts the notifications screen: on creation it sets the page layout, builds a NotificationApi
 * client from the shared ApiManager Retrofit instance, and places a NotificationsFragment into the
 * container through openFragment. Analytics start and stop reports follow the activity's onStart
 * and onStop. Back presses first unwind the fragment back stack and only finish the activity once
 * that stack is empty.
 */
package com.calmerix.notifications;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.calmerix.R;
import com.calmerix.main.BaseActivity;
import com.calmerix.network.ApiManager;
import com.calmerix.network.api.NotificationApi;

public class NotificationsActivity extends BaseActivity {

    private Fragment currentFragment;
    private NotificationsActivity mainActivity;
    NotificationApi api ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageLayout(R.layout.activity_notifications);
        mainActivity = this;

        api = ApiManager.getInstance(this).retro.create(NotificationApi.class);

        setContent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    private void setContent() {
        Bundle bundle = new Bundle();
        // Code 15 opens the notifications fragment; it is not put on the back stack, so a back
        // press from it finishes the activity.
        openFragment(15, false, bundle);
    }

    @Override
    public void onBackPressed() {
        final FragmentManager fm = this.getSupportFragmentManager();

        if (fm.getBackStackEntryCount() > 0)
            fm.popBackStackImmediate();
        else
            super.onBackPressed();
    }

    public void openFragment(int fragmentToOpen, boolean addToBackStack, Bundle bundle) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment fragment = null;
        // Only code 15 maps to a fragment, so callers must pass that value.
        switch (fragmentToOpen) {
            case 15: {
                fragment = new NotificationsFragment();
            }   break;
        }
        // A null bundle skips setting arguments.
        if (bundle != null)
            fragment.setArguments(bundle);
        currentFragment = fragment;

        // The class name doubles as the fragment tag, so the fragment can be looked up by that
        // name.
        transaction.replace(R.id.notifications_activity_container, fragment, fragment.getClass().getName());
        if (addToBackStack)
            transaction.addToBackStack(fragment.getClass().toString());
        transaction.commit();

    }
}
