// Stand-in for the Play Billing library (Google Play's billing service is not here): a product as the store
// describes it, kept as the store's JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
    public final String a;
    public final JSONObject b;

    public SkuDetails(String json) throws JSONException {
        a = json;
        b = new JSONObject(json);
    }

    /** The product id. */
    public String a() {
        return b.optString("productId");
    }

    /** The product type: inapp or subs. */
    public String b() {
        return b.optString("type");
    }

    /** The package the product belongs to. */
    public String c() {
        return b.optString("packageName");
    }

    public String getSku() {
        return a();
    }

    public String getTitle() {
        return b.optString("title");
    }

    public long getPriceAmountMicros() {
        return b.optLong("price_amount_micros");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + a;
    }
}
