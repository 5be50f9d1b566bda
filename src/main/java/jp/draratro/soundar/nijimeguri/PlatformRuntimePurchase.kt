/*
 * Extends the platform host with a purchase result record holding success, a message and the
 * product identifier, all mutable.
 */
package jp.draratro.soundar.nijimeguri

import androidx.annotation.Keep

import app.main.PlatformHost

interface PlatformRuntimePurchase: PlatformHost {

    @Keep
    data class PurchaseProductResponse(var success: Boolean, var message: String, var productIdentifier: String)

    companion object {
        /** クラスの単純名 */
        val TAG: String = PlatformRuntimePurchase::class.java.simpleName
    }
}
