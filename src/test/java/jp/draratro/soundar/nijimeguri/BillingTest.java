/*
 * Checks the billing paths the page reaches through messages: registering products, buying them,
 * and the answer text for each response code. PurchaseRegistProducts asks the store about the
 * products and answers with a PurchaseRegistProductsEvent. PurchaseProduct opens the store's buy
 * screen and answers with a PurchaseProductResponse. Tests watch these events through PageHost and
 * set the store's behaviour through BillingStore.
 */
package jp.draratro.soundar.nijimeguri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.android.billingclient.api.BillingResult;
import com.android.vending.billing.BillingStore;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Store products and purchases. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Three products, the second with an empty androidName; only the first and third come back
     * from the store.
     */
    private static final String ITEMS = "{\"type\":\"PurchaseRegistProducts\",\"productItems\":["
            + item(1, "HEARTS", "hearts_100") + "," + item(2, "TOUR", "") + "," + item(3, "TOUR", "premium_tour") + "]}";
    private static final String CANCEL = "{\"success\":false,\"message\":\"CANCEL\",\"productIdentifier\":\"\"}";
    private PageHost host;

    /**
     * Builds one product as the page sends it, priced at 100 times its id.
     */
    static String item(int id, String kind, String androidName) {
        return "{\"id\":" + id + ",\"kind\":\"" + kind + "\",\"displayName\":\"item " + id + "\",\"price\":" + (100 * id)
                + ",\"iosName\":null,\"androidName\":\"" + androidName + "\",\"effectiveFrom\":\"2020-01-01\",\"effectiveUntil\":\"2099-12-31\"}";
    }

    @Before
    public void start() {
        host = new PageHost();
    }

    @After
    public void stop() {
        host.close();
    }

    private void registerProducts(String json) {
        // Counts the events first, so the wait ends on this registration's answer and not an
        // earlier one.
        int before = host.events("PurchaseRegistProductsEvent").size();
        host.send(json);
        assertTrue(host.await(() -> host.events("PurchaseRegistProductsEvent").size() > before));
    }

    private String lastResponse() {
        java.util.List<String> responses = host.events("PurchaseProductResponse");
        return responses.isEmpty() ? null : responses.get(responses.size() - 1);
    }

    @Test
    public void registeredProductsAreAnsweredFromTheStore() {
        registerProducts(ITEMS);
        // The prices are the store's, not the page's 100 and 300.
        assertEquals("{\"success\":true,\"message\":\"\",\"storeProducts\":["
                        + "{\"platform\":\"android\",\"displayName\":\"Hearts x100\",\"identifier\":\"hearts_100\",\"price\":120000,\"validated\":true},"
                        + "{\"platform\":\"android\",\"displayName\":\"Premium tour\",\"identifier\":\"premium_tour\",\"price\":1500000,\"validated\":true}]}",
                host.events("PurchaseRegistProductsEvent").get(0));

        // A product unknown to the store still answers success, but with a failure message and an
        // empty list.
        registerProducts("{\"type\":\"PurchaseRegistProducts\",\"productItems\":[" + item(4, "HEARTS", "not_in_store") + "]}");
        assertEquals("{\"success\":true,\"message\":\"Google Play側のストアにつながりませんでした\",\"storeProducts\":[]}",
                host.events("PurchaseRegistProductsEvent").get(1));
    }

    @Test
    public void aFailedSetupShowsTheCodesName() {
        // Removing the service that answers the billing bind intent makes setup fail: a dialog
        // names the code, and no products event is sent.
        shadowOf(host.app.getPackageManager()).removeResolveInfosForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), "com.android.vending");
        host.send(ITEMS);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("afterBillingSetup", shadowOf(dialog).getTitle());
        assertEquals("BILLING_UNAVAILABLE", ((ShadowAlertDialog) shadowOf(dialog)).getMessage());
        assertTrue(host.events("PurchaseRegistProductsEvent").isEmpty());
    }

    @Test
    public void buyingAListedProductAnswersUnpaidAndAnUnknownOneIsNotFound() {
        // Before any registration, even a listed product is answered as not found.
        host.send("{\"type\":\"PurchaseProduct\",\"productItem\":" + item(1, "HEARTS", "hearts_100") + "}");
        assertEquals("{\"success\":false,\"message\":\"Playストアに商品がみつかりませんでした\",\"productIdentifier\":\"\"}", lastResponse());

        registerProducts(ITEMS);
        host.send("{\"type\":\"PurchaseProduct\",\"productItem\":" + item(1, "HEARTS", "hearts_100") + "}");
        // One buy screen is launched, and without setAcceptsPayment the purchase ends in CANCEL.
        assertEquals(1, host.billingScreens.size());
        assertTrue(host.await(() -> CANCEL.equals(lastResponse())));

        // A product that was never registered is not found, even after others were.
        host.send("{\"type\":\"PurchaseProduct\",\"productItem\":" + item(9, "HEARTS", "hearts_500") + "}");
        assertEquals("{\"success\":false,\"message\":\"Playストアに商品がみつかりませんでした\",\"productIdentifier\":\"\"}", lastResponse());
    }

    @Test
    public void aPaidPurchaseIsAcknowledgedConsumedAndReportedAsSuccess() {
        BillingStore.get(host.app).setAcceptsPayment(true);
        registerProducts(ITEMS);
        host.send("{\"type\":\"PurchaseProduct\",\"productItem\":" + item(3, "TOUR", "premium_tour") + "}");
        assertTrue(host.await(() -> lastResponse() != null));
        assertEquals("{\"success\":true,\"message\":\"success\",\"productIdentifier\":\"premium_tour\"}", lastResponse());
        // The paid purchase leaves no purchases in the store, since it is consumed after
        // acknowledgement.
        assertEquals(Collections.emptyList(), BillingStore.get(host.app).purchases());
    }

    @Test
    public void purchaseAnswersCarryTheMessageOfTheirCode() {
        // Indexed by code + 2, so code -2 reads index 0 and code 8 reads index 10. Index 9 belongs
        // to code 7, which is checked separately.
        String[] expected = {"FEATURE_NOT_SUPPORTED", "サービスが中断されました", "OK", "CANCEL", "サービスをご利用いただけません",
                "購入サービスをご利用いただけません", "商品がありません", "開発者エラー", "購入手続きが承認されませんでした", "", "購入していません"};
        // Even with currentSku set, failed answers carry an empty productIdentifier.
        host.activity.currentSku = "hearts_100";
        for (int code = -2; code <= 8; code++) {
            if (code == 0) continue; // OK comes with the purchases: the paid purchase test
            // The result is built through BillingResult.a() with its field a set to the code, then
            // passed with null to the activity's j.
            BillingResult.a_2 result = BillingResult.a();
            result.a = code;
            int before = host.events("PurchaseProductResponse").size();
            host.activity.j(result.a(), null);
            if (code == 7) {
                // Already owned is only logged.
                assertEquals(before, host.events("PurchaseProductResponse").size());
            } else {
                assertEquals("{\"success\":false,\"message\":\"" + expected[code + 2] + "\",\"productIdentifier\":\"\"}", lastResponse());
            }
        }
        // getPurchaseMessage gives the texts for 0 and 7 that the loop does not send, and an empty
        // string for 9 and -3.
        assertEquals("OK", host.runtime().getPurchaseMessage(0));
        assertEquals("すでに購入済です", host.runtime().getPurchaseMessage(7));
        assertEquals("", host.runtime().getPurchaseMessage(9));
        assertEquals("", host.runtime().getPurchaseMessage(-3));
    }
}
