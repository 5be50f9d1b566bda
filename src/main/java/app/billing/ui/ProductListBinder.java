/*
 * Callback that receives the products fetched from the store and fills the activity's list view.
 * Each item in the activity's current list is paired with the first store product whose identifier
 * equals the item's Android name, wrapped in a ProductRow, and passed to a new adapter. Rows keep
 * the activity's order, and store products that match no item are dropped.
 */
package app.billing.ui;

import android.widget.ListView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.draratro.soundar.nijimeguri.R;
import jp.draratro.soundar.nijimeguri.purchase.ProductInfo;
import jp.draratro.soundar.nijimeguri.purchase.ProductItem;
import jp.draratro.soundar.nijimeguri.purchase.PurchaseActivity;
import jp.draratro.soundar.nijimeguri.purchase.StoreProduct;

/**
 * 商品一覧: 商品取得完了時のコールバック
 */
public final class ProductListBinder extends Lambda<Unit> implements Function1<List<? extends StoreProduct>, Unit> {
    public final PurchaseActivity activity;

    public ProductListBinder(PurchaseActivity activity) {
        // Arity 1 for the Kotlin lambda base, matching the single list argument.
        super(1);
        this.activity = activity;
    }

    @Override
    public Unit invoke(List<? extends StoreProduct> storeProducts) {
        Intrinsics.checkNotNullParameter(storeProducts, "storeProducts");
        // The activity's list, not the store result, decides which rows appear and in what order.
        Iterable<ProductItem> baseProducts = this.activity.currentProducts;
        // ベース商品リストの件数から初期容量を決める
        ArrayList<ProductRow> rows = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(baseProducts, 10));

        // Activity側で作成済みのベース商品リストに対して…
        for (ProductItem productItem : baseProducts) {
            StoreProduct storeProduct;
            // 識別子が一致するストア商品を探して、ProductInfoを生成する
            Iterator<? extends StoreProduct> it = storeProducts.iterator();
            // Linear search over the store products; if none matches, storeProduct ends as null,
            // and with duplicate identifiers the first one wins.
            while (true) {
                if (!it.hasNext()) {
                    storeProduct = null;
                    break;
                }
                storeProduct = it.next();
                if (Intrinsics.areEqual(storeProduct.getIdentifier(), productItem.getAndroidName())) {
                    break;
                }
            }
            ProductInfo productInfo;
            // A matched item gets validate true, shown as in stock; an unmatched item keeps a null
            // store product and validate false.
            if (storeProduct != null) {
                Intrinsics.checkNotNullParameter(productItem, "item");
                Intrinsics.checkNotNullParameter(storeProduct, "store");
                productInfo = new ProductInfo(productItem.getAndroidName(), productItem, storeProduct, true);
            } else {
                Intrinsics.checkNotNullParameter(productItem, "item");
                productInfo = new ProductInfo(productItem.getAndroidName(), productItem, null, false);
            }

            // 商品情報をListViewに表示するための構造体に変換する
            rows.add(new ProductRow(productInfo));
        }

        ListView listView = this.activity.findViewById(R.id.listView);
        Intrinsics.checkNotNullExpressionValue(listView, "listView");
        // A fresh adapter replaces the old one, redrawing the whole list each time this runs.
        listView.setAdapter(new ListViewAdapter(this.activity, rows));
        return Unit.INSTANCE;
    }
}
