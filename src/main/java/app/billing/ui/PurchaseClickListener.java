/*
 * Dialog button handler tied to one product row; pressing the button asks the activity to buy that
 * row's identifier, which ProductListBinder sets to the item's Android name.
 */
package app.billing.ui;

import android.content.DialogInterface;

import jp.draratro.soundar.nijimeguri.purchase.PurchaseActivity;

/**
 * ダイアログのボタン押下時に、選択された商品の識別子をアクティビティへ渡す
 */
public final class PurchaseClickListener implements DialogInterface.OnClickListener {
    public final PurchaseActivity activity;
    public final ProductRow row;

    public PurchaseClickListener(PurchaseActivity activity, ProductRow row) {
        this.activity = activity;
        this.row = row;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The button index is ignored.
        this.activity.purchaseProduct(this.row.identifier);
    }
}
