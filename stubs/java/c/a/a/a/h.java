// Stand-in for the Play Billing library's inside (Google Play's billing service is not here); the names are
// the ones PurchaseBaseActivity calls.

package c.a.a.a;

/** Consume parameters: the purchase token. */
public final class h {
    public String a;

    public h(Object unused) {
    }
}
