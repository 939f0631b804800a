/*
 * Signs a new user up through a chain of three web requests. A click on the sign-up button hides
 * the keyboard, shows the loading overlay and asks for a client-credentials token.
 * credentialsCallback saves that token and sends the form's name, email and password with it to
 * create the account. createUserCallback saves the returned user token and uses it to fetch the
 * user's profile. getUserInfo stores the user, sets up analytics and application state, and opens
 * HomeActivity. Every callback checks mActivity, which onAttach sets and onDetach clears, before
 * touching the UI.
 */
package com.calmerix.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.parse.ParseInstallation;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.CalmerixApplicationGuest;
import com.calmerix.CalmerixApplicationLogged;
import com.calmerix.database.User;
import com.calmerix.database.UserToken;
import com.calmerix.home.HomeActivity;
import com.calmerix.main.CalmerixPreferences;
import com.calmerix.services.AppWebServiceCallback;
import com.calmerix.services.AppWebServiceRequester;

import java.util.Locale;

public class SignUpFragment extends Fragment {

    /**
     * Inflated in onCreateView; initView looks up every widget in it, so it must exist before
     * onActivityCreated runs.
     */
    private View mRootView;
    /**
     * Null after onDetach; the callbacks run when a response arrives, possibly after the fragment
     * left its activity, so each one tests this first.
     */
    private LoginActivity mActivity;
    private EditText userNames;
    private EditText userEmail;
    private EditText userPassword;
    private RelativeLayout mSignUpButton;
    private RelativeLayout mLoadingView;

    /**
     * Last step of the chain: handles the profile response requested with the new user's access
     * token.
     */
    private AppWebServiceCallback getUserInfo = new AppWebServiceCallback() {
        @Override
        public <T> void onSucess(Object response, Object tag) {
            // The response arrives as an array and only its first element is used, cast to User.
            T[] results = (T[]) response;
            User userCalmerix = (User) results[0];
            // Runs before the mActivity check, so the user is stored even when the fragment is
            // already detached.
            CalmerixApplication.me.saveMe(userCalmerix);

            if (mActivity != null) {

                // Tags later analytics hits with the user's id, only when a current user is
                // available.
                if (CalmerixApplication.getCurrentUser() != null) {
                    // Get tracker.
                    Tracker t = ((CalmerixApplication) mActivity.getApplication()).getTracker(
                            CalmerixApplication.TrackerName.CALMERIX_TRACKER);
                    t.set("&uid", CalmerixApplication.getCurrentUser().getUserID());

                }

                // Picks the application's state object from the login status at this moment.
                if (CalmerixApplication.isLogged())
                    CalmerixApplication.setState(new CalmerixApplicationLogged((CalmerixApplication) mActivity.getApplication()));
                else
                    CalmerixApplication.setState(new CalmerixApplicationGuest((CalmerixApplication) mActivity.getApplication()));

                // Links this device's Parse installation to the user id; saveInBackground does not
                // block the callback.
                ParseInstallation installation = ParseInstallation.getCurrentInstallation();
                installation.put("user",userCalmerix.getUserID());
                installation.saveInBackground();

                // Start an intent for the logged in activity
                Intent i = new Intent(mActivity, HomeActivity.class);
                // NEW_TASK together with CLEAR_TASK starts HomeActivity in a fresh task, so Back
                // from home can't return to the login screens.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                mActivity.finish();
            }
        }

        @Override
        public void onFailure(int failCode, String message, Object tag) {

            // A failed profile fetch drops the token saved in the previous step rather than
            // keeping it.
            CalmerixApplication.me.clearToken();
            if (mActivity != null) {
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                hideLoadingView();
            }
        }

        @Override
        public void onProgress(float percentage, Object tag) {
        }
    };

    /**
     * Second step: receives the token of the newly created account.
     */
    private AppWebServiceCallback createUserCallback = new AppWebServiceCallback() {
        @Override
        public <T> void onSucess(Object response, Object tag) {
            if (mActivity != null) {
                T[] results = (T[]) response;
                UserToken userToken= (UserToken) results[0];
                // Marks the token as coming from an email and password sign-up rather than a
                // Facebook login.
                userToken.setFacebookLogin(false);
                CalmerixApplication.me.saveCalmerixCredentials(userToken);

                // Requests the profile with the new access token, asking for the listed fields and
                // images at two densities.
                AppWebServiceRequester.startRequest(mActivity, 3, 0, getUserInfo,
                        null,new Pair<>("access_token", userToken.getAccessToken()),
                        new Pair<>("fields", "images,email,birth,location,gender,wallet,biography,user_stats,subscription,genres,slots,followers,following"),
                        new Pair<>("lang", getString(R.string.lang)), new Pair<>("image_size", "@mdpi,@hdpi"));
            } else
                CalmerixApplication.me.clearToken();
        }

        // Clears the stored token, shows the server's message and hides the overlay so the form
        // can be sent again.
        @Override
        public void onFailure(int failCode, String message, Object tag) {

            CalmerixApplication.me.clearToken();
            if (mActivity != null) {
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                hideLoadingView();
            }
        }

        @Override
        public void onProgress(float percentage, Object tag) {
        }
    };

    /**
     * First step: receives the app-level token that the account-creation request needs.
     */
    private AppWebServiceCallback credentialsCallback = new AppWebServiceCallback() {
        @Override
        public <T> void onSucess(Object response, Object tag) {
            if (mActivity != null) {
                T[] results = (T[]) response;
                UserToken userCredentials= (UserToken) results[0];
                userCredentials.setFacebookLogin(false);
                CalmerixApplication.me.saveCalmerixCredentials(userCredentials);

                if (mActivity != null) {

                    // Create the user with the client credentials token
                    String names = userNames.getText().toString();
                    String email = userEmail.getText().toString().trim();
                    String password = userPassword.getText().toString().trim();
                    // Reads the form at response time, not at click time, so edits made while the
                    // first request runs are included.
                    AppWebServiceRequester.startRequest(mActivity, 2, 2, createUserCallback,
                            null,new Pair<>("access_token", userCredentials.getAccessToken()),
                            new Pair<>("email", email),
                            new Pair<>("password", password),
                            new Pair<>("name", names),
                            new Pair<>("lang", getString(R.string.lang)),
                            new Pair<>("referralCode", "" + CalmerixPreferences.getInstance(mActivity).getReferral()),
                            new Pair<>("origin", Locale.getDefault().getCountry()));
                }
            }
        }

        @Override
        public void onFailure(int failCode, String message, Object tag) {
            // Shows the server's message and hides the overlay so the user can retry.
            if (mActivity != null) {
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                hideLoadingView();
            }
        }

        @Override
        public void onProgress(float percentage, Object tag) {
        }
    };

    private View.OnClickListener signUpClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // All three fields are hidden explicitly because any one of them may hold the
            // keyboard.
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(userNames.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(userEmail.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(userPassword.getWindowToken(), 0);
            // The overlay stays up until a failure hides it or HomeActivity replaces the screen.
            showLoadingView();

            // Starts the chain with a client_credentials grant; the app's id and secret go along
            // with the language.
            AppWebServiceRequester.startRequest(mActivity, 1, 2, credentialsCallback,
                    null,new Pair<String, String>("grant_type", "client_credentials"),
                    new Pair<String, String>("client_id", "YOUR_CLIENT_ID"),
                    new Pair<String, String>("client_secret", "YOUR_CLIENT_SECRET"),
                    new Pair<>("lang", getString(R.string.lang)));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_signup, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // initView must run before setContent, which attaches the listener to the button that
        // initView finds.
        initView();
        setContent();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast requires the host to be a LoginActivity; any other host throws
        // ClassCastException.
        mActivity = (LoginActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    private void initView() {

        userNames = (EditText) mRootView.findViewById(R.id.fragment_signup_first_last_name_input);
        userEmail = (EditText) mRootView.findViewById(R.id.fragment_signup_email_input);
        userPassword = (EditText) mRootView.findViewById(R.id.fragment_signup_password_input);
        mSignUpButton = (RelativeLayout) mRootView.findViewById(R.id.fragment_signup_signup_button);
        mLoadingView = (RelativeLayout) mRootView.findViewById(R.id.fragment_signup_loading_view);
    }

    private void setContent() {

        mSignUpButton.setOnClickListener(signUpClick);
    }

    private void showLoadingView() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingView() {
        // GONE also removes the overlay from the layout, not just from sight.
        mLoadingView.setVisibility(View.GONE);
    }
}
