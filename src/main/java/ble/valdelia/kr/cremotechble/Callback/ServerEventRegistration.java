/*
 * Holds a BleServerCallbackable and relays the three GATT server events to it with the arguments
 * unchanged. BLEServerManager creates one instance in its constructor and calls it from its server
 * callback, so listener code runs on whichever thread the Bluetooth stack delivers those callbacks
 * on.
 */
package ble.valdelia.kr.cremotechble.Callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

public class ServerEventRegistration {

    /**
     * Only the constructor assigns this, and it is never checked, so a null listener makes every
     * relay throw NullPointerException.
     */
    private BleServerCallbackable bleServerCallbackable = null;

    public ServerEventRegistration(BleServerCallbackable mBleServerCallbackable) {
        bleServerCallbackable = mBleServerCallbackable;
    }

    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        bleServerCallbackable.onConnectionStateChange(device, status, newState);
    }

    /**
     * requestId and responseNeeded pass through untouched, and neither this relay nor
     * BLEServerManager calls sendResponse, so any reply to the central is up to the listener.
     */
    public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        bleServerCallbackable.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
    }

    public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
        bleServerCallbackable.onCharacteristicReadRequest(device, requestId, offset, characteristic);
    }
}
