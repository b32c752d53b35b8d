package com.briderex.orderupftw.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details, read from the JSON that the billing service answers. */
public class SkuDetails {
    String mSku;
    String mJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        mSku = new JSONObject(jsonSkuDetails).optString("productId");
    }

    public String getSku() { return mSku; }

    @Override
    public String toString() { return "SkuDetails:" + mJson; }
}
