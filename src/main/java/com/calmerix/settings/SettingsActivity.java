/*
 * Hosts the settings screens in one container and handles the photo and permission results they
 * depend on. openFragment maps a numeric code to a fragment, replaces the container with it and
 * records it in currentFragment and lastTag. lastTag is saved across recreation so onCreate can
 * find the restored fragment again. The visible fragment sets the options menu through
 * setActionBarMenuResource, and the save action is routed to the edit profile fragment. Camera and
 * gallery images are decoded, scaled down, rotated by EXIF orientation and Base64 encoded off the
 * main thread by AsyncImageLoad, then handed to the edit profile fragment.
 */
package com.calmerix.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.calmerix.R;
import com.calmerix.main.BaseActivity;
import com.calmerix.main.CalmerixPreferences;
import com.calmerix.network.ApiManager;
import com.calmerix.network.api.SettingsApi;
import com.calmerix.tools.Utils;
import com.calmerix.util.TLog;

import java.io.ByteArrayOutputStream;
import java.io.File;

import pt.fenvenor.utils.TPFileUtils;

public class SettingsActivity extends BaseActivity {

    /**
     * These are intent extra keys: the first picks which screen opens first, and the other two
     * supply the URL and title for the web view screen.
     */
    public static final String SETTINGS_INITIAL_FRAGMENT = "settings:init_edit";
    public static final String SETTINGS_INITIAL_FRAGMENT_URL = "settings:init_edit:url";
    public static final String SETTINGS_INITIAL_FRAGMENT_TITLE = "settings:init_edit:title";

    @Bind(R.id.toolbar)
    Toolbar mToolbar;


    /**
     * These are the values for SETTINGS_INITIAL_FRAGMENT; setContent maps them to fragment codes
     * 12, 13 and 21, and any other value falls back to 12.
     */
    public static final int INITIAL_FRAGMENT = 0;
    public static final int EDIT_PROFILE_FRAGMENT = 1;
    public static final int WEBVIEW_FRAGMENT = 2;

    /**
     * Holds the camera output location, read back when request code 1 returns. Being static, it is
     * not restored from the saved Bundle.
     */
    public static Uri PROFILE_PHOTO_PATH;

    private SettingsActivity mainActivity;
    /**
     * Holds the class name of the last opened fragment, which is also its tag; it is saved in
     * onSaveInstanceState so onCreate can find that fragment after recreation.
     */
    private String lastTag;
    /**
     * Holds the menu resource to inflate in onCreateOptionsMenu; 0 means an empty menu.
     */
    private int currentMenu = 0;
    private SimpleFacebook mSimpleFacebook;
    /**
     * Created in onCreate before setContent, so a fragment's view can use it;
     * NotificationsFragment reaches it through this package-private field.
     */
    SettingsApi api;

    /**
     * Holds the fragment last passed to openFragment or found by tag after a restore. It is null
     * if that lookup fails, and onBackPressed clears it when leaving the notifications screen.
     */
    private Fragment currentFragment;

    @Override
    public int getActivityType() {
        return 4;
    }

    @SuppressWarnings({"ConstantConditions", "deprecation"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageLayout(R.layout.activity_settings);
        ButterKnife.bind(this);

        api = ApiManager.getInstance(this).retro.create(SettingsApi.class);


        mainActivity = this;
        // Facebook
        mSimpleFacebook = SimpleFacebook.getInstance(this);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // On recreation the fragment manager restores the fragments itself, so only the reference
        // is looked up by the saved tag. If that fails, onBackPressed either pops the back stack
        // or falls through to the superclass back handling.
        if (savedInstanceState != null) {
                lastTag = savedInstanceState.getString("settings:last_tag");
                currentFragment=getSupportFragmentManager().findFragmentByTag(lastTag);
            if(currentFragment==null)
                this.onBackPressed();
            
        } else {

            // Set first fragment
            setContent();

        }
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("settings:last_tag", lastTag);
    }

    private void setContent() {
        Bundle bundle = new Bundle();
        // A missing extra defaults to INITIAL_FRAGMENT, so a plain launch opens code 12. The first
        // screen is never back-stacked, so back from it leaves the activity.
        int initialFragment = getIntent().getIntExtra(SETTINGS_INITIAL_FRAGMENT, INITIAL_FRAGMENT);

        if (initialFragment==EDIT_PROFILE_FRAGMENT)
            openFragment(13, false, bundle);
        else if(initialFragment==WEBVIEW_FRAGMENT){
            // Both extras are copied into the fragment arguments, and a missing extra is stored as
            // null.
            bundle.putString("settings:webview_url",getIntent().getStringExtra(SETTINGS_INITIAL_FRAGMENT_URL));
            bundle.putString("settings:actionbar_text",getIntent().getStringExtra(SETTINGS_INITIAL_FRAGMENT_TITLE));
            openFragment(21, false, bundle);
        }
        else
            openFragment(12, false, bundle);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {

            // Clearing the reference stops the home button handler from treating the screen below
            // as the notifications screen after the pop.
            if(currentFragment instanceof NotificationsFragment)
                currentFragment = null;

            // The pop is immediate, so the fragment below is back in the container before this
            // method returns.
            fm.popBackStackImmediate();
        } else {
            super.onBackPressed();
        }
    }


    public void openFragment(int fragmentToOpen, boolean addToBackStack, Bundle bundle) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment fragment = null;

        // The codes are 12 for the settings list, 13 for edit profile, 21 for the web view and 28
        // for notifications. Any other code leaves fragment null, so callers must pass one of
        // these four.
        switch (fragmentToOpen) {
            case 12:
                fragment = new SettingsFragment();
                break;
            case 13:
                fragment = new SettingsEditProfileFragment();
                break;
            case 21:
                fragment = new SettingsWebviewFragment();
                break;
            case 28:
                fragment = new NotificationsFragment();
                break;
            default:
                break;
        }
        if (bundle != null) {
            // A freshly created fragment has no arguments, so this normally just sets the bundle;
            // if arguments exist, the bundle is merged into them.
            if (fragment.getArguments() != null) {
                fragment.getArguments().putAll(bundle);
            } else
                fragment.setArguments(bundle);
        }

        // The tag is the class name, so each fragment class has one tag, and the lookup in
        // onCreate returns the fragment of that class.
        lastTag=fragment.getClass().getName();
        currentFragment=fragment;

        transaction.replace(R.id.settings_activity_container, fragment, fragment.getClass().getName());

        // Only back-stacked screens can be left with back without falling through to the
        // superclass back handling.
        if (addToBackStack)
            transaction.addToBackStack(fragment.getClass().toString());

        // commit is asynchronous, so the new fragment is not attached yet when this returns, even
        // though currentFragment already points at it.
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both branches clear the menu first, so items from the previous screen's menu do not
        // remain.
        if (currentMenu == 0) {
            menu.clear();
            TLog.d(this,"Clearing!");
        } else {
            menu.clear();
            getMenuInflater().inflate(currentMenu, menu);
            // For the save menu, the item gets a text view as its action view; taps on that view
            // go to its own listener, not to onOptionsItemSelected.
            if (currentMenu == R.menu.menu_settings_edit_save) {
                TextView myCustomView = (TextView) ((LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.action_bar_menu_text, null);

                MenuItem item = menu.findItem(R.id.action_settings_user_save);
                myCustomView.setText(item.getTitle());
                item.setEnabled(true);
                item.setActionView(myCustomView);

                myCustomView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TLog.d(this,"Click click cick!");
                        // The cast requires that only SettingsEditProfileFragment sets the save
                        // menu while it is the current fragment.
                        if(currentFragment!=null){
                            ((SettingsEditProfileFragment)currentFragment).commitProfileChanges();
                        }
                    }
                });
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // On the notifications screen, Up acts like back and pops to the screen below; for
                // any other fragment, home falls through to the superclass.
                if(currentFragment instanceof NotificationsFragment){
                    this.onBackPressed();
                    return true;
                }
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setActionBarTitleText(String title) {
        // mainActivity is always this; nothing happens if no action bar has been set.
        if (mainActivity.getSupportActionBar() != null) {
            mainActivity.getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void setActionBarMenuResource(int menu) {
        // invalidateOptionsMenu makes the system call onCreateOptionsMenu again, where currentMenu
        // decides what to inflate.
        currentMenu = menu;
        this.invalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Facebook results are forwarded first; codes 1 and 2 below are the camera and gallery
        // results.
        mSimpleFacebook.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        final String imagePath;
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The camera result uses the stored PROFILE_PHOTO_PATH rather than anything in
                    // the returned intent.
                    Uri selectedImageUri = PROFILE_PHOTO_PATH;
                    imagePath = TPFileUtils.getPath(this, selectedImageUri);
                    new AsyncImageLoad(imagePath,true).execute();
                }
                break;

            case 2:
                if (resultCode == RESULT_OK) {
                    Uri selectedImageUri = imageReturnedIntent.getData();

                    // MEDIA GALLERY
                    imagePath = Utils.getPath(this, selectedImageUri);

                    // An empty path shows an error, and a path containing "http" is rejected with
                    // its own message, so only the remaining paths reach the decoder.
                    if (TextUtils.isEmpty(imagePath)) {
                        Toast.makeText(this, getString(R.string.settings_error_loading_profile_image), Toast.LENGTH_SHORT).show();
                    } else {
                        if(imagePath.contains("http")){
                            Toast.makeText(this, getString(R.string.settings_image_http_error), Toast.LENGTH_SHORT).show();
                        }else{
                            new AsyncImageLoad(imagePath,false).execute();
                        }

                    }

                }
                break;
        }
    }

    /**
     * Loads the chosen image off the main thread. onPreExecute shows the edit fragment's loader,
     * and doInBackground returns a Base64 PNG or null. onPostExecute then either hands the string
     * to the fragment or shows an error, and deletes a camera file.
     */
    private class AsyncImageLoad extends AsyncTask<Void,Void,String> {

        String imagePath;
        /**
         * Read when the task is built and used as both target width and height, so the image is
         * scaled against a square.
         */
        int PROFILE_PHOTO_HEIGHT = getResources().getInteger(R.integer.settings_user_pic_height);
        boolean fromCamera;

        private AsyncImageLoad(String imagePath, boolean fromCamera){
            super();
            this.imagePath=imagePath;
            this.fromCamera=fromCamera;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Fragment fragment = getSupportFragmentManager()
                    .findFragmentById(R.id.settings_activity_container);
            // Only the edit profile fragment shows a loader; with any other fragment on screen,
            // the image is still processed but not delivered.
            if (fragment instanceof SettingsEditProfileFragment) {
                ((SettingsEditProfileFragment)fragment).showLoadingView();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Fetch image
            Bitmap bitmap = getFullImageFromFilePath(imagePath, PROFILE_PHOTO_HEIGHT, PROFILE_PHOTO_HEIGHT);
            if (bitmap == null)
                return null;

            // Convert to base 64
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality of 100 does not change the output; the whole encoded
            // string is then logged.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            // With DEFAULT flags, Base64 output contains a line break every 76 characters.
            String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
            Log.d("MusicApp",encoded);

            return encoded;
        }

        @Override
        protected void onPostExecute(String encoded) {
            super.onPostExecute(encoded);
            Fragment fragment = getSupportFragmentManager()
                    .findFragmentById(R.id.settings_activity_container);
            // Null means the decode or the rotation failed.
            if (encoded == null) {
                Toast.makeText(SettingsActivity.this, getString(R.string.settings_error_loading_profile_image), Toast.LENGTH_SHORT).show();
                if (fragment instanceof SettingsEditProfileFragment)
                    ((SettingsEditProfileFragment)fragment).hideLoadingView();
            } else if (fragment instanceof SettingsEditProfileFragment) {
                ((SettingsEditProfileFragment)fragment).setPictureChoosed(encoded);
            }

            // Camera shots are deleted after use whether or not encoding worked; gallery files are
            // left in place.
            if(fromCamera && imagePath != null) {
                File imageFile = new File(imagePath);
                if (imageFile.exists()) {
                    imageFile.delete();
                }
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Fragment fragment = getSupportFragmentManager()
                    .findFragmentById(R.id.settings_activity_container);
            if (fragment instanceof SettingsEditProfileFragment) {
                ((SettingsEditProfileFragment)fragment).hideLoadingView();
            }
        }
    }

    /**
     * First decodes only the bounds to read the photo size, then decodes pixels with a sample size
     * chosen so that neither side drops below the target.
     */
    private Bitmap getFullImageFromFilePath(String imagePath, int requiredWidth, int requiredHeight){
        // Get the dimensions of the View
        int targetW = requiredWidth;
        int targetH = requiredHeight;

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;

        // Determine how much to scale down the image
        BitmapFactory.decodeFile(imagePath,bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // For example, a 4000x3000 photo and a 300x300 target give min(13, 10) = 10. The decoder
        // rounds that down to 8, giving 500x375. A photo smaller than the target gives 0, which
        // decodes at full size.
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, bmOptions);

        // Return the bitmap rotated
        return RotateBitmapForImage(bitmap,imagePath);
    }

    /**
     * Any exception makes the result null, which onPostExecute reports as a failed load. This
     * includes an unreadable path, or a null bitmap that needs rotating.
     */
    public Bitmap RotateBitmapForImage(Bitmap bitmap, String path) {
        try {
            ExifInterface ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);

            // Only the three plain rotations are handled; flipped or transposed orientations
            // return the bitmap unchanged.
            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = RotateBitmap(bitmap, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = RotateBitmap(bitmap, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = RotateBitmap(bitmap, 270);
                    break;

                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    break;
            }
        }
        catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // filter true smooths the rotated pixels, and for 90 and 270 degrees the result has width
        // and height swapped.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }


    /**
     * Logs out of Facebook only when a session is logged in; otherwise nothing happens.
     */
    public void performLogout() {
        if (mSimpleFacebook != null && mSimpleFacebook.isLogin()) {
            mSimpleFacebook.logout(logoutListener);
        }
    }

    private OnLogoutListener logoutListener = new OnLogoutListener() {
        @Override
        public void onLogout() {
            Log.d("MusicApp", "LogoutFacebook");
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // For request code 200, the grant result is stored under "permission_photo". When
            // granted while the edit profile fragment is current, picking a profile picture runs
            // again.
            case 200: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    CalmerixPreferences.getInstance(this).putPreference("permission_photo", true);
                    if(currentFragment instanceof SettingsEditProfileFragment){
                        ((SettingsEditProfileFragment)currentFragment).chooseProfilePic();
                    }

                } else {
                    // permission denied
                    CalmerixPreferences.getInstance(this).putPreference("permission_photo",false);
                }
                return;
            }
        }
    }
}
