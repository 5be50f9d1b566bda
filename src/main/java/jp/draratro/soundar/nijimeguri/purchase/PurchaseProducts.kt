package jp.draratro.soundar.nijimeguri.purchase

import androidx.annotation.Keep

/**
 * 商品の種類
 *
 * @property purchaseProducts 商品の種類リスト
 */
@Keep
data class PurchaseProducts (val purchaseProducts: List<ProductItem> = emptyList())
