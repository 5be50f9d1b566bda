// Stand-in for the Play Billing library's inside (Google Play's billing service is not here); the names are
// the ones PurchaseBaseActivity calls.

package c.a.a.a;

/** Acknowledge parameters: the purchase token. */
public final class a_2 {
    public String a;

    public a_2(Object unused) {
    }
}
