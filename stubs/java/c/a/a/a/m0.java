// Stand-in for the Play Billing library's inside (Google Play's billing service is not here); the names are
// the ones PurchaseBaseActivity calls.

package c.a.a.a;

import org.json.JSONException;

import java.util.concurrent.Callable;

/** Acknowledges a purchase at the store and answers on the main thread. */
public final class m0 implements Callable<Void> {
    private final d_2 client;
    private final a_2 params;
    private final b_2 listener;

    public m0(d_2 client, a_2 params, b_2 listener) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Void call() throws JSONException {
        int code = client.f.acknowledge(params.a);
        client.main.post(() -> listener.t(z.of(code, "")));
        return null;
    }
}
