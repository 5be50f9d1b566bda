// Stand-in for the Play Billing library's inside (Google Play's billing service is not here); the names are
// the ones PurchaseBaseActivity calls.

package c.a.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

/** Buy flow parameters. */
public final class f_2 {
    public String a;
    /** Account id. */
    public String b;
    /** SKU to replace. */
    public String c;
    /** Purchase token of the SKU to replace. */
    public String d;
    /** Profile id. */
    public String e;
    /** Proration mode. */
    public int f;
    public ArrayList<SkuDetails> g;
    /** VR flow. */
    public boolean h;

    public f_2(Object unused) {
    }
}
