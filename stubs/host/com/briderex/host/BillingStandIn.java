// Stand-in for Google Play's billing service and its store screen. It answers unpaid: a purchase
// comes back cancelled and nothing is owned. Only a test's own call to setPaid makes purchases
// come back bought, owned until consumed.
package com.briderex.host;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingStandIn extends IInAppBillingService.Stub {
    private static boolean sPaid = false;
    private static boolean sFailConsume = false;

    private final Context mContext;
    private String mPendingSku, mPendingPayload;
    private int mNextOrder = 1;
    /** Owned purchases' data, by product. */
    final Map<String, String> mOwned = new LinkedHashMap<String, String>();

    BillingStandIn(Context context) {
        mContext = context;
        sPaid = false;
        sFailConsume = false;
    }

    /** Tests only: whether the store screen answers bought. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /** Tests only: whether consumes fail. */
    public static void setFailConsume(boolean fail) {
        sFailConsume = fail;
    }

    /**
     * Answers 0 for any API version and type, where Google Play's service answers 3 for ones it
     * does not support.
     */
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    /**
     * Always answers 0 and ignores type and API version, where Google Play's service answers 7 for
     * a product already owned.
     */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        mPendingSku = sku;
        mPendingPayload = developerPayload;
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0,
                new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /** The store screen's answer to the pending purchase: its result code, then its data. */
    Object[] storeAnswer() throws JSONException {
        Intent data = new Intent();
        if (!sPaid || mPendingSku == null) {
            data.putExtra("RESPONSE_CODE", 1);
            return new Object[] { Activity.RESULT_CANCELED, data };
        }
        int order = mNextOrder++;
        String json = new JSONObject()
                .put("orderId", "standin." + order)
                .put("packageName", mContext.getPackageName())
                .put("productId", mPendingSku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("developerPayload", mPendingPayload)
                .put("purchaseToken", "token." + order)
                .toString();
        mOwned.put(mPendingSku, json);
        mPendingSku = null;
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", json);
        data.putExtra("INAPP_DATA_SIGNATURE", "");
        return new Object[] { Activity.RESULT_OK, data };
    }

    /**
     * Ignores type and continuation token and gives empty signatures, where Google Play signs each
     * purchase's data.
     */
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        ArrayList<String> signatures = new ArrayList<String>();
        for (int i = 0; i < mOwned.size(); i++) signatures.add("");
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(mOwned.keySet()));
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(mOwned.values()));
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        try {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                // Every product gets the same fixed price and no title or description.
                details.add(new JSONObject().put("productId", sku).put("type", type).put("price", "$0.99").toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        if (sFailConsume) return 6;
        for (Map.Entry<String, String> owned : mOwned.entrySet()) {
            if (owned.getValue().contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
                mOwned.remove(owned.getKey());
                return 0;
            }
        }
        return 8;
    }
}
