/*
 * Drives PurchaseActivity under Robolectric on the device that PageHost.device prepares, handing
 * it two products as JSON. The test polls the main looper until the first row shows the store's
 * stock answer, then checks both rows as joined text. It cancels one row's dialog, then confirms
 * the other, and runs the billing screen the activity starts until the activity logs the user's
 * cancel.
 */
package jp.draratro.soundar.nijimeguri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.ProxyBillingActivity;

import jp.draratro.soundar.nijimeguri.purchase.PurchaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The purchase screen. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    /**
     * Builds a fresh row view from the adapter and reads its five labels in this order: name,
     * identifier, consumer type, stock, price. Index 3 is the stock text polled below.
     */
    private static String[] row(ListView list, int position) {
        View view = list.getAdapter().getView(position, null, list);
        int[] ids = {R.id.product_display_name, R.id.product_identifier_label, R.id.product_consumer_type, R.id.product_validate, R.id.product_price};
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) texts[i] = ((TextView) view.findViewById(ids[i])).getText().toString();
        return texts;
    }

    @Test
    public void listsTheProductsWithTheStoresAnswerAndARowsDialogBuysOrCloses() throws Exception {
        // Grants permissions and registers the store's billing service on the shared application
        // before the activity is created.
        PageHost.device(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class).putExtra(PurchaseActivity.EXTRA_PRODUCTS,
                "{\"purchaseProducts\":[" + BillingTest.item(1, "HEARTS", "hearts_100") + "," + BillingTest.item(2, "TOUR", "gift_box") + "]}");
        ActivityController<PurchaseActivity> controller = Robolectric.buildActivity(PurchaseActivity.class, intent).setup();
        PurchaseActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.listView);
        // The sleep lets other threads progress in real time, and idling runs what they post to
        // the main looper. After 10 s the loop gives up, and the asserts report the rows as they
        // stand.
        long end = System.currentTimeMillis() + 10000;
        while (!row(list, 0)[3].equals("在庫あり") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("item 1,hearts_100,消費型,在庫あり,100", String.join(",", row(list, 0)));
        // Only the first row's stock text changes; the second keeps the text shown before any
        // check.
        assertEquals("item 2,gift_box,非消費型,在庫確認前,200", String.join(",", row(list, 1)));

        // Lays out the list's child views so performItemClick has a view to click.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());

        shadowOf(list).performItemClick(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The chosen row's identifier is kept before the purchase flow starts.
        assertEquals("hearts_100", activity.currentSku);
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProxyBillingActivity.class.getName(), buy.getComponent().getClassName());
        // Robolectric only records the started intent, so the billing screen is built from it by
        // hand.
        Robolectric.buildActivity(ProxyBillingActivity.class, buy).setup();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowLog.getLogsForTag("PurchaseBaseActivity").stream().anyMatch(l -> l.msg.equals("onUserCanceled")));
        controller.pause().stop().destroy();
    }
}
