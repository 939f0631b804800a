package com.calmerix.leaderboards;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.calmerix.R;
import com.calmerix.main.BaseActivity;
import com.calmerix.player.PlayerActivity;
import com.calmerix.tools.FloatingActionButton;

public class LeaderboardsActivity extends BaseActivity {
    /**
     * Fragment witch is being shown to the user
     */
    private Fragment currentFragment;

    public LeaderboardsActivity() {
        // Required empty public constructor
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the activity content view (switches the parent layout)
        setPageLayout(R.layout.activity_leaderboards);

        // Gets the playerButton and set a listener to it.
        playerButton = (FloatingActionButton) findViewById(R.id.floating_action_button_player);
        playerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the Player Activity
                Intent it = new Intent(LeaderboardsActivity.this, PlayerActivity.class);
                startActivity(it);
            }
        });

        // Sets al the content inside the page layout
        setContent();

        setMenuSelected(6);
    }

    public void setActionBarTitleText(String tabTitle) {
        setActionBarTitle(tabTitle);
    }

    private void setContent() {
        Bundle bundle = new Bundle();
        // Open the LeaderboardsFragment
        openFragment(27, false, bundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Register the activity on Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters the activity on Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Function witch instances a Fragment by the widgetID and replaces the current fragment in the container with it
     */
    public void openFragment(int fragmentToOpen, boolean addToBackStack, Bundle bundle) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment destinationFragment = null;
        // Only code 27 yields a fragment, so callers must pass 27. Every later line uses
        // destinationFragment.
        switch (fragmentToOpen) {
            case 27:
                destinationFragment = new LeaderboardsFragment();
                break;
            default:
                break;
        }

        // Set bundle if it it's not null, for instance
        if (bundle != null)
            destinationFragment.setArguments(bundle);

        // Update the reference for the current fragment
        currentFragment = destinationFragment;

        // Replace current fragment with the newly created fragment
        transaction.replace(R.id.leaderboards_activity_container, destinationFragment, destinationFragment.getClass().getName());

        // Add current fragment to stack
        if (addToBackStack)
            transaction.addToBackStack(destinationFragment.getClass().toString());

        // The commit is applied asynchronously. It must happen before the activity saves its
        // state, or it throws IllegalStateException.
        transaction.commit();
    }
}
