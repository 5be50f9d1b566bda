// Stand-in for the Play Billing library (Google Play's billing service is not here): the screen that runs
// the store's buy flow and hands its answer to the result receiver of the client that started it. The
// stand-in store answers unpaid (user cancelled) unless a test's own call made it take payment.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.android.vending.billing.BillingStore;

public class ProxyBillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle result = BillingStore.get(this).finishBuyFlow();
        ResultReceiver receiver = getIntent().getParcelableExtra("result_receiver");
        if (receiver != null) {
            receiver.send(result.getInt("RESPONSE_CODE"), result);
        }
        finish();
    }
}
