/*
 * Turns one ProductInfo into the five strings a list row shows: name, identifier, kind label,
 * stock label and price.
 */
package app.billing.ui;

import kotlin.jvm.internal.Intrinsics;

import jp.draratro.soundar.nijimeguri.purchase.ProductInfo;

/**
 * 商品1件ぶんの表示情報
 */
public final class ProductRow {
    public String itemName;
    public String identifier;
    public String kindLabel;
    public String stockLabel;
    public String priceText;

    public ProductRow(ProductInfo productInfo) {
        Intrinsics.checkNotNullParameter(productInfo, "productInfo");

        this.itemName = "";
        this.identifier = "";
        this.kindLabel = "";
        this.stockLabel = "";
        this.priceText = "";

        // Only kind "HEARTS" counts as consumable; any other kind, including null, is labelled
        // non-consumable.
        boolean isConsumable = Intrinsics.areEqual(productInfo.getItem().getKind(), "HEARTS");

        this.itemName = productInfo.getItem().getDisplayName();  // アイテム名
        this.identifier = productInfo.getIdentifier();           // プロダクトID
        this.kindLabel = isConsumable ? "消費型" : "非消費型";      // 消費型/非消費型
        // Validate is true only when ProductListBinder found a matching store product.
        this.stockLabel = productInfo.getValidate() ? "在庫あり" : "在庫確認前";  // 在庫有無
        // Price comes from the base item, so it shows even without a store match.
        this.priceText = String.valueOf(productInfo.getItem().getPrice());       // 価格
    }
}
