// Stand-in for the Play Billing library's inside (Google Play's billing service is not here); the names are
// the ones PurchaseBaseActivity calls.

package c.a.a.a;

/** Answers an acknowledge that timed out. */
public final class r0 implements Runnable {
    private final b_2 listener;

    public r0(b_2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.t(z.n);
    }
}
