// Stand-in for the Play Billing library's inside (Google Play's billing service is not here); the names are
// the ones PurchaseBaseActivity calls.

package c.a.a.a;

import com.android.billingclient.api.BillingResult;

/** The results the client answers with itself. */
public final class z {
    public static final BillingResult b = of(-2, "Client does not support acknowledging purchases.");
    public static final BillingResult c_4 = of(3, "Billing service unavailable on device.");
    public static final BillingResult d = of(5, "Client is already in the process of connecting to the billing service.");
    public static final BillingResult g = of(5, "SKU type can't be empty.");
    public static final BillingResult h = of(-2, "Client does not support extra params.");
    public static final BillingResult j = of(5, "Invalid purchase token.");
    public static final BillingResult k = of(6, "An internal error occurred.");
    public static final BillingResult l = of(0, "");
    public static final BillingResult m = of(-1, "Service connection is disconnected.");
    public static final BillingResult n = of(-3, "Timeout communicating with service.");
    public static final BillingResult o = of(-2, "Client does not support subscriptions.");
    public static final BillingResult p = of(-2, "Client does not support subscriptions update.");

    static BillingResult of(int code, String message) {
        BillingResult.a_2 builder = BillingResult.a();
        builder.a = code;
        builder.b = message;
        return builder.a();
    }
}
