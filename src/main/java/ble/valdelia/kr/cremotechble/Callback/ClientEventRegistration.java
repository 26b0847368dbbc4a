/*
 * Wraps a client-side listener and passes scan results, service discovery, disconnection and
 * characteristic reads to it, one listener call per method with the arguments unchanged.
 */
package ble.valdelia.kr.cremotechble.Callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanResult;

public class ClientEventRegistration {

    /**
     * Only the constructor assigns this, and no method checks it for null, so constructing with
     * null makes every relay call throw NullPointerException.
     */
    private BleClientCallbackable bleClientCallbackable = null;

    public ClientEventRegistration(BleClientCallbackable mBleClientCallbackable) {
        bleClientCallbackable = mBleClientCallbackable;
    }


    /**
     * A scan result arrives under this name but reaches the listener as BleCallback.
     */
    public void doWork(ScanResult params) {
        bleClientCallbackable.BleCallback(params);
    }

    public void onServicesDiscovered(BluetoothGatt gatt){
        bleClientCallbackable.onServicesDiscovered(gatt);
    }

    public void onDisconnected() {
        bleClientCallbackable.onDisconnected();
    }

    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status, byte[] value) {
        bleClientCallbackable.onCharacteristicRead(gatt, characteristic, status, value);
    }

}
