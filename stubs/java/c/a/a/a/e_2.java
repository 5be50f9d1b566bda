// Stand-in for the Play Billing library's inside (Google Play's billing service is not here); the names are
// the ones PurchaseBaseActivity calls.

package c.a.a.a;

import com.android.billingclient.api.BillingResult;

/** Hears the connection to the billing service: a() on a lost connection, b() when set up. */
public interface e_2 {
    void a();

    void b(BillingResult billingResult);
}
