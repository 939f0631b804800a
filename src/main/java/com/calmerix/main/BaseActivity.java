package com.calmerix.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.sromku.simple.fb.SimpleFacebook;
import com.calmerix.R;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.UserUniqueLink;
import com.calmerix.login.LoginActivity;
import com.calmerix.network.ApiManager;
import com.calmerix.network.api.BaseApi;
import com.calmerix.tools.CalmerixDialog;
import com.calmerix.util.TLog;
import com.calmerix.util.ViewServer;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Base for app activities. Picks the layout from getActivityType, forwards activity results to
 * SimpleFacebook, and reports invites and shares to analytics and the server.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set in onCreate to the most recently created instance. launchLogin uses it as the intent
     * context.
     */
    public static BaseActivity baseActivity;

    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_TABBED = 1;
    public static final int TYPE_PROFILE = 2;
    public static final int TYPE_PROFILE_ARTIST = 3;
    public static final int TYPE_SETTINGS = 4;
    public static final int TYPE_DISCOVER = 5;
    public static final int TYPE_WEBVIEW = 6;
    public static final int TYPE_SEARCH = 7;
    public static final int TYPE_PLAYER_NO_TOOLBAR = 8;

    public static final int FRAGMENT_MAIN = 1;
    public static final int REQUEST_INVITE = 20;
    public static final int REQUEST_SHARE_SONG = 21;
    public static final int REQUEST_SHARE_ARTIST = 22;
    public static final int REQUEST_SHARE_PLAYLIST = 23;
    public static final int PERMISSION_EXTERNAL_STORAGE = 200;
    public static final int PERMISSION_PUSH = 201;

    public AppBarLayout appBarLayout;
    public CoordinatorLayout mCoord;
    public int currentMenu=0;
    public SimpleFacebook mSimpleFacebook;
    public BaseApi apiBase;
    public int mCurrentFragment = 0;

    /**
     * refreshState runs from the constructor, before onCreate. A subclass override runs here
     * before the subclass's own field initializers.
     */
    public BaseActivity() {
        refreshState();
    }

    public void refreshState() {

        if (CalmerixApplication.isLogged()) {
            //logged
        }
        else {
            //not logged
        }
    }

    public int getActivityType() {
        return TYPE_DEFAULT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses override getActivityType. A value with no branch below sets no content view,
        // so the findViewById calls return null.
        if (getActivityType() == TYPE_DEFAULT)
            setContentView(R.layout.activity_base);
        else if (getActivityType() == TYPE_TABBED)
            setContentView(R.layout.activity_base_tab);
        else if (getActivityType() == TYPE_PROFILE)
            setContentView(R.layout.activity_base_profile);
        else if (getActivityType() == TYPE_PROFILE_ARTIST)
            setContentView(R.layout.activity_base_profile_artist);
        else if (getActivityType() == TYPE_SETTINGS)
            setContentView(R.layout.activity_base_settings);
        else if (getActivityType() == TYPE_WEBVIEW)
            setContentView(R.layout.activity_base_webview);
        else if (getActivityType() == TYPE_DISCOVER)
            setContentView(R.layout.activity_base_discover);
        else if (getActivityType() == TYPE_SEARCH)
            setContentView(R.layout.activity_base_search);
        else if (getActivityType() == TYPE_PLAYER_NO_TOOLBAR)
            setContentView(R.layout.activity_base_player_no_toolbar);

        baseActivity = this;

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        mCoord = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        // Paired with removeWindow in onDestroy.
        ViewServer.get(this).addWindow(this);

        mSimpleFacebook = SimpleFacebook.getInstance(this);
        apiBase = ApiManager.getInstance(this).retro.create(BaseApi.class);
        // Makes the first onResume skip refreshState, because the constructor already ran it.
        // Later resumes refresh.
        justCreated = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ViewServer.get(this).removeWindow(this);
    }

    boolean justCreated=false;
    @Override
    protected void onResume() {
        super.onResume();
        if (justCreated){
            justCreated = false;
        } else {
            refreshState();
        }
        // Re-fetched on every resume so it is bound to the activity that is in front.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
        ViewServer.get(this).setFocusedWindow(this);

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean visto = false;
        // The toolbar home/up button behaves like back.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        else{
            visto = super.onOptionsItemSelected(item);
        }
        return visto;
    }

    /**
     * The layout chosen in onCreate must contain R.id.container. Call this only after
     * super.onCreate.
     */
    protected void setPageLayout(int resource) {

        FrameLayout mContainer = (FrameLayout) findViewById(R.id.container);
        LayoutInflater inflater  = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(resource, mContainer, true);
    }



    public void launchLogin() {
        Intent intent = new Intent(baseActivity, LoginActivity.class);
        startActivity(intent);

    }

    protected void hideActionBar() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SimpleFacebook sees every result, whatever the request code.
        if (mSimpleFacebook != null) {
            mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == RESULT_OK){
            // The result must carry the playlist_name extra. Its value is shown in the dialog.
            String playlistTitle = data.getStringExtra("playlist_name");
            CalmerixDialog.showSongAddedDialog(this, playlistTitle);
        }
        if (resultCode == RESULT_OK &&
                (requestCode == REQUEST_INVITE
                        || requestCode == REQUEST_SHARE_SONG
                        || requestCode == REQUEST_SHARE_ARTIST
                        || requestCode == REQUEST_SHARE_PLAYLIST)) {

            // Get the invitation IDs of all sent messages
            int requestedAction = requestCode;
            // The number of invitation ids is the number of messages actually sent.
            String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
            TLog.d(this,"Sent invites("+ids.length+"). Now going to shizzle and google analytics");
            analytic(requestedAction,ids.length);
        }
    }

    /**
     * Sends an analytics event with the invite count as its value. A type matching no case sends
     * the event without category or action. The same count is then posted to the server, and its
     * response or failure is ignored.
     */
    public void analytic(int type, int nInvites) {

        TLog.d(this,"Everyday im analyting!: "+type+"/"+nInvites);
        // Get tracker.
        Tracker t = ((CalmerixApplication) getApplication()).getTracker(
                CalmerixApplication.TrackerName.CALMERIX_TRACKER);
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        switch (type) {
            case REQUEST_INVITE:
                builder.setCategory("appinvite_invite");
                builder.setAction("_referral");
                break;
            case REQUEST_SHARE_PLAYLIST:
                builder.setCategory("appinvite_share");
                builder.setAction("_playlist");
                break;
            case REQUEST_SHARE_ARTIST:
                builder.setCategory("appinvite_share");
                builder.setAction("_artist");
                break;
            case REQUEST_SHARE_SONG:
                builder.setCategory("appinvite_share");
                builder.setAction("_song");
                break;
            default:
                break;
        }
        // Build and send an Event.
        builder.setValue(nInvites);
        t.send(builder.build());

        HashMap<String,String> map = new HashMap<>();

        // The server receives the count as a string, for example "3".
        map.put("value",""+nInvites);
        map.put("source","android_invite");

        apiBase.inviteEmails(map).enqueue(new retrofit2.Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });
    }

    public void setActionBarMenuResource(int resource) {
        currentMenu = resource;
        // Rebuilds the options menu so currentMenu takes effect.
        invalidateOptionsMenu();
    }

    public void getMeUniqueLink() {
        HashMap<String,String> map = new HashMap<>();
        map.put("access_token", CalmerixApplication.getAccessToken());
        apiBase.getMeUniqueLink(map).enqueue(new retrofit2.Callback<UserUniqueLink>() {
            @Override
            public void onResponse(Call<UserUniqueLink> call, Response<UserUniqueLink> response) {
                // An empty body leaves the stored referral_code unchanged.
                if (response.body() != null) {
                    CalmerixPreferences.getInstance(BaseActivity.this).putPreference("referral_code", response.body().getCode());
                }
            }

            @Override
            public void onFailure(Call<UserUniqueLink> call, Throwable t) {

            }
        });
    }
}
