// Stand-in for the Play Billing library's inside (Google Play's billing service is not here); the names are
// the ones PurchaseBaseActivity calls.

package c.a.a.a;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

/** Asks the store for the buy intent of a SKU. */
public final class t implements Callable<Bundle> {
    private final d_2 client;
    private final SkuDetails sku;

    public t(d_2 client, SkuDetails sku, String skuType) {
        this.client = client;
        this.sku = sku;
    }

    @Override
    public Bundle call() {
        return client.f.buyIntent(sku.a());
    }
}
