// Stand-in for the Play Billing library (Google Play's billing service is not here): a response code and its message.
package com.android.billingclient.api;

public final class BillingResult {
    public int a;
    public String b;

    public static a_2 a() {
        return new a_2();
    }

    public int getResponseCode() {
        return a;
    }

    /** Builder. */
    public static final class a_2 {
        public int a;
        public String b = "";

        public BillingResult a() {
            BillingResult result = new BillingResult();
            result.a = a;
            result.b = b;
            return result;
        }
    }
}
