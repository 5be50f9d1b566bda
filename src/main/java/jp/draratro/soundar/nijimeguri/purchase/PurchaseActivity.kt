/*
 * Lists the products passed in the intent and fills in what the Play store says of them. onCreate
 * parses the JSON into currentProducts and binds an empty store answer so the list shows at once,
 * then connects billing. Once setup reports OK, onBillingSetupFinished asks the store for the
 * products' androidNames, and onSkuDetailsResponse binds its answer. Tapping a row opens a dialog
 * whose buy button hands the row to PurchaseClickListener.
 */
package jp.draratro.soundar.nijimeguri.purchase

import android.app.AlertDialog
import android.os.Bundle
import android.widget.ListView
import app.billing.ui.DismissClickListener
import app.billing.ui.ProductListBinder
import app.billing.ui.ProductRow
import app.billing.ui.PurchaseBaseActivity
import app.billing.ui.PurchaseClickListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.google.gson.Gson
import jp.draratro.soundar.nijimeguri.R

/**
 * 商品一覧: the products given in the intent (PurchaseProducts as JSON under EXTRA_PRODUCTS), each
 * with what the store says of it. A row's dialog buys it or closes.
 */
class PurchaseActivity : PurchaseBaseActivity() {
    companion object {
        const val EXTRA_PRODUCTS = "purchaseProducts"
    }

    /**
     * Read by onBillingSetupFinished once billing is connected, so onCreate sets it before
     * connectBilling runs.
     */
    @JvmField
    var currentProducts: List<ProductItem> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)

        val json = intent.getStringExtra(EXTRA_PRODUCTS) ?: "{}"
        currentProducts = Gson().fromJson(json, PurchaseProducts::class.java).purchaseProducts

        findViewById<ListView>(R.id.listView)?.setOnItemClickListener { parent, _, position, _ ->
            val row = parent.getItemAtPosition(position) as ProductRow
            AlertDialog.Builder(this)
                .setTitle(row.itemName)
                .setMessage("${row.identifier}\n${row.priceText}")
                .setPositiveButton("購入する", PurchaseClickListener(this, row))
                .setNegativeButton("閉じる", DismissClickListener.instance)
                .show()
        }

        // Until the store answers, every product is listed as not yet checked.
        ProductListBinder(this).invoke(emptyList())
        connectBilling()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Products with an empty androidName are left out of the query.
            querySkuDetails(currentProducts.map { it.androidName }.filter { it != "" })
        }
    }

    override fun onSkuDetailsResponse(responseCode: Int, skuDetails: List<SkuDetails>) {
        ProductListBinder(this).invoke(skuDetails.map {
            // Prices come in micros and are bound in thousandths of a unit, so 1,500,000,000
            // micros becomes 1500000. Every product the store answers is marked validated.
            StoreProduct(displayName = it.title, identifier = it.sku, price = (it.priceAmountMicros / 1000).toInt(), validated = true)
        })
    }
}
