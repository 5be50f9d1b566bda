package jp.draratro.soundar.nijimeguri.purchase

import androidx.annotation.Keep

/**
 * itemsの商品情報
 *
 * @property id 商品ID
 * @property kind 種類
 * @property displayName 表示名
 * @property price 価格
 * @property iosName iOSの商品名
 * @property androidName Androidの商品名
 * @property effectiveFrom 有効期間開始
 * @property effectiveUntil 有効期間終了
 */
@Keep
data class ProductItem(
    val id: Int,
    val kind: String,
    var displayName: String,
    var price: Int,
    val iosName: String?,
    val androidName: String,
    val effectiveFrom: String,
    val effectiveUntil: String
)
