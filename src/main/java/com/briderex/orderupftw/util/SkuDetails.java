package com.briderex.orderupftw.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details, read from the JSON that the billing service answers. */
public class SkuDetails {
    String mSku;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mSku = new JSONObject(jsonSkuDetails).optString("productId");
    }

    public String getSku() { return mSku; }
}
