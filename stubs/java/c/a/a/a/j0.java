// Stand-in for the Play Billing library's inside (Google Play's billing service is not here); the names are
// the ones PurchaseBaseActivity calls.

package c.a.a.a;

import java.util.concurrent.Callable;

/** Consumes a purchase at the store and answers on the main thread. */
public final class j0 implements Callable<Void> {
    private final d_2 client;
    private final h params;
    private final i listener;

    public j0(d_2 client, h params, i listener) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Void call() {
        int code = client.f.consume(params.a);
        client.main.post(() -> listener.a(z.of(code, ""), params.a));
        return null;
    }
}
