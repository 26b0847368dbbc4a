/*
 * Callbacks the BLE client raises toward the app: each scan result, the discovered services, a
 * disconnect, and a characteristic read together with its value.
 */
package ble.valdelia.kr.cremotechble.Callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanResult;

public interface BleClientCallbackable {
    void BleCallback(ScanResult scanResult);
    void onServicesDiscovered(BluetoothGatt gatt);
    void onDisconnected();
    void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status, byte[] value);
}
