package com.calmerix.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.calmerix.R;
import com.calmerix.main.BaseActivity;
import com.calmerix.main.CalmerixPreferences;

/**
 * The older intro flow: sign up, then genres (which adds the notifications set-up), then the
 * jingle, which leads to discovery. The fragments are shown in R.id.activity_container.
 */
public class IntroActivity extends BaseActivity {

    public static final int FRAGMENT_SIGN_UP = 1;
    public static final int FRAGMENT_GENRES = 4;
    public static final int FRAGMENT_JINGLE = 5;

    /** The referral code the new user signs up with; "" when there is none. */
    public String mReferral;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageLayout(R.layout.activity_container);
        mReferral = CalmerixPreferences.getInstance(this).getReferral();
        if (savedInstanceState == null) {
            openFragment(FRAGMENT_SIGN_UP, false);
        }
    }

    public void openFragment(int id, boolean backstack) {
        Fragment fragment;
        switch (id) {
            case FRAGMENT_GENRES:
                fragment = new OnBoardGenresFragment();
                break;
            case FRAGMENT_JINGLE:
                fragment = new OnBoardJingleFragment();
                break;
            default:
                fragment = new SignUpFragment();
                break;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_container, fragment, fragment.getClass().getName());
        if (backstack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commit();
    }
}
