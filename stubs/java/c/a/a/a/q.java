// Stand-in for the Play Billing library's inside (Google Play's billing service is not here); the names are
// the ones PurchaseBaseActivity calls.

package c.a.a.a;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

/** Asks the store for the buy intent of a SKU that replaces another. */
public final class q implements Callable<Bundle> {
    private final d_2 client;
    private final SkuDetails sku;

    public q(d_2 client, f_2 params, SkuDetails sku) {
        this.client = client;
        this.sku = sku;
    }

    @Override
    public Bundle call() {
        return client.f.buyIntent(sku.a());
    }
}
