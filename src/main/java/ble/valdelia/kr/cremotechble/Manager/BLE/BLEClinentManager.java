/*
 * Drives one BLE client link. StartBLE_Scan feeds every scan result to
 * ClientEventRegistration.doWork, and ConnectBLE opens a GATT link whose callback starts service
 * discovery once connected; the discovered GATT, read results and disconnects are passed on the
 * same way. WriteBLE and ReadBLE look their characteristic up in C200SERVICE of the current link,
 * so they return false until discovery has found that service, and again after close clears the
 * link. Reads are asynchronous: ReadBLE only starts one, and the value arrives later through
 * onCharacteristicRead.
 */
package ble.valdelia.kr.cremotechble.Manager.BLE;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.UUID;

import ble.valdelia.kr.cremotechble.Callback.BleClientCallbackable;
import ble.valdelia.kr.cremotechble.Callback.ClientEventRegistration;
import ble.valdelia.kr.cremotechble.Profile.C200Profile;

/**
 * The phone's side: scans, connects to one device and writes and reads the C200 characteristics.
 * Every result reaches the app through ClientEventRegistration.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BLEClinentManager extends BLEBaseManager {
    /**
     * When true, every connection state change is logged at error level with its status and new
     * state.
     */
    public static final boolean DEBUG = true;
    final String TAG = getClass().getSimpleName();

    private ClientEventRegistration clientEventRegistration;

    /**
     * Fetched anew by each StartBLE_Scan and kept so that StopBLE_Scan stops the same scanner with
     * the same callback.
     */
    private BluetoothLeScanner mBluetoothLeScanner;

    /**
     * Set by ConnectBLE and cleared by close; while it is null, getCharacteristic finds nothing
     * and every read or write returns false.
     */
    private BluetoothGatt mBluetoothGatt;

    /**
     * Only single results are handled; batch results and scan failures fall to ScanCallback's
     * empty defaults and reach nobody.
     */
    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            clientEventRegistration.doWork(result);
        }
    };

    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (DEBUG) Log.e(TAG, "onConnectionStateChange " + status + " " + newState);
            // The status is not checked, so the new state alone decides; connecting and
            // disconnecting states are ignored, and discovery must finish before C200SERVICE can
            // be found.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                clientEventRegistration.onDisconnected();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery is reported to no one, so the app hears neither services nor a
            // disconnect.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                clientEventRegistration.onServicesDiscovered(gatt);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Forwarded whatever the status, with the value taken from the characteristic as it
            // stands after the read.
            clientEventRegistration.onCharacteristicRead(gatt, characteristic, status, characteristic.getValue());
        }
    };

    public BLEClinentManager(Context mContext, BleClientCallbackable mBleClientCallbackable) {
        super(mContext);
        clientEventRegistration = new ClientEventRegistration(mBleClientCallbackable);
    }

    public void StartBLE_Scan() {
        // The scanner is null while Bluetooth is off, in which case no scan starts and no error is
        // raised.
        mBluetoothLeScanner = Bm.getAdapter().getBluetoothLeScanner();
        if (mBluetoothLeScanner != null) {
            mBluetoothLeScanner.startScan(mScanCallback);
        }
    }

    public void StopBLE_Scan() {
        // The scanner refuses calls while Bluetooth is off, as after the connecting timeout.
        if (mBluetoothLeScanner != null && Bm.getAdapter().isEnabled()) {
            mBluetoothLeScanner.stopScan(mScanCallback);
        }
    }

    public void ConnectBLE(BluetoothDevice device) {
        // autoConnect is false, so this is a direct connection attempt; the outcome comes to
        // mGattCallback.
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
    }

    public void DisconnectBLE() {
        if (mBluetoothGatt != null) {
            // Keeps the GATT object; the drop is reported through onConnectionStateChange, and
            // close is still needed to release it.
            mBluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            // Cleared so that later reads and writes fail fast instead of using a closed link.
            mBluetoothGatt = null;
        }
    }

    /**
     * Writes the text, UTF-8, to the characteristic of C200SERVICE with this UUID.
     */
    public boolean WriteBLE(UUID uuid, String value) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(uuid);
        if (characteristic == null) {
            return false;
        }
        // The text becomes its UTF-8 bytes; for example "60,4" is written as four bytes.
        characteristic.setValue(value.getBytes(Charset.forName("UTF-8")));
        // True only means the write was started; the result of the write itself is not reported to
        // the app.
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Reads the characteristic of C200SERVICE with this UUID; the value comes to
     * onCharacteristicRead.
     */
    public boolean ReadBLE(UUID uuid) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(uuid);
        // The short circuit keeps a missing characteristic from reaching readCharacteristic.
        return characteristic != null && mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Returns null when there is no link, when C200SERVICE is not among the discovered services,
     * or when that service has no characteristic with this UUID.
     */
    private BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        if (mBluetoothGatt == null) {
            return null;
        }
        BluetoothGattService service = mBluetoothGatt.getService(C200Profile.C200SERVICE);
        return service != null ? service.getCharacteristic(uuid) : null;
    }
}
