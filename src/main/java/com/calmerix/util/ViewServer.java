package com.calmerix.util;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the view-debugging server (hierarchy viewer) helper that debug builds talk to. It
 * opens no socket and serves nothing, so the activity lifecycle calls do nothing.
 */
public class ViewServer {

    private static ViewServer sServer;

    public static synchronized ViewServer get(Context context) {
        if (sServer == null)
            sServer = new ViewServer();
        return sServer;
    }

    public void addWindow(Activity activity) {
    }

    public void removeWindow(Activity activity) {
    }

    public void setFocusedWindow(Activity activity) {
    }
}
