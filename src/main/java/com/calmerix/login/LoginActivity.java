package com.calmerix.login;

import android.os.Bundle;

import com.calmerix.R;
import com.calmerix.main.BaseActivity;

/**
 * Where guest actions lead (BaseActivity.launchLogin): hosts SignUpFragment, which stores the new
 * user and returns to HomeActivity.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageLayout(R.layout.activity_login);

        // On restore the fragment manager re-adds the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.login_activity_container, new SignUpFragment(), SignUpFragment.class.getName())
                    .commit();
        }
    }
}
