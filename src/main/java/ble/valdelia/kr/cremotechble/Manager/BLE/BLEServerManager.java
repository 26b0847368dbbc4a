/*
 * Runs the device as a BLE peripheral. Construction opens a GATT server, builds one primary
 * service with three write-without-response characteristics and two read-only ones, adds it, and
 * registers a broadcast receiver that drops the current connection. Server callbacks log each
 * event and pass connections, writes and reads to the listener through a ServerEventRegistration.
 * A device that reaches STATE_CONNECTED is remembered for cancelConnection. The owner calls
 * startAdvertising and stopAdvertising after construction, and ShutdownServer closes the server
 * and unregisters the receiver, undoing init.
 */
package ble.valdelia.kr.cremotechble.Manager.BLE;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import ble.valdelia.kr.cremotechble.Callback.BleServerCallbackable;
import ble.valdelia.kr.cremotechble.Callback.ServerEventRegistration;
import ble.valdelia.kr.cremotechble.Profile.C200Profile;

import static android.content.ContentValues.TAG;

/**
 * The annotation only silences lint for API 21 calls and does no runtime check, so init still
 * tests SDK_INT before it fetches the advertiser.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BLEServerManager extends BLEBaseManager {
    /**
     * Gates nearly all logging here, but cancelConnection logs regardless of this flag.
     */
    public static final boolean DEBUG = true;

    private ServerEventRegistration serverEventRegistration;

    private BluetoothGattServer mGattServer;

    /**
     * Created once in init. Touch, KeyBoard and Etc accept writes without response, while Sync and
     * Hotspot only serve reads.
     */
    BluetoothGattCharacteristic CharacteristicTouch;
    BluetoothGattCharacteristic CharacteristicKeyBoard;
    BluetoothGattCharacteristic CharacteristicEtc;
    BluetoothGattCharacteristic CharacteristicSync;
    BluetoothGattCharacteristic CharacteristicHotspot;

    private BluetoothLeAdvertiser mBluetoothLeAdvertiser;

    /**
     * Set on every STATE_CONNECTED and never cleared on disconnect, so it holds the most recently
     * connected device, and with several centrals only the last one can be cancelled.
     */
    BluetoothDevice connectedDevice = null;

    /**
     * The advertising outcome is only logged, and a failure errorCode is neither retried nor
     * passed to the listener.
     */
    private AdvertiseCallback mAdvertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            if (DEBUG) Log.i(TAG, "Peripheral Advertise Started.");
        }

        @Override
        public void onStartFailure(int errorCode) {
            if (DEBUG) Log.w(TAG, "Peripheral Advertise Failed: " + errorCode);
        }
    };

    /**
     * Receives callbacks from the Bluetooth stack. Each one calls super first; connection changes,
     * writes and reads are then forwarded to serverEventRegistration, and the rest are only
     * logged.
     */
    private BluetoothGattServerCallback mGattServerCallback = new BluetoothGattServerCallback() {
        @Override
        public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
            // Prepared writes are logged but not forwarded, and no response is sent for them here.
            super.onExecuteWrite(device, requestId, execute);
            if (DEBUG) Log.e(TAG, "devlog onExecuteWrite " + requestId + " " + execute);
        }

        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            super.onConnectionStateChange(device, status, newState);

            // Forwarded before the switch, so for a CONNECTED event the listener runs before
            // connectedDevice is updated.
            if (serverEventRegistration != null) {
                serverEventRegistration.onConnectionStateChange(device, status, newState);
            }

            switch (newState) {
                case BluetoothProfile.STATE_DISCONNECTED:
                    if (DEBUG) Log.e("Server", "DISCONNECTED");
                    break;
                case BluetoothProfile.STATE_CONNECTING:
                    if (DEBUG) Log.e("Server", "CONNECTING");
                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    if (DEBUG) Log.e("Server", "CONNECTED");
                    connectedDevice = device;
                    break;
                case BluetoothProfile.STATE_DISCONNECTING:
                    if (DEBUG) Log.e("Server", "DISCONNECTING");
                    break;
            }
            // status only selects which log line is written; the state handling above has already
            // run either way.
            if(status != BluetoothGatt.GATT_SUCCESS){
                if (DEBUG)
                    Log.e("Server", "DeviceName : " + device.getName() + " Faild BuletoothConnect: " + device.getAddress());
            }else{
                if (DEBUG) Log.e("Server", "DeviceName : " + device.getName() + " Suc BuletoothConnect: " + device.getAddress());
            }
        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
                                                 BluetoothGattCharacteristic characteristic,
                                                 boolean preparedWrite, boolean responseNeeded,
                                                 int offset, byte[] value) {
            super.onCharacteristicWriteRequest(device, requestId, characteristic,
                    preparedWrite, responseNeeded, offset, value);

            // Unlike the connection relay this has no null check, which holds because the
            // constructor assigns serverEventRegistration before init opens the server.
            serverEventRegistration.onCharacteristicWriteRequest(device,
                    requestId, characteristic,
                    preparedWrite, responseNeeded,
                    offset, value);

            // new String decodes with the platform default charset, so binary payloads such as
            // touch data log as garbled text.
            if (DEBUG)
                Log.i(TAG, "onCharacteristicWriteRequest " + characteristic.getUuid().toString()+" "+new String(value));
        }

        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            super.onServiceAdded(status, service);

            if (DEBUG)
                Log.i(TAG, "onServiceAdded");
        }

        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset,
                                                BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
            // The logged value is whatever the characteristic holds, at first the label set in
            // init, and it is logged before the listener is called.
            if (DEBUG)
                Log.i(TAG, "onCharacteristicReadRequest " + characteristic.getUuid().toString()+" "+new String(characteristic.getValue()));
            serverEventRegistration.onCharacteristicReadRequest(device, requestId, offset, characteristic);
        }

        @Override
        public void onNotificationSent(BluetoothDevice device, int status) {
            super.onNotificationSent(device, status);
            if (DEBUG)
                Log.i(TAG, "onNotificationSent " + device.getAddress() + " " + status);
        }
    };
    /**
     * Any sender of this action broadcast makes the server drop connectedDevice through
     * cancelConnection; the action check repeats what the IntentFilter already enforces.
     */
    BroadcastReceiver cancelConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.valdelia.action.remoteCancelConnection")) {
                cancelConnection();
            }
        }
    };

    /**
     * The listener wrapper has to exist before init opens the GATT server, because the server
     * callbacks use it as soon as events arrive.
     */
    public BLEServerManager(Context mContext, BleServerCallbackable mBleServerCallbackable) {
        super(mContext);
        serverEventRegistration = new ServerEventRegistration(mBleServerCallbackable);
        init();
    }

    private void init() {
        // On older releases the advertiser stays null, so startAdvertising and stopAdvertising do
        // nothing.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mBluetoothLeAdvertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
        }

        mGattServer = Bm.openGattServer(mContext, mGattServerCallback);

        // All five characteristics are added to this single primary service identified by
        // C200Profile.C200SERVICE.
        BluetoothGattService C200Service = new BluetoothGattService(C200Profile.C200SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);

        CharacteristicTouch =
                new BluetoothGattCharacteristic(C200Profile.TOUCHEVENT,
                        //Write-only characteristic, no response
                        BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                        BluetoothGattCharacteristic.PERMISSION_WRITE);


        CharacteristicKeyBoard =
                new BluetoothGattCharacteristic(C200Profile.KEYBOARD,
                        //Write-only characteristic, no response
                        BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                        BluetoothGattCharacteristic.PERMISSION_WRITE);

        CharacteristicEtc =
                new BluetoothGattCharacteristic(C200Profile.ETC,
                        //Write-only characteristic, no response
                        BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                        BluetoothGattCharacteristic.PERMISSION_WRITE);

        CharacteristicSync =
                new BluetoothGattCharacteristic(C200Profile.SYNC,
                        //Read-only characteristic
                        BluetoothGattCharacteristic.PROPERTY_READ,
                        BluetoothGattCharacteristic.PERMISSION_READ);

        CharacteristicHotspot =
                new BluetoothGattCharacteristic(C200Profile.HOTSPOT,
                        //Read-only characteristic
                        BluetoothGattCharacteristic.PROPERTY_READ,
                        BluetoothGattCharacteristic.PERMISSION_READ);

        // Initial values are ASCII labels, and they remain what getValue returns in read requests
        // until something replaces them.
        CharacteristicKeyBoard.setValue("Keyboard".getBytes());
        CharacteristicTouch.setValue("Touch".getBytes());
        CharacteristicEtc.setValue("Etc".getBytes());
        CharacteristicSync.setValue("Sync".getBytes());
        CharacteristicHotspot.setValue("Hotspot".getBytes());


        C200Service.addCharacteristic(CharacteristicTouch);
        C200Service.addCharacteristic(CharacteristicKeyBoard);
        C200Service.addCharacteristic(CharacteristicEtc);
        C200Service.addCharacteristic(CharacteristicSync);
        C200Service.addCharacteristic(CharacteristicHotspot);

        // Registration with the stack is asynchronous, and onServiceAdded later reports its
        // status.
        addService(C200Service);

        // Balanced by unregisterReceiver in ShutdownServer, which leaves mGattServer non-null, so
        // ShutdownServer should run only once or the second unregister throws
        // IllegalArgumentException.
        registerReceiver();

    }

    public BluetoothGattServer getGattServer() {
        return mGattServer;
    }

    /**
     * Settings are low latency, high power and connectable, and a timeout of 0 means no time
     * limit, so advertising continues until stopAdvertising. The payload carries only the device
     * name, so centrals learn the service UUID after connecting.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startAdvertising() {
        if (mBluetoothLeAdvertiser != null) {
            AdvertiseSettings settings = new AdvertiseSettings.Builder()
                    .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                    .setConnectable(true)
                    .setTimeout(0)
                    .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                    .build();

            AdvertiseData data = new AdvertiseData.Builder()
                    .setIncludeDeviceName(true)
                    .build();

            mBluetoothLeAdvertiser.startAdvertising(settings, data, mAdvertiseCallback);
            if (DEBUG) Log.e(TAG, "devlog startAdvertising");
        }
    }

    /**
     * Must pass the same mAdvertiseCallback given to startAdvertising, because the advertiser
     * identifies the advertisement by that callback instance.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void stopAdvertising() {
        if (mBluetoothLeAdvertiser != null) {
            mBluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);
            if (DEBUG) Log.e(TAG, "devlog stopAdvertising");
        }
    }

    /**
     * init also uses this, which relies on mGattServer having been assigned just before.
     */
    public void addService(BluetoothGattService service) {
        mGattServer.addService(service);
    }

    /**
     * Does not stop advertising, so owners call stopAdvertising separately. When mGattServer is
     * null, nothing here runs and the receiver stays registered.
     */
    public void ShutdownServer() {
        if (mGattServer != null) {
            mGattServer.close();
            unregisterReceiver();
        }
    }

    /**
     * Exceptions from the stack are caught and printed so that the broadcast path does not crash.
     * If no device has connected yet, this only logs.
     */
    public void cancelConnection() {
        Log.e("remote","cancelConnection");
        try {
            if(connectedDevice!=null){
                mGattServer.cancelConnection(connectedDevice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered on mContext, which therefore has to stay valid until ShutdownServer unregisters
     * it.
     */
    void registerReceiver() {
        IntentFilter remoteFilter = new IntentFilter("com.valdelia.action.remoteCancelConnection");
        mContext.registerReceiver(cancelConnectionReceiver, remoteFilter);
    }

    void unregisterReceiver() {
        mContext.unregisterReceiver(cancelConnectionReceiver);
    }
}
