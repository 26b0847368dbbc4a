/*
 * Holds the steps the tests share: reaching the default adapter, switching it off, putting a mute
 * device in range, advancing the main looper's clock and reading the fragment shown in the main
 * container. connectFirst chains Start.launch, Start.waitForUser, tapFirst and one second of idle
 * time into one connection.
 */
package com.valdelia.kt.bleclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.widget.LinearLayout;

import com.valdelia.kt.bleclient.stub.Start;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The phone's and the user's steps that the tests share. */
public class Phone {

    public static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public static void bluetoothOff() {
        // Sets the shadow's state; it doesn't go through the app.
        shadowOf(adapter()).setState(BluetoothAdapter.STATE_OFF);
    }

    /** A device that advertises but never answers a connection. */
    public static BluetoothDevice mute(String name, String address) {
        // No connection interceptor is set here, unlike in StandInDevice, so a connection to this
        // device is never answered.
        BluetoothDevice device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(adapter().getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        return device;
    }

    public static void idle(long millis) {
        // Advances the main looper's clock by millis and runs what falls due in that time.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    public static Fragment shown(MainActivity activity) {
        // Null when no fragment is in the main container.
        return activity.getFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /** Starts the app, waits for the list and taps its first device. */
    public static MainActivity connectFirst() {
        MainActivity activity = Start.launch();
        Start.waitForUser(activity);
        tapFirst(activity);
        idle(1000);
        return activity;
    }

    /**
     * Needs the list screen to be shown with at least one entry; otherwise the lookup or
     * getChildAt(0) gives null and the click fails.
     */
    public static void tapFirst(MainActivity activity) {
        ((LinearLayout) shown(activity).getView().findViewById(R.id.list_layout)).getChildAt(0).performClick();
    }
}
