// Stand-in for the Play Billing library's inside (Google Play's billing service is not here); the names are
// the ones PurchaseBaseActivity calls.

package c.a.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives purchase updates broadcast by the store and hands them to the purchases listener. */
public final class d0 extends BroadcastReceiver {
    public final m a;
    public boolean b;
    public final c0 c_4;

    d0(c0 owner, m listener) {
        c_4 = owner;
        a = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        d_2.deliver(a, intent.getExtras());
    }
}
