package com.valdelia.kt.bleclient.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import ble.valdelia.kr.cremotechble.Manager.Data.BLEData;
import ble.valdelia.kr.cremotechble.Profile.C200Profile;

/**
 * Stand-in for the remote device, which is hardware and is not rebuilt here. It drives
 * Robolectric's Bluetooth shadows: it advertises under its name, answers a connection with the
 * C200 service (the properties BLEServerManager gives its characteristics), keeps every command
 * it is sent, keeps a volume (0..15) and a hotspot state, answers SYNC and HOTSPOT reads from that
 * state, and can drop the connection.
 */
public class StandInDevice implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    static final Charset UTF_8 = Charset.forName("UTF-8");

    public final BluetoothDevice device;

    /** What the device is told: its volume and whether its hotspot is on. */
    public int volume;
    public boolean hotspot;

    final Map<UUID, List<String>> received = new HashMap<>();

    final BluetoothGattService service = new BluetoothGattService(C200Profile.C200SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);

    BluetoothGatt gatt;

    /** Puts the device in range: its advertisement reaches the phone's scanner. */
    public StandInDevice(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this);
        for (UUID uuid : new UUID[]{C200Profile.TOUCHEVENT, C200Profile.KEYBOARD, C200Profile.ETC}) {
            service.addCharacteristic(new Characteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        for (UUID uuid : new UUID[]{C200Profile.SYNC, C200Profile.HOTSPOT}) {
            service.addCharacteristic(new Characteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        }
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
    }

    /** The commands written to one characteristic, oldest first. */
    public List<String> received(UUID characteristic) {
        List<String> commands = received.get(characteristic);
        return commands != null ? commands : new ArrayList<String>();
    }

    /** Drops the connection, as when the device is switched off. */
    public void drop() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    @Override
    public void onNewGattConnection(final BluetoothGatt gatt) {
        this.gatt = gatt;
        shadowOf(gatt).addDiscoverableService(service);
        // The link comes up 300 ms later, as it does over the air.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                shadowOf(gatt).notifyConnection(device.getAddress());
            }
        }, 300);
    }

    void receive(UUID characteristic, String command) {
        if (!received.containsKey(characteristic)) {
            received.put(characteristic, new ArrayList<String>());
        }
        received.get(characteristic).add(command);
        String[] fields = command.split(",");
        if (!characteristic.equals(C200Profile.ETC) || fields.length != 2) {
            return;
        }
        int type = Integer.parseInt(fields[0]);
        int action = Integer.parseInt(fields[1]);
        if (type == BLEData.TYPE_VOLUME && action == BLEData.ACTION_VOLUME_UP) {
            volume = Math.min(15, volume + 1);
        } else if (type == BLEData.TYPE_VOLUME && action == BLEData.ACTION_VOLUME_DOWN) {
            volume = Math.max(0, volume - 1);
        } else if (type == BLEData.TYPE_VOLUME_2) {
            volume = Math.max(0, Math.min(15, action));
        }
    }

    /** A characteristic of the device: writes reach receive, reads are answered from the state. */
    class Characteristic extends BluetoothGattCharacteristic {

        Characteristic(UUID uuid, int properties, int permissions) {
            super(uuid, properties, permissions);
        }

        @Override
        public boolean setValue(byte[] value) {
            receive(getUuid(), new String(value, UTF_8));
            return super.setValue(value);
        }

        @Override
        public byte[] getValue() {
            if (getUuid().equals(C200Profile.SYNC)) {
                return (BLEData.TYPE_VOLUME + "," + volume).getBytes(UTF_8);
            } else if (getUuid().equals(C200Profile.HOTSPOT)) {
                return (BLEData.TYPE_HOTSPOT + "," + (hotspot ? 1 : 0)).getBytes(UTF_8);
            }
            return super.getValue();
        }
    }
}
