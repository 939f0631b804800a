package com.calmerix.onboard;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.calmerix.CalmerixApplication;
import com.calmerix.R;
import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The onboarding genre picker, started by its registered intent (nothing in the app starts it). */
public class OnboardTest extends AppTest {

    private OnboardActivity onboard;

    private String shown(int id) {
        return ((TextView) onboard.findViewById(id)).getText().toString();
    }

    /** The genre's button (its label sits in the button's box). */
    private View genre(String title) {
        // Two getParent steps go from the label to its box to the button, so this relies on that
        // exact nesting.
        return (View) Device.labelled(onboard.findViewById(R.id.llContainer), title).getParent().getParent();
    }

    @Test
    public void theMainGenresThenTheOthersArePickedAndSavedOnTheUser() throws Exception {
        Device.logIn("teo-token-0006");
        onboard = Robolectric.buildActivity(OnboardActivity.class).setup().get();
        assertEquals("Hi Teo, what do you like to listen to?", shown(R.id.tvName));
        // Both containers become visible only after the main genres have loaded.
        Device.waitFor("the main genres, then more", () -> onboard.findViewById(R.id.rlMoreContainer).getVisibility() == View.VISIBLE
                && onboard.findViewById(R.id.hsvContainer).getVisibility() == View.VISIBLE);
        assertTrue(ApiStandIn.requests().contains("GET /v1.2/genres/main {access_token=teo-token-0006, lang=en}"));
        genre("Rock").performClick();

        // the others, without the main ones again
        onboard.findViewById(R.id.rlMoreContainer).performClick();
        genre("Jazz").performClick();
        ArrayList<View> rock = new ArrayList<>();
        // findViewsWithText finds exactly one Rock label, showing that the main genres were not
        // added a second time.
        onboard.findViewById(R.id.llContainer).findViewsWithText(rock, "Rock", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, rock.size());
        assertEquals(View.VISIBLE, genre("Jazz").findViewById(R.id.ivCheck).getVisibility());
        // The counter includes the main genre picked before opening more.
        assertEquals("2 genres selected", shown(R.id.tvSelectedGenres));

        onboard.findViewById(R.id.bContinue).performClick();
        Device.waitFor("the genres saved", onboard::isFinishing);
        // The genres are sent in the order they were picked, rock then jazz, and the same string
        // ends up on the current user.
        assertTrue(ApiStandIn.requests().contains("POST /v1.2/me/genres {access_token=teo-token-0006, genres=rock,jazz, lang=en}"));
        assertEquals(Activity.RESULT_OK, shadowOf(onboard).getResultCode());
        assertEquals("rock,jazz", CalmerixApplication.getCurrentUser().getGenres());
    }
}
