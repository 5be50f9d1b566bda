/*
 * Defines what a platform host must offer for location: GPS and BLE readings are carried as data
 * records, and the host stores a nullable BLE scan callback and scanner.
 */
package jp.draratro.soundar.nijimeguri

import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback

import androidx.annotation.Keep

import app.main.PlatformHost

interface PlatformRuntimeLocation: PlatformHost {
    @Keep
    data class GpsEvent(
        val lat: Double,
        val lng: Double,
        val timestamp: String
    )

    @Keep
    data class BleEvent(
        val uuid: String,
        val proximity: String,
        val major: Int,
        val minor: Int,
        val rssi: Int,
        val timestamp: String
    )

    fun getScanCallback(): ScanCallback?
    fun setScanCallback(value: ScanCallback?)

    fun setScanner(scanner: BluetoothLeScanner?)

    companion object {
        /** クラスの単純名 */
        val TAG: String = PlatformRuntimeLocation::class.java.simpleName

    }

}
