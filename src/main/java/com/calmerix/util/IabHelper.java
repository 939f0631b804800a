/*
 * Wraps the store's billing service. startSetup binds to it and tells a listener whether in-app
 * items are supported, keeping the service in a field. launchPurchaseFlow needs that service: it
 * asks for a buy intent, remembers the request code and listener, and starts the intent. The host
 * activity must pass its activity results to handleActivityResult, which claims only the matching
 * one, clears the pending listener and reports the result once. A purchase is accepted only when
 * its JSON carries a valid signature under the app's public key; the helper's own failures use
 * negative codes, apart from the service's.
 */
package com.calmerix.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * In-app billing (API version 3) over the Play Store's IInAppBillingService: binds to the service, buys
 * one in-app item through the store's buy intent, and checks the purchase that comes back against the
 * app's public key.
 */
public class IabHelper {

    /**
     * Gets the outcome of startSetup; a binding that fails at once is reported here too.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * purchase is non-null only together with RESULT_OK.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    // Response codes of the billing API
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ERROR = 6;
    // This helper's own failures
    static final int FAILED_REMOTE_CALL = -1;
    static final int FAILED_BAD_RESPONSE = -2;
    static final int FAILED_VERIFICATION = -3;
    static final int FAILED_SEND_INTENT = -4;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE = "inapp";

    private final Context context;
    /**
     * Base64 X.509 key text; when it is empty, every purchase fails verification.
     */
    private final String publicKey;
    private boolean debug;
    /**
     * Set when the service connects and cleared on disconnect; while it is null,
     * launchPurchaseFlow reports billing unavailable.
     */
    private IInAppBillingService service;
    /**
     * Together with purchaseListener this marks the one pending purchase; a non-null listener
     * means a flow is waiting for its activity result.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // The application context outlives the calling activity, so the service binding does not
        // hold on to that activity.
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    private void log(String message) {
        if (debug) {
            Log.d("IabHelper", message);
        }
    }

    /** Binds to the billing service and reports whether it supports in-app items. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A null binder gives a null interface, which is reported as unavailable.
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
                    return;
                }
                try {
                    // The store's code goes into the result unchanged, so a listener sees the
                    // store's own reason when support is missing.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE);
                    log("isBillingSupported: " + response);
                    listener.onIabSetupFinished(new IabResult(response, response == RESULT_OK ? "Setup successful" : "In-app billing not supported"));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(FAILED_REMOTE_CALL, "Billing service failed during setup"));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // If the service connects again, onServiceConnected runs once more and reports to
                // the setup listener a second time.
                service = null;
            }
        };
        // Naming the package makes the intent explicit, which newer Android requires for binding,
        // and pins it to the store app.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        boolean bound;
        try {
            // bindService returns false when no matching service exists; a SecurityException is
            // handled the same way.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        // On success the listener is called later, from onServiceConnected, not here.
        if (!bound) {
            listener.onIabSetupFinished(new IabResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
        }
    }

    /**
     * Asks the store for a buy intent for sku and starts it; the outcome reaches listener through
     * handleActivityResult with requestCode.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String developerPayload) {
        if (service == null) {
            listener.onIabPurchaseFinished(new IabResult(RESULT_BILLING_UNAVAILABLE, "Billing is not set up"), null);
            return;
        }
        try {
            // developerPayload is passed on to the store; the reply carries a response code and
            // the BUY_INTENT pending intent.
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE, developerPayload);
            int response = responseOf(buy);
            PendingIntent buyIntent = buy == null ? null : (PendingIntent) buy.getParcelable("BUY_INTENT");
            log("getBuyIntent " + sku + ": " + response);
            // A success code with no intent is reported as FAILED_BAD_RESPONSE, so the listener
            // never gets RESULT_OK without a purchase.
            if (response != RESULT_OK || buyIntent == null) {
                listener.onIabPurchaseFinished(new IabResult(response == RESULT_OK ? FAILED_BAD_RESPONSE : response, "Unable to buy item"), null);
                return;
            }
            // Stored before the intent starts, so that handleActivityResult can recognise its
            // result.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // The flow never started, so the pending listener is dropped and the error goes
            // straight to the caller.
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(FAILED_SEND_INTENT, "Could not start the buy intent"), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(FAILED_REMOTE_CALL, "Billing service failed"), null);
        }
    }

    /** Returns whether the result belongs to the purchase flow; if so, reports the purchase to its listener. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, or any result while no purchase is pending, are left
        // for the caller to handle.
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before reporting, so a repeated result with the same code is not reported twice.
        purchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(FAILED_BAD_RESPONSE, "No purchase data"), null);
            return true;
        }
        int response = responseOf(data.getExtras());
        if (resultCode != Activity.RESULT_OK || response != RESULT_OK) {
            // A failing store code wins; otherwise a non-OK activity result counts as a cancel.
            // For example, a cancelled result whose extras lack RESPONSE_CODE gives RESULT_OK from
            // responseOf, so RESULT_USER_CANCELED is reported.
            int code = response != RESULT_OK ? response : RESULT_USER_CANCELED;
            listener.onIabPurchaseFinished(new IabResult(code, "Purchase not completed"), null);
            return true;
        }
        String json = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // A missing signature, or any error while checking it, also ends here.
        if (json == null || !verified(json, signature)) {
            listener.onIabPurchaseFinished(new IabResult(FAILED_VERIFICATION, "Purchase signature not verified"), null);
            return true;
        }
        try {
            // Purchase parses the verified JSON; if parsing fails, the listener gets
            // FAILED_BAD_RESPONSE instead.
            listener.onIabPurchaseFinished(new IabResult(RESULT_OK, "Purchase successful"), new Purchase(json));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(FAILED_BAD_RESPONSE, "Unreadable purchase data"), null);
        }
        return true;
    }

    /** The response code of a billing reply; an absent code means success. */
    private static int responseOf(Bundle bundle) {
        // A null bundle counts as RESULT_ERROR, unlike a bundle without the key. Null gives
        // RESULT_ERROR, an empty bundle gives RESULT_OK, and a non-numeric value gives
        // RESULT_ERROR.
        Object code = bundle == null ? RESULT_ERROR : bundle.get("RESPONSE_CODE");
        return code == null ? RESULT_OK : code instanceof Number ? ((Number) code).intValue() : RESULT_ERROR;
    }

    /** Whether signature is the app key's SHA1withRSA signature of json. */
    private boolean verified(String json, String signature) {
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded and parsed on every check; a malformed key throws, and the catch
            // below turns that into false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(key);
            // The checked bytes must be the ones that were signed, so the JSON text is encoded as
            // UTF-8.
            check.update(json.getBytes("UTF-8"));
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            log("Signature check failed: " + e);
            return false;
        }
    }
}
