package com.calmerix.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calmerix.CalmerixApplication;
import com.calmerix.R;
import com.calmerix.home.HomeActivity;
import com.calmerix.home.HomeProfileFragment;
import com.calmerix.home.HomeProfileGuestFragment;
import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static com.calmerix.testing.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing up from a guest's profile tab and the logged profile tab it leads to. */
public class LoginTest extends AppTest {


    /** Fills the sign-up form of that screen (the login's or the older intro's) and sends it. */
    public static void signUp(Activity login, String name, String email, String password) {
        ((EditText) login.findViewById(R.id.fragment_signup_first_last_name_input)).setText(name);
        ((EditText) login.findViewById(R.id.fragment_signup_email_input)).setText(email);
        ((EditText) login.findViewById(R.id.fragment_signup_password_input)).setText(password);
        // Only the click sends the form. The method is public and static, so other tests can reuse
        // it.
        login.findViewById(R.id.fragment_signup_signup_button).performClick();
    }

    @Test
    public void aGuestSignsUpAndReturnsHomeWithTheLoggedProfileTab() {
        HomeActivity guest = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // bLogin on the guest's profile tab starts LoginActivity, and the next line builds it from
        // that very intent.
        Device.homeTab(guest, HomeProfileGuestFragment.class).getView().findViewById(R.id.bLogin).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(guest).getNextStartedActivity()).setup().get();
        signUp(login, "Nora Lind", "nora@music.example", "secret9");
        // Sign-up ends with the login screen finishing and starting HomeActivity.
        Device.waitFor("home", login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(CalmerixApplication.isLogged());
        // Home is built from the started intent so that it receives whatever extras the login
        // screen set.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertEquals("Nora Lind", text(Device.homeTab(home, HomeProfileFragment.class).getView(), R.id.tvName));
        String id = CalmerixApplication.getCurrentUser().getUserID();
        // The push installation is registered with the new user's id after sign-up, so the test
        // waits for that POST.
        Device.waitFor("the push installation", () -> ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("POST /parse/classes/_Installation") && r.contains("user=" + id)));
    }

    @Test
    public void refusedSignInsShowTheReasonAndLeaveAGuest() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View guest = Device.homeTab(home, HomeProfileGuestFragment.class).getView();
        guest.findViewById(R.id.bFacebook).performClick();
        // String.valueOf turns a missing toast into "null", so startsWith does not throw while the
        // wait polls.
        Device.waitFor("the Facebook failure", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Facebook sign-in failed"));
        guest.findViewById(R.id.bLogin).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Each case holds name, email and expected toast: an empty name fails validation, and a
        // taken email is refused by the server.
        String[][] cases = {{"", "nora@music.example", "The name field is required."},
                {"Nora Lind", "listener@music.example", "The email has already been taken."}};
        for (String[] c : cases) {
            signUp(login, c[0], c[1], "secret9");
            Device.waitFor(c[2], () -> c[2].equals(ShadowToast.getTextOfLatestToast()));
            // After each refusal the loading view is hidden again.
            assertEquals(View.GONE, login.findViewById(R.id.fragment_signup_loading_view).getVisibility());
            // The client token of the first step is dropped again.
            assertNull(CalmerixApplication.getAccessToken());
        }
        assertFalse(login.isFinishing());
        assertFalse(CalmerixApplication.isLogged());
        // No GET /v1.2/me was made, so no user was ever loaded.
        assertTrue(ApiStandIn.requests().stream().noneMatch(r -> r.startsWith("GET /v1.2/me")));
    }

    @Test
    public void theLoggedProfileTabShowsTheUserAsTheServerHasIt() throws Exception {
        Device.logIn("listener-token-0001");
        // Someone follows the user after the sign-in.
        HttpURLConnection follow = (HttpURLConnection) new URL(ApiStandIn.start() + "v1.2/user/1/follow?follow=1&access_token=teo-token-0006").openConnection();
        follow.setRequestMethod("POST");
        assertEquals(200, follow.getResponseCode());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View profile = Device.homeTab(home, HomeProfileFragment.class).getView();
        // The count includes the follow made above, so the wait ends only after the profile has
        // been fetched.
        Device.waitFor("4 followers", () -> text(profile, R.id.tvFollowers).equals("4 followers"));
        assertEquals("Lena Marsh", text(profile, R.id.tvName));
        assertEquals("Porto", text(profile, R.id.tvLocation));
        assertEquals("3", text(profile, R.id.tvNumArtists));
        assertEquals("Listening on the night bus.", text(profile, R.id.tvBiography));
    }
}

