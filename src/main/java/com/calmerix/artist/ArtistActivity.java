/*
 * Shows an artist profile. onCreate takes the artist from saved state, a deep-link slug, or intent
 * extras holding an id, a slug or a whole parcelled Artist. fetchArtist then loads the full record
 * through Retrofit, and callback stores the artist and its songs, opens ArtistFragment and fills
 * the header in showArtist. Follow and circle taps go through artistState, chosen in the
 * constructor by login status. The stopped flag set in onStart and onStop keeps openFragment from
 * committing while the activity is stopped, and an app-indexing view action runs from each
 * successful load until onStop.
 */
package com.calmerix.artist;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.calmerix.R;
import com.calmerix.SongData;
import com.calmerix.CalmerixApplication;
import com.calmerix.database.Artist;
import com.calmerix.database.Song;
import com.calmerix.database.circles.ArtistCircle;
import com.calmerix.network.ApiManager;
import com.calmerix.network.api.ArtistApi;
import com.calmerix.network.api.models.DataEntity;
import com.calmerix.network.api.models.PointlessArtistWrapper;
import com.calmerix.player.CalmerixPlayerActivity;
import com.calmerix.util.TLog;

import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * When opened from this link, onCreate reads the slug from the extra named "artist" once
 * "is_deep_link_flag" is true.
 */
@DeepLink(value = {"https://music-site.example/{artist}"})
public class ArtistActivity extends CalmerixPlayerActivity {

    public static final String ARTIST_EXTRA_ID = "artist:id";
    public static final String ARTIST_EXTRA_SLUG = "artist:slug";
    // This key carries a parcelled Artist in normal intents but a plain slug string in deep-link
    // intents, and the same name is used for the saved-state entry.
    public static final String ARTIST_EXTRA_ARTIST = "artist";
    // Null until a passed, restored or fetched artist is set; showArtist and
    // getCurrentArtistCircle dereference it without checking.
    public Artist mArtist;
    // Stays -1 when no id extra was given, which onCreate treats as no id.
    public int mArtistId;
    public String mArtistSlug;
    private Song mSong;



    @Bind(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsing_toolbar;

    @Bind(R.id.tvGenreLocation) TextView tvGenreLocation;
    @Bind(R.id.tvFollowers) TextView tvFollowers;
    @Bind(R.id.tvSubscribers) TextView tvSubscribers;
    @Bind(R.id.tvSubscribersLabel) TextView tvSubscribersLabel;
    @Bind(R.id.tvAmount) TextView tvAmount;
    @Bind(R.id.tvAmountLabel) TextView tvAmountLabel;

    @Bind(R.id.backdrop)
    ImageView ivCover;

    @Bind(R.id.tvName)
    TextView tvName;

    @Bind(R.id.tvSubscribeTo)
    TextView tvSubscribeTo;

    @Bind(R.id.bFollow)
    TextView bFollow;

    private Fragment currentFragment;
    private String lastTag;
    public ArtistApi api;
    private int currentMenu = 0;
    // Picked once at construction, so logging in or out while this activity exists does not switch
    // between guest and logged behaviour.
    ArtistSate artistState;
    Action viewAction;
    // Seeded from mArtist in showArtist and then adjusted locally by incrementFollower after a
    // successful follow or unfollow.
    int currentFollowers;
    private GoogleApiClient mApiClient;
    // Read by openFragment to skip committing fragment transactions between onStop and the next
    // onStart.
    public boolean stopped;

    // Runs before onCreate, so the login check reflects the state at the moment the activity
    // object is created.
    public ArtistActivity() {
        if (CalmerixApplication.isLogged())
        {
            artistState = new ArtistActivityLogged(this);
        }
        else
        {
            artistState = new ArtistActivityGuest(this);
        }
    }



    @OnClick(R.id.bBack)
    public void onBackClick(View v){
        onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // mArtist may still be null if loading had not finished; onCreate checks for that before
        // restoring.
        outState.putParcelable("artist",mArtist);
        outState.putParcelable("song", mSong);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        setPageLayout(R.layout.activity_profile);
        ButterKnife.bind(this);

        api = ApiManager.getInstance(this).retro.create(ArtistApi.class);

        // The spinner is shown before the source of the artist is known; showArtist hides it once
        // data is displayed.
        showLoadingView();
        // the saved artist is null when the state was saved before loading finished
        if (savedInstanceState !=null && savedInstanceState.getParcelable("artist") != null)
        {
            mArtist = savedInstanceState.getParcelable("artist");
            mSong = savedInstanceState.getParcelable("song");
            // A restored artist is shown without a new request, and fragments are restored by the
            // fragment manager rather than reopened here.
            mArtistSlug = mArtist.getSlug();
            mArtistId = mArtist.getArtistId();

            showArtist();
        }
        else
        {

            if (getIntent().getBooleanExtra("is_deep_link_flag", false))
            {
                Bundle bundle = getIntent().getExtras();
                mArtistSlug = bundle.getString(ARTIST_EXTRA_ARTIST);

                fetchArtist();

            }
            else
            {
                // With no id extra this becomes -1, and the slug is null when its extra is
                // missing.
                mArtistId = getIntent().getIntExtra(ARTIST_EXTRA_ID, -1);
                mArtistSlug = getIntent().getStringExtra(ARTIST_EXTRA_SLUG);

                // A passed Artist is displayed at once, and the fetch below still runs to refresh
                // it with the full field set.
                if (getIntent().getExtras() != null && getIntent().getExtras().getParcelable(ARTIST_EXTRA_ARTIST) != null)
                {
                    mArtist = (Artist)getIntent().getExtras().getParcelable(ARTIST_EXTRA_ARTIST);
                    mArtistId = mArtist.getArtistId();
                    mArtistSlug = mArtist.getSlug();

                    openFragment(8,false);
                    showArtist();
                }
                // finish() does not end this method, so fetchArtist below still runs; its
                // callbacks do nothing once isFinishing() is true.
                if (mArtistId == -1 && TextUtils.isEmpty(mArtistSlug) && mArtist == null)
                {
                    Toast.makeText(this, "Error fetching artist info", Toast.LENGTH_SHORT).show();
                    finish();
                }

                fetchArtist();
            }

        }


    }

    @Override
    public int getActivityType()
    {
        return 3;
    }


    @OnClick(R.id.rlSubscribeContainer)
    public void onSubscribeContainer(View v){
        // Guests are sent to login; logged users open the subscription screen when the artist is
        // loaded.
        artistState.joinCircle();
    }

    /** VISUALIZATION OF ARTIST **/
    public void onJoinCircle(){
        artistState.joinCircle();
    }

    /**
     * Requests the artist by slug, or by id when no slug is known.
     */
    public void fetchArtist()
    {
        // The fields list selects which parts of the artist record the server returns, and
        // image_size asks for both densities.
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("fields", "genre," +
                "artist_stats,biography,approved_at,links,stats,rankings,rankings_monthly,images," +
                "artist,market,number_of_songs,am_i_following,followers,html5url,location,in_market,circle,related,created_at");
        params.put("image_size", "@mdpi,@hdpi");
        params.put("lang", getString(R.string.lang));

        // The slug takes priority: with only ARTIST_EXTRA_ID 42 and no slug, the request becomes
        // getArtistWidhId("42", params).
        if (!TextUtils.isEmpty(mArtistSlug))
        {
            api.getArtist(mArtistSlug, params).enqueue(callback);
        }
        else
        {
            //fetch by id
            api.getArtistWidhId(String.valueOf(mArtistId), params).enqueue(callback);
        }
    }


    // On a 200 response it stamps each song in the response with the current time but stores
    // nothing on the activity; a network failure shows a toast and closes the screen.
    retrofit2.Callback<DataEntity<PointlessArtistWrapper>> callbackExclusive = new retrofit2.Callback<DataEntity<PointlessArtistWrapper>>() {
        @Override
        public void onResponse(Call<DataEntity<PointlessArtistWrapper>> call, Response<DataEntity<PointlessArtistWrapper>> response) {
            if (!isFinishing() && response.code() == 200)
            {

                Calendar cal = Calendar.getInstance();
                // The body is assumed non-null whenever the status is 200.
                Song songs = response.body().getData().getSongs();
                if (songs!= null && songs.getData()!=null) {
                    for (SongData s : songs.getData()) {
                        s.setLastTimeStamp(cal.getTimeInMillis());
                    }
                }
            }


        }

        @Override
        public void onFailure(Call<DataEntity<PointlessArtistWrapper>> call, Throwable t) {
            if (!isFinishing())
            {
                Toast.makeText(ArtistActivity.this,ArtistActivity.this.getString(R.string.error_internet_message),Toast.LENGTH_SHORT).show();
                finish();
            }

        }
    };


    // Main load callback for fetchArtist; it replaces any artist passed in the intent with the
    // server's copy.
    retrofit2.Callback<DataEntity<PointlessArtistWrapper>> callback = new retrofit2.Callback<DataEntity<PointlessArtistWrapper>>() {
        @Override
        public void onResponse(Call<DataEntity<PointlessArtistWrapper>> call, Response<DataEntity<PointlessArtistWrapper>> response) {
            // Skips all work after finish, so a late response does not touch views of a closing
            // activity.
            if (!isFinishing())
            {
                if (response.code() == 200)
                {
                    mArtist = response.body().getData().getArtist();
                    mArtistId = mArtist.getArtistId();
                    mArtistSlug = mArtist.getSlug();

                    // One Calendar instance gives every song the same timestamp, taken when the
                    // response arrived.
                    Calendar cal = Calendar.getInstance();
                    mSong = response.body().getData().getSongs();
                    if (mSong!= null && mSong.getData()!=null) {
                        for (SongData s : mSong.getData()) {
                            s.setLastTimeStamp(cal.getTimeInMillis());
                        }
                    }




                    // The tabs are opened again, so tabs already opened for a passed Artist
                    // get the songs and related artists of this answer.
                    openFragment(8, false);
                    showArtist();

                    // The web URI and the android-app URI are both built from app_host and the
                    // slug, and onStop ends this action.
                    viewAction = Action.newAction(
                            Action.TYPE_VIEW,
                            mArtist.getName(),
                            Uri.parse("https://"+getString(R.string.app_host)+"/" + mArtist.getSlug()),
                            Uri.parse("android-app://" + getApplicationContext().getPackageName()+"/calmerix/"+getString(R.string.app_host)+"/"+mArtist.getSlug())
                    );
                    // viewAction is replaced on every successful load, so onStop ends only the
                    // most recent action.
                    AppIndex.AppIndexApi.start(mApiClient, viewAction);



                }
                else
                {
                    // A non-200 answer closes the screen without a message, unlike the network
                    // failure below.
                    finish();
                }
            }
        }

        @Override
        public void onFailure(Call<DataEntity<PointlessArtistWrapper>> call, Throwable t) {
            // Shows the connection error toast and closes the screen, since there is nothing to
            // display.
            if (!isFinishing())
            {
                Toast.makeText(ArtistActivity.this,ArtistActivity.this.getString(R.string.error_internet_message),Toast.LENGTH_SHORT).show();
                finish();
            }

        }
    };



    @Override
    protected void onStart() {
        super.onStart();

        // Cleared before any later openFragment call, so fragment commits are allowed again.
        stopped = false;
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        mApiClient.connect();
    }

    @Override
    protected void onStop() {
        stopped = true;
        // Ending analytics and app indexing before super.onStop keeps the client connected while
        // end() is sent.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        // viewAction is null until the first successful load, so before that end() does not run;
        // the client is disconnected in every case.
        if (mApiClient != null && AppIndex.AppIndexApi != null && viewAction!=null) {
            AppIndex.AppIndexApi.end(mApiClient, viewAction);
        }
        if (mApiClient != null) {
            mApiClient.disconnect();
        }
        super.onStop();
    }

    @OnClick(R.id.bFollow)
    public void onFollowArtist(View v){
        // The state object decides whether this performs the follow request or starts login.
        artistState.follow();
    }

    // Requires mArtist with images, genre, location and a circle carrying stats and currency; any
    // missing part throws.
    public void showArtist(){
        hideLoadingView();
        //display artist info
        Glide.with(this).load(mArtist.getImages().getProfileImage().getHdpi()).centerCrop().into(ivCover);
        // The button shows the action the tap will perform: unfollow when already following,
        // follow otherwise.
        if (mArtist.getAmIFollowing())
            bFollow.setText(getString(R.string.profile_unfollow));
        else
            bFollow.setText(getString(R.string.profile_follow));

        tvGenreLocation.setText(getString(R.string.artist_genre_location,mArtist.getGenre().getTitle(),mArtist.getLocation().getCity()));
        currentFollowers = mArtist.getFollowers();
        // Shown as a bare number here, while incrementFollower later switches to the plural,
        // uppercased string.
        tvFollowers.setText(""+(currentFollowers));


        /* Content Circle */


        if (mArtist.getCircle().getStats().getAmount()==0f)
        {
            // A zero circle amount hides both the amount and its label; any other amount shows
            // them.
            tvAmount.setVisibility(View.GONE);
            tvAmountLabel.setVisibility(View.GONE);
        }
        else
        {
            tvAmount.setVisibility(View.VISIBLE);
            tvAmountLabel.setVisibility(View.VISIBLE);
        }

        // Both subscriber views are hidden when there are no pledgers, but the count is still
        // written below.
        if (mArtist.getCircle().getStats().getPledgers()==0)
        {
            tvSubscribers.setVisibility(View.GONE);
            tvSubscribersLabel.setVisibility(View.GONE);
        }
        else
        {
            tvSubscribers.setVisibility(View.VISIBLE);
            tvSubscribersLabel.setVisibility(View.VISIBLE);
        }


        tvSubscribers.setText(""+mArtist.getCircle().getStats().getPledgers());
        // Whole amounts drop the decimal part: with symbol "€", 25.0 displays as "€25" while 25.5
        // displays as "€25.5".
        if (Math.round(mArtist.getCircle().getStats().getAmount()) == mArtist.getCircle().getStats().getAmount())
            tvAmount.setText(""+mArtist.getCircle().getCurrency().getSymbol()+Math.round(mArtist.getCircle().getStats().getAmount()));
        else
            tvAmount.setText(""+mArtist.getCircle().getCurrency().getSymbol()+mArtist.getCircle().getStats().getAmount());


        tvName.setText(mArtist.getName());
        // The call-to-action string is formatted with the artist name.
        tvSubscribeTo.setText(getString(R.string.artist_subscribe_to_cta, mArtist.getName()));



    }

    // Read by ArtistCircleHeaderFragment; it throws if called before mArtist is set.
    public ArtistCircle getCurrentArtistCircle()
    {
        return mArtist.getCircle();
    }

    /**
     * artist follow / unfollow
     */
    public void followArtist(){
        // The requested state is the opposite of the current one, sent as follow=1 to follow or
        // follow=0 to unfollow.
        final boolean flag = !mArtist.getAmIFollowing();
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("follow",flag?"1":"0");
        params.put("lang", getString(R.string.lang));
        api.followArtist(String.valueOf(mArtistId),params).enqueue(new retrofit2.Callback<DataEntity<Artist>>() {
            @Override
            public void onResponse(Call<DataEntity<Artist>> call, Response<DataEntity<Artist>> response) {
                // A rejected request only logs, leaving the model, count and button unchanged.
                if (!response.isSuccessful()) {
                    TLog.d(ArtistActivity.class,"Follow falhou!");
                    return;
                }
                TLog.d(ArtistActivity.class,"Follow Sucesso!");
                // The model is updated first so that a later showArtist matches the button and
                // count changed here.
                mArtist.setAmIFollowing(flag);
                incrementFollower(flag);
                if (flag)
                {
                    bFollow.setText(getString(R.string.profile_unfollow));
                }else{
                    bFollow.setText(getString(R.string.profile_follow));
                }
            }

            @Override
            public void onFailure(Call<DataEntity<Artist>> call, Throwable t) {
                // Network failures are only logged; the user gets no feedback.
                TLog.d(ArtistActivity.class,"Follow falhou!");
            }
        });
    }

    /** FRAGMENTS RELATED STUFF **/
    @Override
    protected void onResume() {
        super.onResume();
        // Only once an artist is known; if no fragment with lastTag exists, for example because a
        // commit was skipped while stopped, ArtistFragment is opened now.
        if (mArtist!=null)
        {
            // has something to show..
            Fragment f = getSupportFragmentManager().findFragmentByTag(lastTag);
            if (f==null)
            {
                // load the first one by default
                openFragment(8,false);
            }
        }

    }

    // Only 8 yields a fragment (ArtistFragment); callers in this class always pass 8 without the
    // back stack.
    private void openFragment(int fragmentToOpen, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment fragment = null;

        switch (fragmentToOpen)
        {
            case 8:
                fragment = new ArtistFragment();
                break;
            default:
                break;
        }

        currentFragment = fragment;

        // The tag is recorded even when the commit below is skipped, so onResume can detect the
        // missing fragment and open it again.
        lastTag = currentFragment.getClass().getName();

        // The tag given here equals lastTag, which is what onResume looks up.
        transaction.replace(R.id.activity_container, fragment,fragment.getClass().getName());

        if (addToBackStack)
            transaction.addToBackStack(fragment.getClass().toString());


        // Committing after the state is saved throws IllegalStateException, so the transaction is
        // dropped while finishing or stopped and onResume reopens the fragment.
        if (!isFinishing() && !stopped)
        {
            transaction.commit();
        }

    }

    public Artist getArtist()
    {
        return mArtist;
    }


    public Song getSong()
    {
        return mSong;
    }


    // Adjusts the local count by one in either direction and redraws it with the plural resource.
    public void incrementFollower(boolean increment)
    {
        if (increment)
            currentFollowers++;
        else
            currentFollowers--;

        // getQuantityString picks the plural form from the count and formats it in, so a count of
        // 1 uses the singular form, uppercased.
        tvFollowers.setText(getResources().getQuantityString(R.plurals.artist_profile_num_of_followers, currentFollowers, currentFollowers).toUpperCase());
    }

    @Override
    public void setActionBarMenuResource(int menu)
    {
        // invalidateOptionsMenu makes the options menu be built again with the stored resource.
        currentMenu = menu;
        invalidateOptionsMenu();

    }

    // Implemented by ArtistActivityGuest and ArtistActivityLogged; the activity delegates follow
    // and circle taps to whichever one the constructor chose.
    public interface ArtistSate {
        public void follow();
        public void joinCircle();
    }


    public void showLoadingView() {
        View vLoading = findViewById(R.id.profile_loading);
        // Only runs when the layout contains the loading view; the rotation repeats until the view
        // is hidden.
        if (vLoading!=null)
        {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotation);
            anim.setRepeatCount(Animation.INFINITE);
            vLoading.findViewById(R.id.loading_image).startAnimation(anim);
            vLoading.setVisibility(View.VISIBLE);

            // Circle stats stay hidden while loading; showArtist decides their final visibility.
            tvAmount.setVisibility(View.GONE);
            tvAmountLabel.setVisibility(View.GONE);
            tvSubscribers.setVisibility(View.GONE);
            tvSubscribersLabel.setVisibility(View.GONE);
        }
    }

    public void hideLoadingView() {
        // Assumes the layout contains profile_loading; unlike showLoadingView it does not check
        // for null.
        findViewById(R.id.profile_loading).setVisibility(View.GONE);
    }
}
