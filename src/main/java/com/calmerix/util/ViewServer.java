package com.calmerix.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the view-debugging server (hierarchy viewer) helper that debug builds talk to. It
 * opens no socket and serves nothing: it only keeps, in this process, which activity windows are
 * open and which has focus, so the activity lifecycle calls stay harmless.
 */
public class ViewServer {

    private static ViewServer sServer;
    // Weak keys, so a window the activity forgot to remove does not leak.
    private final Map<View, String> mWindows = new WeakHashMap<View, String>();
    private View mFocusedWindow;

    public static synchronized ViewServer get(Context context) {
        if (sServer == null)
            sServer = new ViewServer();
        return sServer;
    }

    public synchronized void addWindow(Activity activity) {
        mWindows.put(activity.getWindow().getDecorView(), String.valueOf(activity.getTitle()));
    }

    public synchronized void removeWindow(Activity activity) {
        View window = activity.getWindow().getDecorView();
        mWindows.remove(window);
        if (mFocusedWindow == window)
            mFocusedWindow = null;
    }

    public synchronized void setFocusedWindow(Activity activity) {
        mFocusedWindow = activity.getWindow().getDecorView();
    }
}
