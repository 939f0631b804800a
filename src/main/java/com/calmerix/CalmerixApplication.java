package com.calmerix;

import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.Parse;
import com.calmerix.database.ApplicationDataContext;
import com.calmerix.database.Me;
import com.calmerix.database.User;
import com.calmerix.database.UserToken;
import com.calmerix.main.CalmerixPreferences;
import com.calmerix.network.ApiManager;
import com.calmerix.network.api.AuthApi;
import com.calmerix.network.api.models.FirebaseToken;
import com.calmerix.services.AppWebServiceRequester;
import com.calmerix.tools.Utils;
import com.sromku.simple.fb.Permission;

import java.util.HashMap;

import pt.fenvenor.application.TPApplication;
import pt.fenvenor.application.TPConfigurationInterface;
import pt.fenvenor.application.TPImageService;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The application: the login state (read from Me, which the login writes), the local database, the
 * image loader options and the analytics trackers. The state object (guest or logged) decides how
 * the realtime database is set up; setState marks a change that HomeActivity acts on.
 */
public class CalmerixApplication extends TPApplication {

    /**
     * What changes between a guest and a logged user.
     */
    public interface CalmerixApplicationState {
        void setupFirebase();
    }

    public enum TrackerName {
        CALMERIX_TRACKER
    }

    public static ApplicationDataContext databaseBinder;
    public static Me me;
    public static ImageLoader imageLoader;
    public static DisplayImageOptions userImagesLoader;
    public static DisplayImageOptions coverImagesLoader;
    public static DisplayImageOptions coverNormalImagesLoader;
    public static DisplayImageOptions notifImageLoader;
    public static DisplayImageOptions storeItemImagesLoader;
    public static DisplayImageOptions storeHighlightsImagesLoader;
    public static DisplayImageOptions challengesImagesLoader;
    public static DisplayImageOptions badgeItemImagesLoader;
    public static final Permission[] permissions = {Permission.PUBLIC_PROFILE, Permission.EMAIL, Permission.USER_FRIENDS};
    public static String firebaseToken;

    private static CalmerixApplicationState state;
    private static boolean stateChanged;
    private static long userUpdatedTimestamp;
    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    @Override
    public void onCreate() {
        // No Urban Airship keys: TPApplication then leaves push off.
        configurationFile = new TPConfigurationInterface() {
            public String getUAdevelopmentAppKey() { return ""; }
            public String getUAdevelopmentAppSecret() { return ""; }
            public String getUAproductionAppKey() { return ""; }
            public String getUAproductionAppSecret() { return ""; }
            public boolean isUAinProduction() { return false; }
            public String getGCMSender() { return ""; }
        };
        super.onCreate();

        me = Me.getInstance(this);
        // The push installation service (the sign-up tags its installation with the user).
        Parse.initialize(new Parse.Configuration.Builder(this).applicationId(getPackageName())
                .server(String.format(AppWebServiceRequester.CALMERIX_API, "parse/")).build());
        try {
            databaseBinder = new ApplicationDataContext(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        TPImageService.imageOnFail = R.drawable.placeholder_mini;
        TPImageService.imageOnLoading = R.drawable.placeholder_mini;
        TPImageService.initImageLoader(this);
        imageLoader = TPImageService.imageLoader;
        coverImagesLoader = TPImageService.optionsListLoader;
        userImagesLoader = options(R.drawable.placeholder_user_mini);
        coverNormalImagesLoader = options(R.drawable.placeholder_big);
        notifImageLoader = coverNormalImagesLoader;
        storeItemImagesLoader = coverImagesLoader;
        storeHighlightsImagesLoader = coverNormalImagesLoader;
        challengesImagesLoader = coverImagesLoader;
        badgeItemImagesLoader = coverImagesLoader;

        setState(isLogged() ? new CalmerixApplicationLogged(this) : new CalmerixApplicationGuest(this));
    }

    private static DisplayImageOptions options(int placeholder) {
        return new DisplayImageOptions.Builder().cloneFrom(TPImageService.optionsListLoader)
                .showImageOnLoading(placeholder).showImageOnFail(placeholder).showImageForEmptyUri(placeholder).build();
    }

    public static boolean isLogged() {
        return me.isLogged();
    }

    public static UserToken getCalmerixCredentials() {
        return me.getCalmerixCredentials();
    }

    public static String getAccessToken() {
        return getCalmerixCredentials().getAccessToken();
    }

    /**
     * The signed-in user: one record, the user set's (databaseBinder.userSet), which the older screens read
     * and save to and Me.saveMe keeps; null when Me holds none.
     */
    public static User getCurrentUser() {
        User saved = me.getUser();
        return saved == null || databaseBinder.userSet.isEmpty() ? saved : databaseBinder.userSet.get(0);
    }

    /** The genre ids (comma separated) chosen in the discover filters; "" for all genres. */
    public static String getCurrentUserGenres() {
        return CalmerixPreferences.getInstance(getContextOfApplication()).getPreference("genres", "");
    }

    public static void saveGenres(String genres) {
        CalmerixPreferences.getInstance(getContextOfApplication()).putPreference("genres", genres);
    }

    public static void setState(CalmerixApplicationState newState) {
        state = newState;
        stateChanged = true;
    }

    /** True once after each setState. */
    public static boolean didStateChange() {
        boolean changed = stateChanged;
        stateChanged = false;
        return changed;
    }

    public static long getUserUpdatedTimestamp() {
        return userUpdatedTimestamp;
    }

    /** Marks the signed-in user as changed, so screens showing it reload. */
    public static void userUpdated() {
        userUpdatedTimestamp = System.currentTimeMillis();
    }

    public String getPublicHash() {
        return Utils.MD5(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + getPackageName());
    }

    public String getPublicOrigin() {
        return "android";
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getPackageName()));
        }
        return mTrackers.get(trackerId);
    }

    /** Signs in to, or out of, the realtime database as the current state (guest or logged) asks. */
    public void setupFirebase() {
        state.setupFirebase();
    }

    /** Fetches the realtime database token; the request carries the user's credentials. */
    void fetchFirebaseToken() {
        ApiManager.getInstance(this).retro.create(AuthApi.class).getFirebaseToken(new HashMap<String, String>())
                .enqueue(new Callback<FirebaseToken>() {
                    @Override
                    public void onResponse(Call<FirebaseToken> call, Response<FirebaseToken> response) {
                        if (response.body() != null) {
                            firebaseToken = response.body().getToken();
                        }
                    }

                    @Override
                    public void onFailure(Call<FirebaseToken> call, Throwable t) {
                        Log.w("CalmerixApplication", "Realtime database token request failed", t);
                    }
                });
    }
}
