package com.calmerix.testing;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calmerix.CalmerixApplication;
import com.calmerix.CalmerixApplicationLogged;
import com.calmerix.ICalmerixMusicService;
import com.calmerix.R;
import com.calmerix.database.Me;
import com.calmerix.database.User;
import com.calmerix.database.UserToken;
import com.calmerix.home.HomeActivity;
import com.calmerix.home.HomeFragment;
import com.calmerix.main.CalmerixPreferences;
import com.calmerix.network.ApiManager;
import com.calmerix.services.CalmerixMusicService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.Parse;
import com.calmerix.stubs.PlayStoreStandIn;
import com.calmerix.stubs.server.ApiStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part under Robolectric (the host, not the app): the API stand-in, mounted storage,
 * media info for every MediaPlayer data source, the music service bound as Android would bind it,
 * and a way to let background requests finish.
 */
public final class Device {

    public static ServiceController<CalmerixMusicService> music;
    private static boolean musicStarted;
    private static long lastTick;
    /** Length of the media behind every song URL. */
    public static int mediaMillis = 180000;

    private Device() {
    }

    /** Starts the API stand-in (before the app first builds an API address) at its seed data. */
    public static void startApi() {
        ApiStandIn.reset();
    }

    /**
     * Signs in as the stand-in's user with that token the way the login leaves the app: the token
     * and the user stored through Me, the application in its logged state.
     */
    public static User logIn(String accessToken) throws Exception {
        HttpURLConnection me = (HttpURLConnection) new URL(ApiStandIn.start() + "v1.2/me?access_token=" + accessToken).openConnection();
        String body = new String(ApiStandIn.readAll(me.getInputStream()), "UTF-8");
        User user = new Gson().fromJson(new JSONObject(body).getJSONObject("data").toString(), User.class);
        UserToken token = new UserToken();
        token.setAccessToken(accessToken);
        token.setTokenType("Bearer");
        token.setExpiresIn(3600);
        CalmerixApplication.me.saveCalmerixCredentials(token);
        CalmerixApplication.me.saveMe(user);
        CalmerixApplication.setState(new CalmerixApplicationLogged((CalmerixApplication) RuntimeEnvironment.getApplication()));
        return user;
    }

    /** The server then no longer knows the signed-in user's token: every v1.2 request gets 401. */
    public static void revokeToken() {
        UserToken token = CalmerixApplication.me.getCalmerixCredentials();
        token.setAccessToken("revoked-token");
        CalmerixApplication.me.saveCalmerixCredentials(token);
    }

    /** What a phone provides; call before the first activity is built. */
    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The public folders (Pictures, ...) lie in the storage's root, as on a phone.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        SessionService.install(app);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(mediaMillis, 50);
            }
        });
        music = Robolectric.buildService(CalmerixMusicService.class).create();
        IBinder binder = music.get().onBind(new Intent(app, CalmerixMusicService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CalmerixMusicService.class), binder);
        // The Play Store's billing service, found and bound by its intent
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo store = new ResolveInfo();
        store.serviceInfo = new ServiceInfo();
        store.serviceInfo.packageName = "com.android.vending";
        store.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(billing, store);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName(store.serviceInfo.packageName, store.serviceInfo.name), new PlayStoreStandIn());
    }

    /**
     * Waits, without running the app further, until its requests and image loads have ended and
     * posted their answers: one posted later would run as the next test's application starts.
     */
    private static void awaitOpenRequests() {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && !(ApiStandIn.quietFor(100) && apiCallsEnded() && imageLoadsEnded())) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static boolean apiCallsEnded() {
        ApiManager api = ReflectionHelpers.getStaticField(ApiManager.class, "mApiManager");
        return api == null || ReflectionHelpers.<okhttp3.OkHttpClient>getField(api, "httpClient").dispatcher().runningCallsCount() == 0;
    }

    private static boolean imageLoadsEnded() {
        Object engine = ReflectionHelpers.getField(ImageLoader.getInstance(), "engine");
        for (String name : new String[]{"taskDistributor", "taskExecutor", "taskExecutorForCachedImages"}) {
            Object pool = engine == null ? null : ReflectionHelpers.getField(engine, name);
            if (pool instanceof ThreadPoolExecutor && (((ThreadPoolExecutor) pool).getActiveCount() > 0 || !((ThreadPoolExecutor) pool).getQueue().isEmpty())) {
                return false;
            }
        }
        return true;
    }

    /** Hands the intents that the app started for the music service to it, as Android would. */
    public static void deliverServiceIntents() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(CalmerixMusicService.class.getName())) {
                musicStarted = true;
                ((Service) music.get()).onStartCommand(intent, 0, 1);
            }
        }
    }

    /** Runs the main looper, letting background work post back, until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            tick();
            deliverServiceIntents();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception ignored) {
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The phone's clock follows the wall clock: the main looper runs what became due since the last tick. */
    private static void tick() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lastTick == 0 ? 0 : Math.min(now - lastTick, 200)));
        lastTick = now;
    }

    /** Waits until a view under root shows that text, and gives that view (a genre's label, ...). */
    public static View labelled(final View root, final String text) {
        final java.util.ArrayList<View> found = new java.util.ArrayList<>();
        waitFor(text, () -> {
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** Lets the main looper and background work run for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            tick();
            deliverServiceIntents();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Home's tab of that type, once its view is made. */
    public static <F extends Fragment> F homeTab(HomeActivity home, Class<F> type) {
        final Fragment[] found = new Fragment[1];
        waitFor(type.getSimpleName(), () -> {
            for (Fragment f : home.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName()).getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** The first view of that type in the view's tree, or null. */
    public static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list's row at that position, scrolled to and laid out. */
    public static View row(RecyclerView list, int position) {
        waitFor("row " + position, () -> {
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > position && list.findViewHolderForAdapterPosition(position) == null) {
                list.scrollToPosition(position);
            }
            return list.getAdapter() != null && list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static ListView popup() {
        return find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
    }

    /** The rows of the popup menu shown last. */
    public static String popupRows() {
        ListView list = popup();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(i == 0 ? "" : ", ").append(text(list.getAdapter().getView(i, null, list), R.id.tvDescription));
        }
        return rows.toString();
    }

    /** Taps that row of the popup menu shown last; gives the rows' texts. */
    public static String popupRow(int row) {
        String rows = popupRows();
        ListView list = popup();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return rows;
    }

    /** The music service as a screen bound to it sees it. */
    public static ICalmerixMusicService service() {
        return ICalmerixMusicService.Stub.asInterface(music.get().onBind(null));
    }

    /** A form posted straight to the stand-in, as another phone would post it; the answer's body. */
    public static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiStandIn.start() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new String(ApiStandIn.readAll(c.getInputStream()), "UTF-8");
    }

    /**
     * Robolectric keeps static fields between tests of one run; the app's singletons (and the push
     * service's) keep the application they were made with. A new test's application starts them afresh.
     */
    public static void tearDown() {
        // The realtime database's listeners of this run's screens stop with it.
        com.calmerix.stubs.RealtimeTree.removeAll();
        if (music != null && musicStarted) {
            music.destroy();
        }
        awaitOpenRequests();
        // The app's process ends: the service forgets the screens registered with it.
        RemoteCallbackList<ICalmerixMusicService> callbacks = ReflectionHelpers.getStaticField(CalmerixMusicService.class, "mCallbacks");
        try {
            callbacks.finishBroadcast();
        } catch (IllegalStateException notBroadcasting) {
        }
        while (callbacks.getRegisteredCallbackCount() > 0) {
            callbacks.unregister(callbacks.getRegisteredCallbackItem(0));
        }
        music = null;
        musicStarted = false;
        lastTick = 0;
        mediaMillis = 180000;
        // The run's animations stop too: left in the animation library's lists, they hold the next run's at their first frame.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        ReflectionHelpers.setStaticField(Me.class, "mMe", null);
        ReflectionHelpers.setStaticField(CalmerixPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ApiManager.class, "mApiManager", null);
        // The push service's own reset (its package-private destroy), so the next application initializes it
        // afresh; its offline queue is dropped first: without the network-state permission it never started.
        ReflectionHelpers.setStaticField(Parse.class, "eventuallyQueue", null);
        ReflectionHelpers.callStaticMethod(Parse.class, "destroy");
    }
}
