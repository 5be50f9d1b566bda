// Stand-in for Google Play's billing service (not here): a store on this device that answers from the
// catalogue in billing_catalogue.json (SKU, title, price), keeps this user's purchases, and takes no payment
// unless a test's own call to setAcceptsPayment(true) says so.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BillingStore {
    public static final int OK = 0, USER_CANCELED = 1, ITEM_UNAVAILABLE = 4, DEVELOPER_ERROR = 5,
            ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    private static BillingStore instance;

    private final Context context;
    private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    /** Purchases by token. */
    private final Map<String, JSONObject> purchases = new LinkedHashMap<>();
    private boolean acceptsPayment;
    private String buyingSku;

    private BillingStore(Context context) {
        this.context = context;
        try (InputStream in = BillingStore.class.getResourceAsStream("/billing_catalogue.json")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            JSONArray items = new JSONArray(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                catalogue.put(item.getString("productId"), item);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("billing_catalogue.json cannot be read", e);
        }
    }

    /** The store of this device (one for each running application). */
    public static synchronized BillingStore get(Context context) {
        Context app = context.getApplicationContext();
        // A different application context gets a new store, and purchases are held only in this
        // object's memory, so they are gone with it, unlike Google Play, which keeps a user's
        // purchases with the account.
        if (instance == null || instance.context != app) instance = new BillingStore(app);
        return instance;
    }

    /** For tests only: whether the buy flow takes payment. */
    public synchronized void setAcceptsPayment(boolean acceptsPayment) {
        this.acceptsPayment = acceptsPayment;
    }

    /** The details of each listed SKU of that type that the catalogue holds. */
    public synchronized List<String> skuDetails(String type, List<String> skus) throws JSONException {
        List<String> details = new ArrayList<>();
        for (String sku : skus) {
            JSONObject item = catalogue.get(sku);
            if (item == null || !item.optString("type", "inapp").equals(type)) continue;
            JSONObject json = new JSONObject(item.toString());
            json.put("type", type);
            json.put("packageName", context.getPackageName());
            // The details token is a fixed value built from the SKU, whereas Google Play issues
            // its own opaque token.
            json.put("skuDetailsToken", "token-" + sku);
            details.add(json.toString());
        }
        return details;
    }

    /** Starts buying a SKU: the answer holds the intent of the store's buy screen. */
    public synchronized Bundle buyIntent(String sku) {
        Bundle bundle = new Bundle();
        if (!catalogue.containsKey(sku)) {
            bundle.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
            bundle.putString("DEBUG_MESSAGE", "Item is not available for purchase: " + sku);
            return bundle;
        }
        if (ownedToken(sku) != null) {
            bundle.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
            bundle.putString("DEBUG_MESSAGE", "Item is already owned: " + sku);
            return bundle;
        }
        buyingSku = sku;
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
        bundle.putInt("RESPONSE_CODE", OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /** Ends the buy flow: paid, the purchase is recorded; unpaid, the user cancelled. */
    public synchronized Bundle finishBuyFlow() {
        Bundle bundle = new Bundle();
        String sku = buyingSku;
        buyingSku = null;
        if (sku == null || !acceptsPayment) {
            bundle.putInt("RESPONSE_CODE", USER_CANCELED);
            return bundle;
        }
        try {
            JSONObject purchase = new JSONObject();
            String token = UUID.randomUUID().toString();
            purchase.put("orderId", "GPA." + token.substring(0, 8));
            purchase.put("packageName", context.getPackageName());
            purchase.put("productId", sku);
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("purchaseToken", token);
            purchase.put("acknowledged", false);
            purchases.put(token, purchase);
            bundle.putInt("RESPONSE_CODE", OK);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(List.of(purchase.toString())));
            // Each purchase gets an empty signature here, while Google Play returns a signature of
            // the purchase data.
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(List.of("")));
        } catch (JSONException e) {
            bundle.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
        }
        return bundle;
    }

    /** The purchases this user holds. */
    public synchronized List<String> purchases() {
        List<String> list = new ArrayList<>();
        for (JSONObject purchase : purchases.values()) list.add(purchase.toString());
        return list;
    }

    public synchronized int acknowledge(String token) throws JSONException {
        JSONObject purchase = purchases.get(token);
        if (purchase == null) return ITEM_NOT_OWNED;
        purchase.put("acknowledged", true);
        return OK;
    }

    public synchronized int consume(String token) {
        return purchases.remove(token) == null ? ITEM_NOT_OWNED : OK;
    }

    private String ownedToken(String sku) {
        for (Map.Entry<String, JSONObject> entry : purchases.entrySet()) {
            if (entry.getValue().optString("productId").equals(sku)) return entry.getKey();
        }
        return null;
    }
}
