// Stand-in for the Play Billing library's inside (Google Play's billing service is not here); the names are
// the ones PurchaseBaseActivity calls.

package c.a.a.a;

import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Queries the store for the details of SKUs and answers on the main thread. */
public final class e0 implements Callable<Void> {
    private final d_2 client;
    private final String type;
    private final List<String> skus;
    private final o listener;

    public e0(d_2 client, String type, List<String> skus, Object unused, o listener) {
        this.client = client;
        this.type = type;
        this.skus = skus;
        this.listener = listener;
    }

    @Override
    public Void call() {
        try {
            List<SkuDetails> details = new ArrayList<>();
            for (String json : client.f.skuDetails(type, skus)) details.add(new SkuDetails(json));
            client.main.post(() -> listener.a(z.l, details));
        } catch (JSONException ex) {
            client.main.post(() -> listener.a(z.k, null));
        }
        return null;
    }
}
