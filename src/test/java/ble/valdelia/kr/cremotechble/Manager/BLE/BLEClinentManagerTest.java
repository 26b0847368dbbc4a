/*
 * Runs one BLEClinentManager through a whole link under Robolectric: reads and writes fail before
 * any connection, a scan reports the device and is stopped, a connection lets a read and a write
 * through, a drop is reported, and after close reads fail again. Every callback is recorded as
 * text, and the order is checked at the end.
 */
package ble.valdelia.kr.cremotechble.Manager.BLE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanResult;

import com.valdelia.kt.bleclient.Phone;
import com.valdelia.kt.bleclient.stub.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ble.valdelia.kr.cremotechble.Callback.BleClientCallbackable;
import ble.valdelia.kr.cremotechble.Profile.C200Profile;

@RunWith(RobolectricTestRunner.class)
public class BLEClinentManagerTest {

    /**
     * Each callback appends one line here, so the final comparison checks both content and order.
     */
    final List<String> events = new ArrayList<>();

    final BleClientCallbackable callback = new BleClientCallbackable() {
        @Override
        public void BleCallback(ScanResult scanResult) {
            events.add("found " + scanResult.getDevice().getName());
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt) {
            events.add("services " + gatt.getServices().size());
        }

        @Override
        public void onDisconnected() {
            events.add("disconnected");
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status, byte[] value) {
            events.add("read " + new String(value));
        }
    };

    @Test
    public void scanConnectReadWriteAndDropReachTheApp() {
        BluetoothAdapter.getDefaultAdapter().enable();
        StandInDevice device = new StandInDevice("LBN100-LIVING", "00:11:22:33:44:01");
        device.volume = 4;
        BLEClinentManager manager = new BLEClinentManager(RuntimeEnvironment.getApplication(), callback);
        // No connection yet, so no characteristic can be found and both calls return false.
        assertFalse(manager.WriteBLE(C200Profile.ETC, "60,4"));
        assertFalse(manager.ReadBLE(C200Profile.SYNC));

        manager.StartBLE_Scan();
        manager.StopBLE_Scan();
        // Stopping must unregister the scan callback; the expected events show the device was
        // still reported between start and stop.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        manager.ConnectBLE(device.device);
        // Gives the connection and service discovery time to complete, which ReadBLE needs to find
        // C200SERVICE.
        Phone.idle(500);
        assertTrue(manager.ReadBLE(C200Profile.SYNC));
        assertTrue(manager.WriteBLE(C200Profile.ETC, "60,4"));
        // Dropping the link produces the disconnected event; close then clears the link held by
        // the manager.
        device.drop();
        manager.close();
        // After close there is no link, so the read fails before reaching the device.
        assertFalse(manager.ReadBLE(C200Profile.SYNC));

        assertEquals(Arrays.asList("found LBN100-LIVING", "services 1", "read 20,4", "disconnected"), events);
        // The device received exactly the one command written on ETC.
        assertEquals(Arrays.asList("60,4"), device.received(C200Profile.ETC));
    }
}
