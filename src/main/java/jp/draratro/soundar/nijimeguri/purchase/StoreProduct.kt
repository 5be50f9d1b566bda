package jp.draratro.soundar.nijimeguri.purchase

import androidx.annotation.Keep

/**
 * storesの商品情報
 * 
 * @property platform プラットホーム
 * @property displayName 表示名
 * @property identifier 商品コード
 * @property price 価格
 * @property validated 有効 or 無効のフラグ
 */
@Keep
data class StoreProduct(
    val platform: String = "android",
    val displayName: String,
    val identifier: String,
    val price: Int,
    val validated: Boolean
)
