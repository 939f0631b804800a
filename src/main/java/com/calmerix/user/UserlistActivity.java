/*
 * Hosts one user-list screen. onCreate sets the container layout, then openFragment builds a
 * UserslistFragment whose arguments carry the intent's "endpoint" string and supporters flag, and
 * puts it into the container in place of whatever was there. The fragment reads those two
 * arguments to choose the request path and the row style.
 */
package com.calmerix.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.calmerix.R;
import com.calmerix.player.CalmerixPlayerActivity;
import com.calmerix.util.TLog;

public class UserlistActivity extends CalmerixPlayerActivity {

   
    Fragment currentFragment;
    /**
     * Used both as the intent extra key and as the fragment argument key. When it is absent, the
     * value is false and the plain user list is shown.
     */
    public static final String EXTRA_SUPPORTERS = "userlist:supporters";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageLayout(R.layout.activity_container);
        // Must run after setPageLayout, because the transaction targets R.id.activity_container,
        // which comes from that layout.
        openFragment();
    }

    @Override
    public int getActivityType() {
        return 8;
    }
    public void openFragment(){
          FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
         Bundle arguments = new Bundle();
        // A missing extra gives null here. The fragment's getEndpoint then falls back to an empty
        // string, because Bundle.getString with a default also returns the default for a null
        // value.
        String endpoint = getIntent().getStringExtra("endpoint");
        arguments.putString("endpoint", endpoint);
        arguments.putBoolean(EXTRA_SUPPORTERS, getIntent().getBooleanExtra(EXTRA_SUPPORTERS, false));
        
        TLog.d(this, "Opening with this Endpoint: "+endpoint);
        currentFragment = new UserslistFragment();
        currentFragment.setArguments(arguments);
        transaction.replace(R.id.activity_container, currentFragment,
                currentFragment.getClass().getName());

        // When the activity is already finishing, the commit is skipped and no fragment is
        // attached.
        if (!isFinishing()) {
            transaction.commit();
        }
     
    }


}
