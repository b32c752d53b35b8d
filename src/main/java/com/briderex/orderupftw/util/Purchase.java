/*
 * Parses one purchase's JSON once, in the constructor. It keeps the raw JSON for toString and
 * stores the signature alongside the product id, purchase time, developer payload and purchase
 * token.
 */
package com.briderex.orderupftw.util;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase, read from the purchase data JSON that the billing service answers. */
public class Purchase {
    String mOriginalJson;
    String mSignature;
    String mSku;
    long mPurchaseTime;
    String mDeveloperPayload;
    String mToken;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString and optLong give an empty string or 0 for a missing field, so only text that
        // is not JSON makes the constructor throw.
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() { return mSku; }
    public long getPurchaseTime() { return mPurchaseTime; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getToken() { return mToken; }

    @Override
    public String toString() { return "PurchaseInfo:" + mOriginalJson; }
}
