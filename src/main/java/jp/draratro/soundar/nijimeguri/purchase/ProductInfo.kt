package jp.draratro.soundar.nijimeguri.purchase

import androidx.annotation.Keep

/**
 * 商品情報
 *
 * @property identifier 商品ID
 * @property item 商品情報
 * @property store ストアの商品情報
 * @property validate 有効 or 無効のフラグ
 */
@Keep
data class ProductInfo (
    val identifier: String,
    val item: ProductItem,
    val store: StoreProduct?,
    val validate: Boolean
)
