/*
 * Starts a Bluetooth LE scan when it is invoked with an empty rejects list and the adapter is
 * enabled. It stores the scanner and the scan callback on the PlatformRuntimeLocation so that both
 * can be reached later. The permits list is never read.
 */
package app.main

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanSettings
import android.content.Context
import jp.draratro.soundar.nijimeguri.PlatformRuntimeLocation

class BleScanStarter(
    @JvmField val location: PlatformRuntimeLocation,
    @JvmField val uuids: List<String>,
) : (List<String>, List<String>) -> Unit {

    override fun invoke(permits: List<String>, rejects: List<String>) {
        if (rejects.isEmpty()) {
            val manager = location.getContext().getSystemService(
                Context.BLUETOOTH_SERVICE
            ) as BluetoothManager
            val adapter = manager.adapter
            if (adapter.isEnabled) {
                val scanner = adapter.bluetoothLeScanner
                location.setScanner(scanner)
                // A callback already stored on location is reused, so repeated invocations do not
                // replace it.
                if (location.getScanCallback() !is ScanCallback) {
                    location.setScanCallback(BeaconScanCallback(this))
                }
                // Null filters report every advertisement seen, and low-latency mode scans most
                // often.
                scanner.startScan(
                    null,
                    ScanSettings.Builder().apply {
                        setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    }.build(),
                    location.getScanCallback()
                )
            }
        }
    }

}
