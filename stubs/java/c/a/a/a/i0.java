// Stand-in for the Play Billing library's inside (Google Play's billing service is not here); the names are
// the ones PurchaseBaseActivity calls.

package c.a.a.a;

/** Answers a consume that timed out. */
public final class i0 implements Runnable {
    private final i listener;
    private final h params;

    public i0(i listener, h params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    public void run() {
        listener.a(z.n, params.a);
    }
}
