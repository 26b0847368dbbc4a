/*
 * Checks BLEServerManager under Robolectric: its GATT server offers C200SERVICE with five
 * characteristics, three write-without-response and SYNC and HOTSPOT read-only; advertising starts
 * and stops; connection, write and read events reach the callback in order; a broadcast cancels
 * the phone's connection; and ShutdownServer closes the server.
 */
package ble.valdelia.kr.cremotechble.Manager.BLE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import ble.valdelia.kr.cremotechble.Callback.BleServerCallbackable;
import ble.valdelia.kr.cremotechble.Profile.C200Profile;

@RunWith(RobolectricTestRunner.class)
public class BLEServerManagerTest {

    /**
     * The callback appends one line per event, so the assertion checks the order as well as the
     * content.
     */
    final List<String> events = new ArrayList<>();

    final BleServerCallbackable callback = new BleServerCallbackable() {
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            // newState 2 is BluetoothProfile.STATE_CONNECTED, which is the "state 2" expected
            // below.
            events.add("state " + newState);
        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            events.add("write " + new String(value));
        }

        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
            events.add("read " + characteristic.getUuid());
        }
    };

    @Test
    public void serverOffersC200AdvertisesHandsEventsOnDropsOnBroadcastAndShutsDown() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        Context context = RuntimeEnvironment.getApplication();
        BLEServerManager server = new BLEServerManager(context, callback);
        BluetoothGattServer gattServer = server.getGattServer();
        BluetoothGattService service = gattServer.getService(C200Profile.C200SERVICE);
        // Five in total: the loop covers three and the next two lines the other two, so all five
        // are checked, and the equality means no extra properties are set.
        assertEquals(5, service.getCharacteristics().size());
        for (UUID uuid : new UUID[]{C200Profile.TOUCHEVENT, C200Profile.KEYBOARD, C200Profile.ETC}) {
            assertEquals(BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, service.getCharacteristic(uuid).getProperties());
        }
        assertEquals(BluetoothGattCharacteristic.PROPERTY_READ, service.getCharacteristic(C200Profile.SYNC).getProperties());
        assertEquals(BluetoothGattCharacteristic.PROPERTY_READ, service.getCharacteristic(C200Profile.HOTSPOT).getProperties());

        server.startAdvertising();
        // One advertisement request is active after starting, and none after stopping.
        assertEquals(1, shadowOf(adapter.getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
        server.stopAdvertising();
        assertEquals(0, shadowOf(adapter.getBluetoothLeAdvertiser()).getAdvertisementRequestCount());

        BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:44:55");
        ShadowBluetoothGattServer shadowServer = shadowOf(gattServer);
        // Reports the phone as connected to the server's callback, which records the first event.
        shadowServer.notifyConnection(phone);
        shadowServer.notifyOnCharacteristicWriteRequest(phone, 1, service.getCharacteristic(C200Profile.ETC), false, false, 0, "60,4".getBytes());
        // The read request is delivered by calling the server's registered callback directly.
        shadowServer.getGattServerCallback().onCharacteristicReadRequest(phone, 2, 0, service.getCharacteristic(C200Profile.SYNC));
        assertEquals(Arrays.asList("state 2", "write 60,4", "read " + C200Profile.SYNC), events);

        context.sendBroadcast(new Intent("com.valdelia.action.remoteCancelConnection"));
        // The broadcast receiver runs on the main looper, so it has to be idled before the cancel
        // can be seen.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowServer.isConnectionCancelled(phone));

        server.ShutdownServer();
        // Shutting down must close the GATT server itself.
        assertTrue(shadowServer.isClosed());
    }
}
