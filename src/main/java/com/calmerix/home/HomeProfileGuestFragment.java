package com.calmerix.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sromku.simple.fb.listeners.OnLoginListener;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.main.BaseActivity;

/**
 * Home portfolio tab for a guest: a short explanation with the ways to sign in (the login screen or
 * Facebook). Once the user is signed in, HomeFragment swaps it for HomeProfileFragment.
 */
public class HomeProfileGuestFragment extends Fragment {

    HomeActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (HomeActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_profile_guest, container, false);
        v.findViewById(R.id.bLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) getActivity()).launchLogin();
            }
        });
        v.findViewById(R.id.bFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                facebookLogin();
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the login screen signed in.
        checkLogged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        checkLogged();
    }

    /**
     * Rebuilds the tabs for the signed-in user. Posted, because the rebuild replaces this fragment
     * while the fragment manager may still be moving it through its lifecycle.
     */
    void checkLogged() {
        if (!CalmerixApplication.isLogged() || getView() == null)
            return;
        getView().post(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && mActivity != null && !mActivity.isDestroyed)
                    mActivity.changeToLoggedFragment();
            }
        });
    }

    public void facebookLogin() {
        mActivity.performFacebookLogin(new OnLoginListener() {
            @Override
            public void onLogin(String accessToken) {
                if (isAdded() && mActivity != null)
                    mActivity.changeToLoggedFragment();
            }

            @Override
            public void onFail(String reason) {
                showFailure(reason);
            }
        });
    }

    void showFailure(String reason) {
        if (isAdded())
            Toast.makeText(getActivity(), getString(R.string.home_facebook_login_failed, reason), Toast.LENGTH_LONG).show();
    }
}
