// Stand-in for the Play Billing library's inside (Google Play's billing service is not here); the names are
// the ones PurchaseBaseActivity calls.

package c.a.a.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.vending.billing.BillingStore;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The billing client: connects to the store, runs its calls on a worker thread, answers on the main thread. */
public final class d_2 extends BillingClient {
    /** 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int a;
    /** Library version. */
    public final String b = "3.0.3";
    public final c0 d;
    public final Context e;
    /** The connected store. */
    public BillingStore f;
    public a_2 g;
    /** Features the store supports: subscriptions, their update, extra buy params, acknowledge. */
    public boolean h, i, j, l;
    /** Pending purchases enabled. */
    public final boolean p;
    public ExecutorService q;
    /** Account name. */
    public String r;
    /** Receives the buy flow's answer. */
    public final ResultReceiver s;
    final Handler main = new Handler(Looper.getMainLooper());

    public d_2(boolean enablePendingPurchases, Context context, m listener) {
        p = enablePendingPurchases;
        e = context.getApplicationContext();
        d = new c0(e, listener);
        s = new ResultReceiver(main) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                deliver(listener, resultData);
            }
        };
    }

    /** Hands a buy flow's answer (response code, message, purchases) to the purchases listener. */
    static void deliver(m listener, Bundle bundle) {
        BillingResult.a_2 builder = BillingResult.a();
        builder.a = c.b.a.b.e.d.b_2.a(bundle, "BillingClient");
        builder.b = c.b.a.b.e.d.b_2.g(bundle, "BillingClient");
        List<j> purchases = null;
        ArrayList<String> data = bundle == null ? null : bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        if (data != null) {
            purchases = new ArrayList<>();
            for (String json : data) {
                try {
                    purchases.add(new j(json, ""));
                } catch (JSONException ex) {
                    c.b.a.b.e.d.b_2.h("BillingClient", "Got an exception trying to decode the purchase: " + ex);
                    purchases = null;
                    break;
                }
            }
        }
        listener.j(builder.a(), purchases);
    }

    /** Whether the client is connected. */
    public boolean b() {
        return a == 2 && f != null && g != null;
    }

    /** Reports a buy flow that could not start to the purchases listener. */
    public void c(BillingResult billingResult) {
        main.post(() -> d.b.a.j(billingResult, null));
    }

    /** Runs a call on the worker thread; onTimeout runs on the main thread if it takes too long. */
    public Future<?> d(Callable<?> call, long timeoutMillis, Runnable onTimeout) {
        if (q == null) q = Executors.newFixedThreadPool(2);
        try {
            Future<?> future = q.submit(call);
            main.postDelayed(() -> {
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                    c.b.a.b.e.d.b_2.h("BillingClient", "Async task is taking too long, cancel it!");
                    if (onTimeout != null) onTimeout.run();
                }
            }, (long) (timeoutMillis * 0.95));
            return future;
        } catch (Exception ex) {
            c.b.a.b.e.d.b_2.h("BillingClient", "Async task throws exception " + ex);
            return null;
        }
    }

    /** The result of a call that could not run. */
    public BillingResult f() {
        return a == 0 || a == 3 ? z.m : z.k;
    }

    @Override
    public c.a.a.a.j.a_2 a(String skuType) {
        if (!b()) return new c.a.a.a.j.a_2(null, z.m);
        List<j> purchases = new ArrayList<>();
        for (String json : f.purchases()) {
            try {
                purchases.add(new j(json, ""));
            } catch (JSONException ex) {
                return new c.a.a.a.j.a_2(null, z.k);
            }
        }
        return new c.a.a.a.j.a_2(purchases, z.l);
    }

    /** The connection to the store's billing service. */
    public final class a_2 implements ServiceConnection {
        public final Object a = new Object();
        /** Set when the client ends: no answer is handed on after that. */
        public boolean b;
        public e_2 c_4;

        public a_2(e_2 listener, Object unused) {
            c_4 = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            f = BillingStore.get(e);
            h = i = j = l = true;
            d_2.this.a = 2;
            main.post(() -> {
                synchronized (a) {
                    if (!b && c_4 != null) c_4.b(z.l);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            f = null;
            d_2.this.a = 0;
            main.post(() -> {
                synchronized (a) {
                    if (c_4 != null) c_4.a();
                }
            });
        }
    }
}
