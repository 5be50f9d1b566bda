// Stand-in for the Play Billing library's inside (Google Play's billing service is not here); the names are
// the ones PurchaseBaseActivity calls.

package c.a.a.a;

/** Answers a SKU details query that timed out. */
public final class g0 implements Runnable {
    private final o listener;

    public g0(o listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(z.n, null);
    }
}
