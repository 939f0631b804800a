/*
 * Forwards a referral-install broadcast inside the app: it builds a new intent whose action is the
 * incoming data string, copies the Play Store referrer onto it, and sends it through the local
 * broadcast manager.
 */
package com.calmerix.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.appinvite.AppInviteReferral;
import com.calmerix.util.TLog;

public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TLog.d(this, "Received from Referral install: " + intent.getDataString());
        Intent deepLinkIntent = new Intent(intent.getDataString());
        // The referrer from the received intent is copied onto deepLinkIntent, and the returned
        // intent is the one broadcast.
        deepLinkIntent = AppInviteReferral.addPlayStoreReferrerToIntent(intent, deepLinkIntent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(deepLinkIntent);
    }
}
