// Stand-in for the Play Billing library's inside (Google Play's billing service is not here); the names are
// the ones PurchaseBaseActivity calls.

package c.a.a.a;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/** Hears the answer to a SKU details query. */
public interface o {
    void a(BillingResult billingResult, List<SkuDetails> details);
}
