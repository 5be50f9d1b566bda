// Stand-in for the Play Billing library's inside (Google Play's billing service is not here); the names are
// the ones PurchaseBaseActivity calls.

package c.a.a.a;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/** Hears the purchases that a buy flow ends with. */
public interface m {
    void j(BillingResult billingResult, List<? extends j> purchases);
}
