// Stand-in for the Play Billing library's inside (Google Play's billing service is not here); the names are
// the ones PurchaseBaseActivity calls.

package c.a.a.a;

import android.content.Context;

/** Holds the receiver of purchase updates broadcast by the store. */
public final class c0 {
    public final Context a;
    public final d0 b;

    public c0(Context context, m listener) {
        a = context;
        b = new d0(this, listener);
    }

    /** Stops receiving. */
    public void a() {
        if (b.b) {
            a.unregisterReceiver(b);
            b.b = false;
        }
    }
}
