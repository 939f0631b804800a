/*
 * Shows a user profile: a collapsing header with cover image, name, location, follower and
 * followed-artist counts, either a follow or an edit button, and a ProfileFragment in the activity
 * container. The user either arrives as a parcelable extra and is shown at once, or is fetched by
 * id or slug through ProfileApi, with a spinner and an error layout around the request. Deep links
 * also take the fetch path. The constructor picks a ProfileState from login status, so the follow
 * button either starts login or calls followUser, which posts the toggle and updates both users'
 * counts. onResume redraws the header when the shared logged-in user changed after the last load.
 */
package com.calmerix.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.User;
import com.calmerix.network.ApiManager;
import com.calmerix.network.api.ProfileApi;
import com.calmerix.network.api.models.DataEntity;
import com.calmerix.player.CalmerixPlayerActivity;
import com.calmerix.services.AppWebServiceCallback;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.settings.SettingsActivity;
import com.calmerix.tools.CalmerixDialog;
import com.calmerix.user.UserlistActivity;
import com.calmerix.util.TLog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The slug path segment arrives in the extras under "slug", together with the is_deep_link_flag
 * extra that onCreate checks.
 */
@DeepLink("https://calmerix.com/profile/{slug}")
 public class ProfileActivity extends CalmerixPlayerActivity {
    /**
     * Extra key for the initial tab; onCreate reads it into startPage with START_PAGE_ARTISTS (0)
     * as the default.
     */
    public final static String START_PAGE = "page_start";
    public final static int START_PAGE_ARTISTS = 0;
    public final static int START_PAGE_PLAYLISTS = 1;
    public final static int START_PAGE_ABOUT = 2;

    @Bind(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsing_toolbar;
    @Bind(R.id.tvNumFollowers)
    TextView tvFollowersNum;
    @Bind(R.id.tvFollowersLabel)
    TextView tvFollowersLabel;
    @Bind(R.id.tvNumArtists)
    TextView tvNumArtists;
    @Bind(R.id.tvLocation)
    TextView tvLocation;
    @Bind(R.id.tvName)
    TextView tvName;
    @Bind(R.id.backdrop)
    ImageView ivCover;
    @Bind(R.id.bFollow)
    TextView bFollow;
    @Bind(R.id.bEdit)
    ImageView bEdit;

    /**
     * Chosen once in the constructor, so a login or logout while this activity lives does not
     * switch between guest and logged behaviour.
     */
    ProfileState profileState;
    public interface ProfileState {
        void follow();

    }

    ProfileApi api;

    /**
     * If both the id and the slug extras are empty, onCreate shows the entity extra directly.
     * Otherwise the id takes priority over the slug.
     */
    public final static String USER_EXTRA_ID = "user:id";
    public final static String USER_EXTRA_SLUG = "user:slug";
    public final static String USER_EXTRA_ENTITY = "user:entity";
    private int currentMenu = 0;

    /**
     * Runs before onCreate, so the state objects only keep the activity reference and act on it
     * later, when a click arrives.
     */
    public ProfileActivity() {
        if(CalmerixApplication.isLogged()){
            profileState = new ProfileActivityLogged(this);
        }else{
            profileState = new ProfileActivityGuest(this);
        }
    }

    /**
     * Current user info
     */
    private User mCurrentUser;

    /**
     * Set to this in onCreate and passed as the requester context in followUser.
     */
    private ProfileActivity mainActivity;

    /**
     * Detect if User is updated
     */
    private long userUpdateTimestamp;

    private View errorLayout;
    private View loadingView;
    /**
     * Class name of the last fragment opened; written by openFragment.
     */
    private String lastTag;

    private Fragment currentFragment;

    public int startPage = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before ButterKnife.bind and the findViewById calls below,
        // which look views up in it.
        setPageLayout(R.layout.activity_profile);
        mainActivity = this;
        ButterKnife.bind(this);

        String mUserId;
        String mUserSlug;
        // Load time checked by onResume: the header is refreshed only if the app records a user
        // update later than this.
        userUpdateTimestamp = new Date().getTime();

        api = ApiManager.getInstance(this).retro.create(ProfileApi.class);
        // Deep-link launches carry only the slug, so the id and any cached entity are cleared to
        // force a fetch by slug.
        if(getIntent().getBooleanExtra("is_deep_link_flag",false))
        {
            mUserId = null;
            mUserSlug = getIntent().getExtras().getString("slug");
            mCurrentUser = null;
        }else {
            mUserId = getIntent().getStringExtra(USER_EXTRA_ID);
            mUserSlug = getIntent().getStringExtra(USER_EXTRA_SLUG);
            mCurrentUser = getIntent().getParcelableExtra(USER_EXTRA_ENTITY);

        }
        startPage = getIntent().getIntExtra(START_PAGE, START_PAGE_ARTISTS);
        errorLayout = findViewById(R.id.profile_error);
        loadingView = findViewById(R.id.profile_loading);
        // With no id and no slug, the user came in as the entity extra and is shown immediately.
        // On recreation the fragment manager has already restored the fragment, so it is only
        // looked up, and opening a new one would stack a duplicate.
        if (TextUtils.isEmpty(mUserId) && TextUtils.isEmpty(mUserSlug)) {
            showUser();
            if(savedInstanceState!=null) {
                currentFragment = getSupportFragmentManager().findFragmentById(R.id.activity_container);
            }else {
                // 16 is the ProfileFragment case in openFragment. Here it goes on the back stack,
                // whereas userCallback opens it without one.
                openFragment(16, true);
            }
        }else{
            ((ImageView) errorLayout.findViewById(R.id.page_error_layout_image)).setImageResource(R.drawable.error_net);
            ((TextView) errorLayout.findViewById(R.id.page_error_layout_title)).setText(getString(R.string.error_internet_title));
            ((TextView) errorLayout.findViewById(R.id.page_error_layout_message)).setText(getString(R.string.error_internet_message));
            // The error texts are prepared up front, but the layout stays hidden until
            // userCallback.onFailure shows it.
            errorLayout.setVisibility(View.GONE);

            ImageView loadingImage = (ImageView) loadingView.findViewById(R.id.loading_image);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotation);
            // The spinner rotates indefinitely; the callbacks hide the loading view rather than
            // stop the animation.
            anim.setRepeatCount(Animation.INFINITE);
            loadingImage.startAnimation(anim);
            loadingView.setVisibility(View.VISIBLE);

            HashMap<String, String> params = new HashMap<>();
            // Requests the extra fields that showUser reads, such as images, user_stats and
            // am_i_following.
            params.put("fields", "images,market,artist,rankings,stats,biography,user_stats,links,level,html5url,followers,following,am_i_following");
            params.put("lang", getString(R.string.lang));
            params.put("image_size", "@mdpi,@hdpi");

            // The slug is used only when the id is empty, which includes every deep-link launch.
            if(!TextUtils.isEmpty(mUserId)){
                api.getUserWithId(mUserId, params).enqueue(userCallback);
            }else {
                api.getUserWithSlug(mUserSlug, params).enqueue(userCallback);
            }

        }
    }

    @Override
    public int getActivityType() {
        return 2;
    }


    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    /**
     * Set in onDestroy and checked by userCallback and showUser, so a late response neither
     * updates views nor starts a Glide load on a destroyed activity.
     */
    boolean isDestroyed = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @OnClick(R.id.bBack)
    public void onBackClick(View v) {
        onBackPressed();
    }

    @OnClick(R.id.bFollow)
    public void onFollowerClick(View v) {

        // Delegates to the guest or logged state picked in the constructor.
        profileState.follow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isDestroyed = false;
        // The header is refreshed only when three things hold: the shared user changed after this
        // screen's last load, a user is shown, and it is the logged-in user. Another person's
        // profile is never refreshed here. The timestamp is reset below so the same update is
        // applied only once.
        if (userUpdateTimestamp < CalmerixApplication.getUserUpdatedTimestamp() && mCurrentUser!=null && mCurrentUser.getUserID().compareTo(CalmerixApplication.getCurrentUser().getUserID())==0) {
            updateUserInfo();
            userUpdateTimestamp = new Date().getTime();
        }


    }

    @OnClick(R.id.bEdit)
    public void onEditClick(View v) {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra("settings:init_edit", 1);
        startActivity(intent);
    }

    /**
     * Fills the header from mCurrentUser, which must be non-null. The own profile gets the edit
     * button, and anyone else gets follow, labelled from am_i_following. With no logged-in user
     * the follow button is always shown.
     */
    public void showUser(){
        if ((CalmerixApplication.getCurrentUser() != null && mCurrentUser.getUserID().equals(CalmerixApplication.getCurrentUser().getUserID()))) {
            bFollow.setVisibility(View.GONE);
            bEdit.setVisibility(View.VISIBLE);
        }else{
            bFollow.setVisibility(View.VISIBLE);
            bEdit.setVisibility(View.GONE);
            if(mCurrentUser.getAmIFollowing()){
                bFollow.setText(getString(R.string.profile_unfollow));
            }else{
                bFollow.setText(getString(R.string.profile_follow));
            }
        }

        if(!isDestroyed) {
            Glide.with(this).load(mCurrentUser.getImages().getProfileImage().getHdpi())
                    .centerCrop()
                    .into(ivCover);

        }

        // currentFollowers keeps the shown count so that incrementFollower can adjust it without a
        // reload; missing stats show 0.
        currentFollowers = 0;
        if (mCurrentUser.getUserStats() != null) {
            currentFollowers = mCurrentUser.getUserStats().getFollowers();
        }

        // The plural form follows the locale's rules for the count, e.g. the singular label for 1
        // in English and the plural for 0 or 2.
        tvFollowersLabel.setText(getResources().getQuantityString(R.plurals.profile_num_of_followers_label, currentFollowers));
        tvFollowersNum.setText("" + (currentFollowers));

        if (mCurrentUser.getUserStats() != null) {
            tvNumArtists.setText("" + mCurrentUser.getUserStats().getFollow_artists());
        }
        tvName.setText(mCurrentUser.getFullName());

        // Like the artist count above, the location text is left unchanged when the data is
        // absent.
        if (mCurrentUser.getLocation() != null) {
            tvLocation.setText(mCurrentUser.getLocation().getCity());
        }
    }
    int currentFollowers ;

    @OnClick(R.id.rlFollowerContainer)
    public void onFollowerContainerClick(View v){
        Intent i = new Intent(this, UserlistActivity.class);
        // Builds the follower-list path, e.g. user id 42 gives /user/42/followers.
        i.putExtra("endpoint", "/user/" + mCurrentUser.getUserID() + "/followers");
        i.putExtra("title", getString(R.string.profile_action_bar_followers));
        startActivity(i);
    }

    /**
     * Replaces the shown user with the app's cached logged-in user only when the ids match, then
     * redraws the header.
     */
    public void updateUserInfo() {
        if (mCurrentUser.getUserID().compareTo(CalmerixApplication.getCurrentUser().getUserID()) == 0) {
            mCurrentUser = CalmerixApplication.getCurrentUser();
            showUser();
        }
    }
    /**
     * Toggles following of the shown user.
     */
    public void followUser () {
        // The request sends the opposite of the current state: if am_i_following is true, follow
        // is false and "0" is posted.
        final boolean follow = (!mCurrentUser.getAmIFollowing());
        // The trailing pairs form the request parameters. follow is captured as final so the
        // success handler applies the same direction that was sent.
        AppWebServiceRequester.startRequest(mainActivity, 15, 2, new AppWebServiceCallback() {
            @Override
            public void onFailure (int requestCode , String displayMessage , Object tag){
                Log.e("Calmerix", "REQUEST_POST_FOLLOW_USER failure");
            }

            @Override
            public void onProgress (float percentage , Object tag){

            }

            @Override
            public <T > void onSucess(Object response, Object tag) {
                Log.d("Calmerix", "REQUEST_POST_FOLLOW_USER success");
                try {
                    // The response is an array whose first element is the updated shown user. Any
                    // other shape throws at this line, and the catch only logs it.
                    mCurrentUser = (User) ((Object[]) response)[0];
                    User currentUser = CalmerixApplication.getCurrentUser();
                    // The flag comes from the sent direction rather than from the response.
                    mCurrentUser.setAmIFollowing(follow);
                    // Adjusts the logged-in user's following count by one, persists it and marks
                    // it updated (Home's profile tab reloads); the header then shows the returned
                    // user's follower count.
                    if (follow) {
                        currentUser.getUserStats().setFollowing(CalmerixApplication.getCurrentUser().getUserStats().getFollowing() + 1);
                        bFollow.setText(getString(R.string.profile_unfollow));

                    } else {
                        currentUser.getUserStats().setFollowing(CalmerixApplication.getCurrentUser().getUserStats().getFollowing() - 1);
                        bFollow.setText(getString(R.string.profile_follow));
                    }
                    CalmerixApplication.me.saveMe(currentUser);
                    CalmerixApplication.userUpdated();
                    // showUser sets the button label again from am_i_following and resets
                    // currentFollowers from the returned stats.
                    showUser();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null, new Pair<String, String>("access_token", CalmerixApplication.getAccessToken()),
                new Pair<String, String>("user", String.valueOf(mCurrentUser.getUserID())),
                new Pair<String, String>("fields", "images,market,artist,rankings,stats,biography,user_stats,links,html5url,followers,following,am_i_following"),
                new Pair<String, String>("follow", follow ? "1" : "0"),
                new Pair<String, String>("lang", getString(R.string.lang))
        );
    }

    /**
     * Opens the requested fragment in the activity container.
     */
    public void openFragment ( final int fragmentToOpen, final boolean addToBackStack){
        // Only code 16 creates a fragment; any other code reuses the previous currentFragment. The
        // class name serves as both tag and back-stack name, which onBackPressed relies on.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        switch (fragmentToOpen) {
            case 16:
                currentFragment = new ProfileFragment();
                break;
            default:
                break;
        }
        lastTag = currentFragment.getClass().getName();

        transaction.replace(R.id.activity_container, currentFragment, currentFragment.getClass().getName());
        if (addToBackStack) {
            transaction.addToBackStack(currentFragment.getClass().getName());
        }
        // commitAllowingStateLoss lets this run from a network callback after the state was saved.
        // The commit is skipped once the activity is finishing.
        if (!isFinishing()) {

            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Moves the displayed count by one, e.g. 10 becomes 11 or 9, without changing the label's
     * plural form or mCurrentUser.
     */
    public void incrementFollower(boolean increment) {
        if (increment) {
            currentFollowers++;
        } else {
            currentFollowers--;
        }
        tvFollowersNum.setText("" + currentFollowers);
    }

    public User getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * Pops the top entry and keeps popping while the new top has the same name, so repeated
     * openings of one fragment class are undone in a single press. It then points currentFragment
     * at the fragment matching the new top.
     */
    @Override
    public void onBackPressed () {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            String popingName = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();

            fm.popBackStackImmediate();
            if (fm.getBackStackEntryCount() > 0) {
                // The new top has the same name as the popped entry, so recurse. The recursive
                // call also makes the final superclass call, hence the return.
                if (fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName().equals(popingName)) {
                    onBackPressed();
                    return;
                }
                //Check index of candidate
                List<Fragment> fragments = fm.getFragments();
                FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
                String name = entry.getName();
                // Matches fragments by class name, ignoring case, against the names openFragment
                // used for the back stack.
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i).getClass().getName().equalsIgnoreCase(name)) {
                        currentFragment = fragments.get(i);
                        break;
                    }
                }
            }
        }
        // The superclass still receives the press after the pops above.
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data){
        TLog.d(this, "Act result, did super, going next: request/result: " + requestCode + "/" + resultCode);
        // Request 10 returns a playlist name, which is shown in the song-added dialog.
        switch (requestCode) {
            case 10:
                if (resultCode == RESULT_OK) {
                    String name = data.getStringExtra("playlist_name");
                    CalmerixDialog.showSongAddedDialog(this, name);
                }
                break;
        }
        // For request codes 20 to 23, the number of returned invitation ids is reported to
        // analytic together with the request code.
        if (resultCode == RESULT_OK && (requestCode == 20 || requestCode == 21 || requestCode == 22 || requestCode == 23)) {
            String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
            analytic(requestCode, ids.length);
        }
    }

    public void setActionBarTitleText(String title) {
        // Do nothing
    }

    @Override
    public void setActionBarMenuResource (int menu){
        currentMenu = menu;
        invalidateOptionsMenu();
    }

    /**
     * Handles the fetch started in onCreate. A response without a body, such as a 404, is routed
     * to onFailure so that the error layout shows.
     */
    retrofit2.Callback<DataEntity<User>> userCallback = new retrofit2.Callback<DataEntity<User>>() {
        @Override
        public void onResponse(Call<DataEntity<User>> call, Response<DataEntity<User>> response) {
            TLog.d(ProfileActivity.class, "Success de get User Callback!");
            // Drops responses that arrive after onDestroy.
            if (isDestroyed) {
                return;
            }
            if (response.body() == null) {
                onFailure(call, new Exception("HTTP " + response.code()));
                return;
            }
         loadingView.setVisibility(View.GONE);
            mCurrentUser = response.body().getData();
            // mCurrentUser is assigned first because showUser reads it.
            openFragment(16, false);
             showUser();
        }

        @Override
        public void onFailure(Call<DataEntity<User>> call, Throwable t) {
            // Both network errors and empty bodies end here: the spinner is hidden and the error
            // layout shown.
            loadingView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            t.printStackTrace();
        }
    };


}
