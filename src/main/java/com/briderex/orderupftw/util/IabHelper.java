/*
 * Wraps the Google Play in-app billing service, API version 3, for one-time products. startSetup
 * binds the service and reports whether billing is supported. launchPurchaseFlow opens the store
 * screen and stores the listener and request code until handleActivityResult, fed by the
 * activity's onActivityResult, matches them. queryInventoryAsync gathers the owned purchases and
 * their product details, and consumeAsync spends a purchase token. Both call the service from a
 * background AsyncTask, so setup must have connected first. dispose unbinds the service and drops
 * any pending purchase.
 */
package com.briderex.orderupftw.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * Google Play in-app billing (API 3) through the billing service: setup, purchase through the
 * service's buy intent, inventory query and consume. Queries and consumes run off the UI thread;
 * their listeners are called on it.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The negative codes are the helper's own, so they never clash with the service's response
     * codes, which start at 0.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public static final String ITEM_TYPE_INAPP = "inapp";
    static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Holds the application context, so binding in startSetup and unbinding in dispose use the
     * same context, not any one activity.
     */
    Context mContext;
    boolean mDebugLog = false;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * The request code and listener of the purchase in progress. The listener is non-null only
     * between a successful launch and either its result or dispose.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    /** The public key is kept for signature checks, which this helper leaves to the game's server. */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // Asks for API version 3 for in-app products; a failing call is reported as
                    // IABHELPER_REMOTE_EXCEPTION instead of propagating.
                    response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (Exception e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Runs on the main thread, where the platform delivers service connection
                // callbacks.
                listener.onIabSetupFinished(new IabResult(response, "Billing setup"));
            }

            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit, so only the Play Store's billing service
        // is bound.
        serviceIntent.setPackage("com.android.vending");
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // When binding fails, the listener is called right away and onServiceConnected does
            // not run.
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        logDebug("Disposing.");
        // Unbinding happens only if startSetup ran. Clearing the listener makes
        // handleActivityResult ignore a purchase whose store screen is still open.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            // extraData travels with the purchase and comes back as developerPayload in its data.
            // Any exception, a null mService included, ends in the catch below.
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // These are stored only once the buy intent is ready, so a failed launch leaves no
            // pending purchase for handleActivityResult to match.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent: " + e), null);
        }
    }

    /** Takes the store screen's answer; false when the request code is not a purchase it started. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener is cleared before it is called, so a second result with the same code
        // returns false.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        // A missing RESPONSE_CODE extra counts as success; only a null intent counts as a bad
        // response.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        // A non-OK result code takes precedence over any response code and is always reported as a
        // user cancel.
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else if (response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            // An OK response without purchase data becomes IABHELPER_BAD_RESPONSE, so it is never
            // reported as a success without a purchase.
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
                    "Problem purchasing item."), null);
        } else {
            try {
                // Malformed purchase JSON throws JSONException, which is reported below as a bad
                // response.
                Purchase purchase = new Purchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"));
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (Exception e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    /** Owned purchases and the details of the owned products. */
    Inventory queryInventory() throws Exception {
        Inventory inv = new Inventory();
        String packageName = mContext.getPackageName();
        Bundle owned = mService.getPurchases(3, packageName, ITEM_TYPE_INAPP, null);
        int response = owned.getInt("RESPONSE_CODE");
        // A failing code aborts with IabException, which queryInventoryAsync turns back into its
        // IabResult.
        if (response != BILLING_RESPONSE_RESULT_OK) throw new IabException(new IabResult(response, "Error refreshing inventory"));
        ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // The two lists run in step: signature i belongs to purchase i.
        for (int i = 0; i < dataList.size(); i++) {
            Purchase purchase = new Purchase(dataList.get(i), signatureList.get(i));
            // The map is keyed by product id, so a second purchase with the same id replaces the
            // first.
            inv.mPurchaseMap.put(purchase.getSku(), purchase);
        }
        // When nothing is owned, no details call is made and the inventory comes back with both
        // maps empty.
        if (inv.mPurchaseMap.isEmpty()) return inv;

        Bundle querySkus = new Bundle();
        // Only owned product ids are sent in the details request.
        querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(inv.mPurchaseMap.keySet()));
        Bundle skuDetails = mService.getSkuDetails(3, packageName, ITEM_TYPE_INAPP, querySkus);
        response = skuDetails.getInt("RESPONSE_CODE");
        if (response != BILLING_RESPONSE_RESULT_OK) throw new IabException(new IabResult(response, "Error querying sku details"));
        for (String json : skuDetails.getStringArrayList("DETAILS_LIST")) {
            SkuDetails details = new SkuDetails(json);
            inv.mSkuMap.put(details.getSku(), details);
        }
        return inv;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        new AsyncTask<Void, Void, Inventory>() {
            // Stays the success result unless the background query replaces it; on failure the
            // listener gets that result and a null inventory.
            IabResult mResult = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");

            protected Inventory doInBackground(Void... params) {
                try {
                    return queryInventory();
                } catch (IabException e) {
                    mResult = e.mResult;
                } catch (Exception e) {
                    mResult = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
                }
                return null;
            }

            protected void onPostExecute(Inventory inv) {
                listener.onQueryInventoryFinished(mResult, inv);
            }
        }.execute();
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new AsyncTask<Void, Void, IabResult>() {
            protected IabResult doInBackground(Void... params) {
                try {
                    // The purchase token names what to consume. The service's code is passed
                    // through, so a non-zero code reaches the listener as a failure.
                    int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
                    return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                } catch (Exception e) {
                    return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming: " + e);
                }
            }

            protected void onPostExecute(IabResult result) {
                listener.onConsumeFinished(purchase, result);
            }
        }.execute();
    }

    /**
     * Carries a service result code out of queryInventory as a checked exception; its message is
     * the result's text.
     */
    static class IabException extends Exception {
        final IabResult mResult;

        IabException(IabResult result) {
            super(result.toString());
            mResult = result;
        }
    }
}
