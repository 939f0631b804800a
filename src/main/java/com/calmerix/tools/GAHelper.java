/*
 * Holds event category and action names and sends events to Google Analytics. trackEvent asks the
 * application for its CALMERIX_TRACKER, builds one event under the fixed "events" category with
 * the caller's action, and sends it.
 */
package com.calmerix.tools;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calmerix.CalmerixApplication;

public class GAHelper {

    public static final String CATEGORY_EVENTS = "events";

    public static final String CATEGORY_INSTALL = "install_referrer";
    public static final String CATEGORY_APPINVITE_INVITE = "appinvite_invite";
    public static final String CATEGORY_APPINVITE_SHARE = "appinvite_share";

    public static final String ACTION_INSTALL_APPINVITE = "_appinvite";

    public static final String ACTION_APPINVITE_REFERRAL = "_referral";
    public static final String ACTION_APPINVITE_ARTIST = "_artist";
    public static final String ACTION_APPINVITE_SONG = "_song";
    public static final String ACTION_APPINVITE_PLAYLIST = "_playlist";

    /**
     * Every event sent by this method has the category CATEGORY_EVENTS. The other category and
     * action constants are not read here, and the action string is passed through unchanged.
     */
    public static void trackEvent(CalmerixApplication application, String action) {
        Tracker t = application.getTracker(CalmerixApplication.TrackerName.CALMERIX_TRACKER);
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
        event.setCategory(CATEGORY_EVENTS);
        event.setAction(action);
        t.send(event.build());
    }
}
