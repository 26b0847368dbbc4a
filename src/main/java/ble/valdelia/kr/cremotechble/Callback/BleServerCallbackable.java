/*
 * Defines the listener that receives GATT server events: connection changes, characteristic writes
 * and characteristic reads. ServerEventRegistration relays them to it, and BLEServerManager calls
 * that relay from its BluetoothGattServerCallback.
 */
package ble.valdelia.kr.cremotechble.Callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

public interface BleServerCallbackable {
    void onConnectionStateChange(BluetoothDevice device, int status, int newState);
    void onCharacteristicWriteRequest(BluetoothDevice device,int requestId,BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value);
    void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic);
}
