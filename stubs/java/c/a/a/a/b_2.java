// Stand-in for the Play Billing library's inside (Google Play's billing service is not here); the names are
// the ones PurchaseBaseActivity calls.

package c.a.a.a;

import com.android.billingclient.api.BillingResult;

/** Hears the answer to an acknowledge. */
public interface b_2 {
    void t(BillingResult billingResult);
}
