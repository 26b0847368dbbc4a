package ble.valdelia.kr.cremotechble.Manager.BLE;

import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Holds what the client and the server managers share: the Context and the BluetoothManager.
 */
public class BLEBaseManager {

    protected Context mContext;

    protected BluetoothManager Bm;

    public BLEBaseManager(Context mContext) {
        this.mContext = mContext;
        Bm = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
    }
}
