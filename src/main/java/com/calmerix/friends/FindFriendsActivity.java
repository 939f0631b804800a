/*
 * Hosts the find-friends screens in one container and reports its start and stop to Google
 * Analytics. Every onResume calls setContent, which replaces the container with the
 * Facebook-friends fragment without adding a back stack entry. So each return to the activity
 * builds a fresh fragment that reloads the list. openFragment maps types 10 and 11 to the two
 * fragment classes, and Back pops any stacked fragment before leaving.
 */
package com.calmerix.friends;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.calmerix.R;
import com.calmerix.main.BaseActivity;

public class FindFriendsActivity extends BaseActivity {

    private Fragment currentFragment;
    private FindFriendsActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageLayout(R.layout.activity_find_friends);
        mainActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // 11 opens the Facebook friends fragment
        openFragment(11, false, bundle);
    }


    /************
     * Life Cycle
     ************/

    @Override
    public void onBackPressed() {

        FragmentManager fm = getSupportFragmentManager();
        // Pops fragment transactions first, so Back only leaves the activity once the back stack
        // is empty.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        } else {
            super.onBackPressed();
        }
    }

    /**************
     * Util Methods
     **************/
    public void openFragment(int fragmentType, boolean addToBackStack, Bundle bundle) {

        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = null;
        // Only types 10 and 11 produce a fragment, so callers must pass one of them.
        switch (fragmentType) {

            case 10:
                fragment = new FindFriendsFragment();
                break;

            case 11:
                fragment = new FindFacebookFriendsFragment();
                break;

            default:
                break;
        }

        if (bundle != null) {
            fragment.setArguments(bundle);
        }

        currentFragment = fragment;
        // The fragment is tagged with its class name, so it can be found later by that name.
        mFragmentTransaction.replace(R.id.friends_activity_container, fragment, fragment.getClass().getName());

        if (addToBackStack) {
            mFragmentTransaction.addToBackStack(fragment.getClass().toString());
        }
        mFragmentTransaction.commit();

    }


}
