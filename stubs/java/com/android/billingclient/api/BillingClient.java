// Stand-in for the Play Billing library (Google Play's billing service is not here): the client's type and
// its response codes.
package com.android.billingclient.api;

import c.a.a.a.j;

public abstract class BillingClient {
    /** Lists the purchases of the given type that the store holds for this user. */
    public abstract j.a_2 a(String skuType);

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }
}
