/*
 * Checks beacon scanning driven by page messages against Robolectric's Bluetooth shadows.
 * StartBeacon carries the UUIDs to look for. The test then feeds hand-built iBeacon records to
 * every scan callback the app registered and reads the UpdateBeaconDevices events sent back. Each
 * test starts with a fresh PageHost and the adapter switched on.
 */
package jp.draratro.soundar.nijimeguri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/** Beacons: StartBeacon, UpdateBeaconDevices, StopBeacon. */
@RunWith(RobolectricTestRunner.class)
public class BeaconTest {
    /**
     * One UUID is lower case and the other upper case, and records of both are matched.
     */
    private static final String START = "{\"type\":\"StartBeacon\",\"uuids\":[\"b9407f30-f5f8-466e-aff9-25556b57fe6d\",\"E2C56DB5-DFFB-48D2-B060-D0F5A71096E0\"]}";
    private PageHost host;
    private BluetoothAdapter adapter;

    @Before
    public void start() {
        host = new PageHost();
        adapter = ((BluetoothManager) host.app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void stop() {
        host.close();
    }

    private ShadowBluetoothLeScanner scanner() {
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        return shadowOf(scanner);
    }

    /** An iBeacon advertisement: flags, Apple's manufacturer data, UUID, major, minor, tx power. */
    private static byte[] iBeacon(String uuid, int major, int minor, int txPower) {
        // Layout: nine fixed head bytes, the UUID's 16 bytes at 9 to 24, major and minor each high
        // byte first at 25 to 28, and tx power at 29.
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) record[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        // Major 300 becomes 1 and 44. 65535 becomes two bytes of all ones, which the event reports
        // back as 65535.
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        record[29] = (byte) txPower;
        return record;
    }

    private void advertise(byte[] record, int rssi) {
        // Every result comes from the same device address with the given RSSI. host.idle lets the
        // app react before the test reads events.
        ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(record), rssi, 0);
        for (android.bluetooth.le.ScanCallback callback : scanner().getScanCallbacks()) callback.onScanResult(1, result);
        host.idle();
    }

    @Test
    public void listedBeaconsAreSentUntilStopBeacon() {
        host.send(START);
        // StartBeacon opens exactly one scan.
        assertEquals(1, scanner().getActiveScans().size());

        advertise(iBeacon("b9407f30-f5f8-466e-aff9-25556b57fe6d", 300, 7, 0xC5), -60);
        assertEquals(1, host.events("UpdateBeaconDevices").size());
        com.google.gson.JsonObject beacon = com.google.gson.JsonParser.parseString(host.events("UpdateBeaconDevices").get(0))
                .getAsJsonArray().get(0).getAsJsonObject();
        // The UUID comes back in upper case even though the record was built from lower case.
        assertEquals("B9407F30-F5F8-466E-AFF9-25556B57FE6D", beacon.get("uuid").getAsString());
        assertEquals("proximity", beacon.get("proximity").getAsString());
        assertEquals(300, beacon.get("major").getAsInt());
        assertEquals(7, beacon.get("minor").getAsInt());
        assertEquals(-60, beacon.get("rssi").getAsInt());
        // The timestamp is a local date and time to the millisecond, with no zone.
        assertTrue(beacon.get("timestamp").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));

        advertise(iBeacon("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", 65535, 0, 0), -80);
        assertEquals(2, host.events("UpdateBeaconDevices").size());
        assertTrue(host.events("UpdateBeaconDevices").get(1).contains("\"major\":65535,\"minor\":0"));

        host.send("{\"type\":\"StopBeacon\"}");
        assertTrue(scanner().getActiveScans().isEmpty());
    }

    @Test
    public void unlistedOrShortRecordsAreDropped() {
        host.send(START);
        // An unlisted UUID and a record one byte short, lacking tx power, both yield no event.
        advertise(iBeacon("00000000-f5f8-466e-aff9-25556b57fe6d", 300, 7, 0xC5), -60);
        advertise(Arrays.copyOf(iBeacon("b9407f30-f5f8-466e-aff9-25556b57fe6d", 300, 7, 0xC5), 29), -60);
        assertTrue(host.events("UpdateBeaconDevices").isEmpty());
    }

    @Test
    public void bluetoothOffOrADeniedPermissionStartsNoScan() {
        // With Bluetooth off, StartBeacon opens no scan.
        shadowOf(adapter).setEnabled(false);
        host.send(START);
        assertTrue(scanner().getActiveScans().isEmpty());

        shadowOf(adapter).setEnabled(true);
        // With background location denied, StartBeacon asks for that permission alone. A denied
        // answer leaves no scan and no scanner in the runtime.
        shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        host.send(START);
        String[] asked = shadowOf(host.activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_BACKGROUND_LOCATION), Arrays.asList(asked));
        host.activity.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(scanner().getActiveScans().isEmpty());
        assertNull(host.runtime().getScanner());
    }
}
