/*
 * Parses each BLE scan result as a beacon advertisement. Bytes 9–24 become a dashed hex UUID, and
 * the bytes after them give major, minor and transmit power. Only UUIDs in the starter's set are
 * reported, each as a one-element UpdateBeaconDevices JSON event with a local timestamp, sent
 * through the starter's location runtime. Scan failures are only logged.
 */
package app.main;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.draratro.soundar.nijimeguri.PlatformRuntimeLocation;

import kotlin.collections.CollectionsKt;

/*
 * Beaconデータ受信時のコールバック
 */
public final class BeaconScanCallback extends ScanCallback {
    /**
     * Reports matching beacon advertisements through the starter's location runtime.
     */
    public final BleScanStarter starter;

    public BeaconScanCallback(BleScanStarter starter){
        super();
        this.starter = starter;
    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        // Only the error code is logged. The scan is not restarted here, and no event reaches the
        // runtime.
        Log.e(PlatformRuntimeLocation.Companion.getTAG(), "onScanFailed(" + errorCode + ")");
    }

    @Override
    public void onScanResult(int callbackType, ScanResult scanResult) {
        super.onScanResult(callbackType, scanResult);

        // A null result, or a result without a scan record, throws NullPointerException naming the
        // missing value instead of being skipped.
        if (scanResult == null) {
            throw new NullPointerException("scanResult");
        } else {
            int rssi = scanResult.getRssi();
            ScanRecord scanRecord = scanResult.getScanRecord();
            if (scanRecord == null) {
                throw new NullPointerException("scanRecord");
            } else {
                byte[] scanBytes = scanRecord.getBytes();
                // Index 29 is the last byte read, so records shorter than 30 bytes, or with no
                // bytes, are skipped silently.
                if (scanBytes == null || scanBytes.length < 30) return;
                int b;
                b = scanBytes[9];
                // Masking with 255 turns the signed byte into 0–255 so the hex has two digits; for
                // example, byte -1 becomes FF rather than FFFFFFFF.
                String u0Hex = String.format("%02X", b & 255);
                b = scanBytes[10];
                String u1Hex = String.format("%02X", b & 255);
                b = scanBytes[11];
                String u2Hex = String.format("%02X", b & 255);
                b = scanBytes[12];
                String u3Hex = String.format("%02X", b & 255);
                b = scanBytes[13];
                String u4Hex = String.format("%02X", b & 255);
                b = scanBytes[14];
                String u5Hex = String.format("%02X", b & 255);
                b = scanBytes[15];
                String u6Hex = String.format("%02X", b & 255);
                b = scanBytes[16];
                String u7Hex = String.format("%02X", b & 255);
                b = scanBytes[17];
                String u8Hex = String.format("%02X", b & 255);
                b = scanBytes[18];
                String u9Hex = String.format("%02X", b & 255);
                b = scanBytes[19];
                String u10Hex = String.format("%02X", b & 255);
                b = scanBytes[20];
                String u11Hex = String.format("%02X", b & 255);
                b = scanBytes[21];
                String u12Hex = String.format("%02X", b & 255);
                b = scanBytes[22];
                String u13Hex = String.format("%02X", b & 255);
                b = scanBytes[23];
                String u14Hex = String.format("%02X", b & 255);
                b = scanBytes[24];
                String u15Hex = String.format("%02X", b & 255);

                // Bytes 9–24 form uppercase hex in 8-4-4-4-12 groups. The UUID lookup
                // compares exact strings, so entries must use the same case and dashes.
                final String uuid = u0Hex + u1Hex + u2Hex + u3Hex + "-" + u4Hex + u5Hex +
                    "-" + u6Hex + u7Hex + "-" + u8Hex + u9Hex + "-" + u10Hex + u11Hex +
                    u12Hex + u13Hex + u14Hex + u15Hex;
                // UUIDs not listed in starter.uuids are dropped before any further bytes are
                // read.
                if (!starter.uuids.contains(uuid)) return;

                b = scanBytes[25];
                // Major and minor are each read as a big-endian unsigned pair: bytes 0x01 and 0x02
                // give 1 × 256 + 2 = 258, and the largest value is 65535.
                int major = (b & 0xFF) * 256;
                b = scanBytes[26];
                major += b & 0xFF;

                b = scanBytes[27];
                int minor = (b & 0xFF) * 256;
                b = scanBytes[28];
                minor += b & 0xFF;

                b = scanBytes[29];
                int txPower = b & 0xFF;

                // 距離の計算結果は未使用
                double exp = (txPower - rssi) / (10.0 * 2);
                // When txPower minus rssi is 20, exp is 1 and distance is 10; a difference of 40
                // gives 100.
                double distance = Math.pow(10.0, exp);

                // The pattern has no zone offset, so the timestamp is in device local time with
                // milliseconds. A new formatter is built for each result, so no formatter state is
                // shared between callbacks.
                SimpleDateFormat sdf =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                String timestamp = sdf.format(new Date());

                // Each match sends its own event with the fixed proximity value, so repeated
                // advertisements from one beacon produce repeated events.
                starter.location.sendEvent(
                    "UpdateBeaconDevices",
                    starter.location.getGson().toJson(CollectionsKt.listOf(
                        new PlatformRuntimeLocation.BleEvent(uuid, "proximity", major, minor, rssi, timestamp)
                    ))
                );

            }
        }
    }
}
