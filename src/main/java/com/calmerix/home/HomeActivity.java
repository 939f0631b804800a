/*
 * Main screen of the app: it hosts HomeFragment in its container and owns the HomeApi Retrofit
 * service that its fragments call through api. onCreate installs the fragment, builds api and
 * opens a song when started from a matching link. It then checks the phone-state permission, whose
 * result is stored in preferences both at start and in onRequestPermissionsResult. Activity
 * results go first to the Facebook helper and then to the current fragment, and the Facebook
 * wrappers at the end call mSimpleFacebook.
 */
package com.calmerix.home;

import android.Manifest;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.main.CalmerixPreferences;
import com.calmerix.network.ApiManager;
import com.calmerix.network.api.HomeApi;
import com.calmerix.network.api.models.DataEntity;
import com.calmerix.player.CalmerixPlayerActivity;
import com.calmerix.search.SearchActivity;
import com.calmerix.tools.CalmerixDialog;
import com.calmerix.util.TLog;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The DeepLinkDispatch router starts this activity for links of this shape and passes the two path
 * segments as extras named after the placeholders, which onCreate reads.
 */
@DeepLink("https://music.example/{artist_slug}/{song_slug}")
public class HomeActivity extends CalmerixPlayerActivity{


    /**
     * Id of the only fragment openFragment can build; it is also returned by getActivityType and
     * written to mCurrentFragment.
     */
    public static final int FRAGMENT_MAIN = 1;

    /**
     * Index of the selected home tab, written by HomeFragment.onTabSelected and read by
     * HomeFragment.login to restore the tab after the rebuild.
     */
    public int currentPage = 0;

    /**
     * Created in onCreate; fragments such as HomeChartsFragment call it through their activity
     * reference, so it is null before onCreate runs.
     */
    public HomeApi api;
    /**
     * Fragment last installed by openFragment; it receives forwarded activity results and is cast
     * to HomeFragment by changeToLoggedFragment.
     */
    Fragment currentFragment;
    /**
     * False from onCreate on, and set true at the start of onDestroy, before the superclass
     * teardown.
     */
    public boolean isDestroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPageLayout(R.layout.activity_container);

        // commit() only schedules the transaction, so api, assigned below, is set before the
        // fragment and its tabs are attached and start making requests.
        openFragment(FRAGMENT_MAIN, false);

        api = ApiManager.getInstance(this).retro.create(HomeApi.class);

        isDestroyed = false;

        // A logged session starts here, also after login (SignUpFragment restarts Home): the
        // user's referral code for shared links.
        if (CalmerixApplication.isLogged())
            getMeUniqueLink();

        // Only set when the activity was launched through the deep link above; the slugs go to
        // getSongBySlug with the listed fields and image sizes.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {

            final HashMap<String, String> params = new HashMap<>();

            params.put("fields", "images,supporters,approved_at,market,artist,rankings,rankings_monthly,am_i_following,number_of_songs,stats,in_market,is_invested,biography,links,html5url");
            params.put("image_size", "square,@mdpi,@hdpi");

            String artistName = getIntent().getExtras().getString("artist_slug");
            String songName = getIntent().getExtras().getString("song_slug");

            api.getSongBySlug(artistName, songName, params).enqueue(new Callback<DataEntity<SongData>>() {
                @Override
                public void onResponse(Call<DataEntity<SongData>> call, Response<DataEntity<SongData>> response) {
                    // Error responses (e.g. unknown slug) carry no body
                    if (response.body() == null) {
                        return;
                    }
                    // When the player interface is ready the song opens at once; otherwise it is
                    // kept in pendingPlaySong instead of being dropped.
                    if (mpInterface != null) {
                        openSong(response.body().getData(), true);
                    } else {
                        pendingPlaySong = response.body().getData();
                    }
                }

                // Failures are ignored, so a link that cannot be resolved leaves the home screen
                // as it is.
                @Override
                public void onFailure(Call<DataEntity<SongData>> call, Throwable t) {

                }
            });
        }

        // The check result is saved as permission_push on every start, so the preference mirrors
        // the current grant even when no request follows.
        boolean permissionGranted = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);

        CalmerixPreferences.getInstance(this).putPreference("permission_push", permissionGranted);

        if(!permissionGranted) {
            // Asked on every start until granted: onRequestPermissionsResult explains a plain
            // denial and only notes one after "don't ask again".
            // Request code 201 must match the case in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 201);
        }

    }

    @Override
    protected void onDestroy() {
        isDestroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Search intents delivered to the running instance are handed to SearchActivity; other
        // intents are ignored here.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            performUniversalSearch(query);
        }
    }

    public void performUniversalSearch(String query) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("searchTerm", query);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    public void updateMenu() {
        invalidateOptionsMenu();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Firebase is set up again only when the application reports a changed state; the log
        // lines just record which branch ran.
        if (CalmerixApplication.didStateChange()) {
            TLog.d(this, "YES, DID CHANGE!!");
            ((CalmerixApplication)getApplication()).setupFirebase();
        } else {
            TLog.d(this, "NOPE, DID NOT CHANGE!!");
        }
    }

    public void setPage(int currentPage) {
        this.currentPage = currentPage;

        // Invalidating the options menu makes the system rebuild it, so the menu can follow the
        // tab just selected.
        updateMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook helper sees every result first, so login returns are handled even when no
        // fragment is installed; HomeFragment then passes results on to its guest profile tab.
        mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
        if(currentFragment != null){
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public int getActivityType() {
        return FRAGMENT_MAIN;
    }

    public void openFragment(int id, boolean backstack) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = null;

        switch (id) {
            case FRAGMENT_MAIN:
                fragment = new HomeFragment();
                break;
        }


        currentFragment = fragment;
        mCurrentFragment = id;

        // replace removes whatever fragment is in the container; the tag is the class name, e.g.
        // com.calmerix.home.HomeFragment.
        transaction
        .replace(R.id.activity_container,
                fragment,
                fragment.getClass().getName());

        // The back-stack entry is named with getClass().toString(), e.g. "class
        // com.calmerix.home.HomeFragment", which differs from the tag given above.
        if (backstack)
        transaction.addToBackStack(fragment.getClass().toString());

        transaction.commit();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 201:
                // Counts as denied when the result arrays are empty, as when the request was
                // interrupted, or when the first result is not GRANTED.
                boolean permissionDenied = !(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (permissionDenied) {
                    boolean showExplanation = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);
                    if (showExplanation) {
                        // The OK button does nothing further, while the negative button asks again
                        // with code 201, which brings the answer back into this method.
                        CalmerixDialog.showCommonDialog(this, getString(R.string.permission_push_rationale_title), getString(R.string.permission_push_rationale_message),
                                getString(R.string.ok_button), getString(R.string.permission_back_btn), new CalmerixDialog.CalmerixDialogCallback() {
                                    @Override
                                    public void onPositiveButtonClick(Dialog dialog) {
                                    }

                                    @Override
                                    public void onNegativeButtonClick(Dialog dialog) {
                                        ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 201);
                                    }
                                });
                    } else {
                        Snackbar.make(mCoord, getString(R.string.permission_denied), Snackbar.LENGTH_SHORT).show();
                    }
                }
                // Stored after every answer to request 201, denial included, so permission_push
                // holds the latest result.
                CalmerixPreferences.getInstance(this).putPreference("permission_push", !permissionDenied);
                break;
        }
    }



    // Fachada de las operaciones de Facebook

    protected void performFacebookLogin(OnLoginListener listener) {
        // Fails with a localized message when the Facebook helper is absent, so callers do not
        // wait on a listener that never fires.
        if (mSimpleFacebook == null) {
            throw new RuntimeException(getString(R.string.facebook_not_initialized));
        }
        mSimpleFacebook.login(listener);
    }

    protected void getMyProfile(OnProfileListener listener) {
        if (mSimpleFacebook == null) {
            throw new RuntimeException(getString(R.string.facebook_not_initialized));
        }
        mSimpleFacebook.getProfile(listener);
    }

    protected boolean isAllPermissionsGranted() {
        if (mSimpleFacebook == null) {
            throw new RuntimeException(getString(R.string.facebook_not_initialized));
        }
        return mSimpleFacebook.isAllPermissionsGranted();
    }

    protected void performLogout() {
        mSimpleFacebook.logout(null);
    }

    protected void requestNewPermission(OnNewPermissionsListener listener) {
        // Unlike the wrappers above, a missing helper makes this request a silent no-op; the
        // permission list comes from CalmerixApplication.permissions.
        if (mSimpleFacebook != null) {
            mSimpleFacebook.requestNewPermissions(CalmerixApplication.permissions, listener);
        }
    }
    /**
     * Requires the installed fragment to be HomeFragment, the only fragment openFragment builds;
     * login rebuilds the tabs so the profile tab matches the login state.
     */
    public void changeToLoggedFragment(){
        ((HomeFragment)currentFragment).login();
    }

}
