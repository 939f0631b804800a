package com.calmerix.settings;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.calmerix.CalmerixApplication;
import com.calmerix.R;
import com.calmerix.home.HomeActivity;
import com.calmerix.home.HomeProfileGuestFragment;
import com.calmerix.main.CalmerixPreferences;
import com.calmerix.stubs.server.ApiStandIn;
import com.calmerix.testing.AppTest;
import com.calmerix.testing.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: edit profile from the profile's Edit button, its photo, notification switches, the blog page, log out. */
public class SettingsTest extends AppTest {

    private static ActivityController<SettingsActivity> start(int initial) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        // A value of 0 or less adds no extra at all, which gives the plain list.
        if (initial > 0) {
            intent.putExtra("settings:init_edit", initial);
        }
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        // A short settle lets work the activity posted during setup run before tests read its
        // views.
        Device.settle(10);
        return settings;
    }

    private static SettingsActivity open(int initial) {
        return start(initial).get();
    }

    private static void save(SettingsActivity settings) {
        ((Toolbar) settings.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings_user_save).getActionView().performClick();
        // The screen finishing is the sign the save went through.
        Device.waitFor("the save", settings::isFinishing);
    }

    @Test
    public void editingTheProfileFromTheEditButtonSavesItAndItIsThereOnReopening() throws Exception {
        Device.logIn("listener-token-0001");
        SettingsActivity settings = open(1);
        EditText first = (EditText) settings.findViewById(R.id.etFirstName);
        assertEquals("Lena", first.getText().toString());
        first.setText("Lina");
        settings.findViewById(R.id.tvBirth).performClick();
        Device.settle(10);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so month 0 is January and the field shows
        // 1990-01-07.
        picker.updateDate(1990, 0, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle(10);
        assertEquals("1990-01-07", ((TextView) settings.findViewById(R.id.tvBirth)).getText().toString());
        save(settings);
        // The save posts the new birth date and first name to the me endpoint, and the cached
        // current user's full name changes to match.
        assertTrue(ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("POST /v1.2/me ") && r.contains("birth=1990-01-07") && r.contains("first_name=Lina")));
        assertEquals("Lina Marsh", CalmerixApplication.getCurrentUser().getFullName());
        // A freshly opened form reads the saved first name back.
        assertEquals("Lina", ((EditText) open(1).findViewById(R.id.etFirstName)).getText().toString());
    }

    /**
     * Native graphics mode makes bitmaps really decode and rotate, which the size checks on the
     * upload need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCameraPhotoAsksForStorageThenIsSentUprightAsPngAndItsFileDeleted() throws Exception {
        Device.logIn("listener-token-0001");
        SettingsActivity settings = open(1);
        // Tapping the photo first asks for storage write permission.
        settings.findViewById(R.id.ivPhoto).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is set on the shadow application, then the result for request 200 is delivered
        // as the system would; the grant is remembered under permission_photo.
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        settings.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(CalmerixPreferences.getInstance(settings).getPreference("permission_photo"));
        Device.settle(10);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Entry 0 of the chooser starts the camera, for a result, with a content Uri as its
        // output.
        chooser.getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // The camera's photo: 600x300, taken turned (EXIF: rotate 90).
        File photo = new File(SettingsActivity.PROFILE_PHOTO_PATH.getPath());
        // Writes the camera's output where the app expects it: a 600 by 300 JPEG tagged rotate 90,
        // so upright it becomes 300 wide and 600 tall.
        ImageIO.write(new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The result carries no data, so the app must read the photo from the file it named.
        shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, null);
        // After processing, the temporary file is deleted and the loading view hidden.
        Device.waitFor("the picture", () -> !photo.exists() && settings.findViewById(R.id.vLoading).getVisibility() == View.GONE);
        save(settings);
        BufferedImage sent = ImageIO.read(new URL(ApiStandIn.start() + "images/users/1.png"));
        assertEquals(300, sent.getWidth());
        assertEquals(600, sent.getHeight());
    }

    /**
     * Opens the notifications pane, waits for its seven rows and returns the switch of the row
     * whose label matches; the loop has no bound, so a label absent from the rows ends it with an
     * exception once it runs past the last row.
     */
    private static SwitchCompat notificationSwitch(SettingsActivity settings, String label) {
        settings.findViewById(R.id.tvNotifications).performClick();
        Device.settle(10);
        ViewGroup prefs = (ViewGroup) settings.findViewById(R.id.prefContainer);
        Device.waitFor("the settings", () -> prefs.getChildCount() == 7);
        for (int i = 0; ; i++) {
            TextView text = (TextView) prefs.getChildAt(i).findViewById(R.id.tvLabel);
            if (text != null && text.getText().toString().equals(label)) {
                return (SwitchCompat) prefs.getChildAt(i).findViewById(R.id.sValue);
            }
        }
    }

    @Test
    public void aNotificationSwitchIsStoredForTheUser() throws Exception {
        Device.logIn("listener-token-0001");
        // The newsletter switch starts off; a click posts newsletter=1 for the user, and a newly
        // opened screen shows it on.
        SwitchCompat newsletter = notificationSwitch(open(0), "Weekly newsletter");
        assertFalse(newsletter.isChecked());
        newsletter.performClick();
        Device.waitFor("the change", () -> ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("POST /v1.2/me/settings/notifications")
                && r.contains("access_token=listener-token-0001") && r.contains("newsletter=1")));
        assertTrue(notificationSwitch(open(0), "Weekly newsletter").isChecked());
    }

    @Test
    public void loggingOutMakesTheAppAGuestAgain() throws Exception {
        Device.logIn("listener-token-0001");
        SettingsActivity settings = open(0);
        // Logging out finishes the screen, clears the login and access token, and starts Home.
        settings.findViewById(R.id.tvLogout).performClick();
        assertTrue(settings.isFinishing());
        assertFalse(CalmerixApplication.isLogged());
        assertNull(CalmerixApplication.getAccessToken());
        Intent home = shadowOf(settings).getNextStartedActivity();
        // Home built from that intent must show the guest profile tab.
        Device.homeTab(Robolectric.buildActivity(HomeActivity.class, home).setup().get(), HomeProfileGuestFragment.class);
    }

    @Test
    public void aBlogPageOpensWithItsTitleAndAGuestsListOffersOnlyTheBlog() {
        // Mode 2 takes the page address and toolbar title from two further extras.
        Intent blog = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("settings:init_edit", 2)
                .putExtra("settings:init_edit:url", "https://music.example/blog/new-circles").putExtra("settings:init_edit:title", "Blog");
        SettingsActivity page = Robolectric.buildActivity(SettingsActivity.class, blog).setup().get();
        Device.settle(10);
        assertEquals("Blog", page.getSupportActionBar().getTitle().toString());
        assertEquals("https://music.example/blog/new-circles", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // Without a login the list hides edit profile, notifications and log out.
        SettingsActivity list = open(0);
        for (int id : new int[]{R.id.tvEditProfile, R.id.tvNotifications, R.id.tvLogout}) {
            assertEquals(View.GONE, list.findViewById(id).getVisibility());
        }
        // Blog from the list loads an http address under the blog title.
        list.findViewById(R.id.tvBlog).performClick();
        Device.settle(10);
        assertEquals(list.getString(R.string.settings_blog), list.getSupportActionBar().getTitle().toString());
        assertTrue(shadowOf((WebView) list.findViewById(R.id.webview)).getLastLoadedUrl().startsWith("http"));
    }

    @Test
    public void theEditScreenRecreatedStaysOpenAndSavesWithItsSaveItem() throws Exception {
        Device.logIn("listener-token-0001");
        ActivityController<SettingsActivity> controller = start(1);
        // recreate destroys and rebuilds the activity as a configuration change would; the edit
        // form must stay open and still save with its save item.
        controller.recreate();
        Device.settle(10);
        SettingsActivity settings = controller.get();
        assertFalse(settings.isFinishing());
        ((EditText) settings.findViewById(R.id.etFirstName)).setText("Lina");
        save(settings);
        assertTrue(ApiStandIn.requests().stream().anyMatch(r -> r.startsWith("POST /v1.2/me ") && r.contains("first_name=Lina")));
    }

    @Test
    public void theBirthDatePickerRecreatedThenOkClosesAndTheScreenStays() throws Exception {
        Device.logIn("listener-token-0001");
        ActivityController<SettingsActivity> controller = start(1);
        controller.get().findViewById(R.id.tvBirth).performClick();
        Device.settle(10);
        // The screen is recreated while the birth date picker shows; the latest dialog is then the
        // picker shown again, and OK must close it without finishing the screen.
        controller.recreate();
        Device.settle(10);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 0, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle(10);
        assertFalse(picker.isShowing());
        assertFalse(controller.get().isFinishing());
    }
}
