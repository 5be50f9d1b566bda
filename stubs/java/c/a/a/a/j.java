// Stand-in for the Play Billing library's inside (Google Play's billing service is not here); the names are
// the ones PurchaseBaseActivity calls.

package c.a.a.a;

import com.android.billingclient.api.BillingResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** A purchase, kept as the store's JSON. */
public final class j {
    public final String a;
    public final String b;
    public final JSONObject c;

    public j(String json, String signature) throws JSONException {
        a = json;
        b = signature;
        c = new JSONObject(json);
    }

    /** The purchase token. */
    public String a() {
        return c.optString("token", c.optString("purchaseToken"));
    }

    /** The product id. */
    public String b() {
        return c.optString("productId");
    }

    /** Purchases with the result of the query. */
    public static final class a_2 {
        public final List<j> a;
        public final BillingResult b;

        public a_2(List<j> purchases, BillingResult billingResult) {
            a = purchases;
            b = billingResult;
        }
    }
}
