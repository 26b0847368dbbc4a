/*
 * Drives MainActivity under Robolectric through its start, scan, device list, connection, timeout,
 * dropped link, dialogs and destroy. Time passes only when idle advances the main looper, so each
 * number of milliseconds marks a point before or after one of the app's delays. Devices come from
 * StandInDevice or Phone.mute, and most tests start through Start.launch, which grants the
 * location permission. Stored choices live in the "BLERemote" preferences: "auto" holds the name
 * of the device to connect to without a tap, and "check" the update dialog's flag.
 */
package com.valdelia.kt.bleclient;

import static com.valdelia.kt.bleclient.Phone.adapter;
import static com.valdelia.kt.bleclient.Phone.idle;
import static com.valdelia.kt.bleclient.Phone.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdelia.kt.bleclient.Dialog.CloseDialog;
import com.valdelia.kt.bleclient.Dialog.HotspotDialog;
import com.valdelia.kt.bleclient.Dialog.UpdateDialog;
import com.valdelia.kt.bleclient.Fragment.ControlFragment;
import com.valdelia.kt.bleclient.Fragment.DisconnectFragment;
import com.valdelia.kt.bleclient.Fragment.ListFragment;
import com.valdelia.kt.bleclient.Fragment.LoadingFragment;
import com.valdelia.kt.bleclient.Fragment.NotfoundFragment;
import com.valdelia.kt.bleclient.Fragment.SearchingFragment;
import com.valdelia.kt.bleclient.Token.BLEToken;
import com.valdelia.kt.bleclient.stub.Start;
import com.valdelia.kt.bleclient.stub.StandInDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Every test starts with the adapter off, so the app itself must switch it on, as the
        // first test asserts.
        Phone.bluetoothOff();
    }

    StandInDevice living() {
        // Constructing it adds the device's scan result, so tests may call this only to put the
        // device in range.
        return new StandInDevice("LBN100-LIVING", "00:11:22:33:44:01");
    }

    SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BLERemote", Context.MODE_PRIVATE);
    }

    @Test
    public void startShowsLogoAsksLocationSwitchesBluetoothOnAndSearches() {
        living();
        // Built directly instead of through Start.launch, so the permission request stays
        // unanswered and can be inspected.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity) instanceof LoadingFragment);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // By 200 ms the adapter is on; by 3700 ms in total the searching screen is shown with a
        // running scan.
        idle(200);
        assertTrue(adapter().isEnabled());
        idle(3500);
        assertTrue(shown(activity) instanceof SearchingFragment);
        AnimationDrawable animation = (AnimationDrawable) shown(activity).getView().findViewById(R.id.loading).getBackground();
        assertEquals(10, animation.getNumberOfFrames());
        assertFalse(shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void scanListsEachMatchingNameOnce() {
        living();
        // Same name at a second address, plus a name that doesn't match; the list must hold a
        // single LBN100-LIVING entry.
        new StandInDevice("LBN100-LIVING", "00:11:22:33:44:02");
        new StandInDevice("Speaker", "00:11:22:33:44:03");
        MainActivity activity = Start.launch();
        idle(3700);
        assertTrue(shown(activity) instanceof SearchingFragment);
        // 11700 ms after start the search has ended and the list replaced the searching screen.
        idle(8000);
        assertTrue(shown(activity) instanceof ListFragment);
        assertEquals("Screen: ListFragment\n  LBN100-LIVING", Start.screen(activity));
    }

    @Test
    public void noDeviceShowsNotFoundWhoseButtonSearchesAgain() {
        MainActivity activity = Start.launch();
        assertTrue(Start.waitForUser(activity) instanceof NotfoundFragment);
        shown(activity).getView().findViewById(R.id.main_notfound_button).performClick();
        idle(100);
        assertTrue(shown(activity) instanceof SearchingFragment);
        // Exactly one scan callback, so searching again doesn't leave the earlier scan registered
        // as well.
        assertEquals(1, shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().size());
        idle(8000);
        assertTrue(shown(activity) instanceof NotfoundFragment);
    }

    @Test
    public void tapConnectsShowsControlAndStoresName() {
        living();
        MainActivity activity = Start.launch();
        Start.waitForUser(activity);
        Phone.tapFirst(activity);
        // The tap stops the scan before connecting.
        assertTrue(shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        idle(100);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        idle(1000);
        assertFalse(progress.isShowing());
        assertTrue(shown(activity) instanceof ControlFragment);
        assertEquals("LBN100-LIVING", preferences().getString("auto", null));
        // Ten more seconds pass without the screen changing or Bluetooth going off.
        idle(10000);
        assertTrue(shown(activity) instanceof ControlFragment);
        assertTrue(adapter().isEnabled());
    }

    @Test
    public void noAnswerIn10SecondsSwitchesBluetoothOffAndShowsDisconnect() {
        // Never answers the connection, so only the app's own timeout ends the wait.
        Phone.mute("LBN100-MUTE", "00:11:22:33:44:09");
        MainActivity activity = Start.launch();
        Start.waitForUser(activity);
        Phone.tapFirst(activity);
        // At 9900 ms the dialog still shows; at 10100 ms Bluetooth is off, the dialog is closed
        // and the disconnect screen is shown.
        idle(9900);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle(200);
        assertFalse(adapter().isEnabled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shown(activity) instanceof DisconnectFragment);
    }

    @Test
    public void storedNameConnectsWithoutTap() {
        living();
        new StandInDevice("LBN100-BEDROOM", "00:11:22:33:44:02");
        // Both devices are in range, and the stored name picks the second one.
        preferences().edit().putString("auto", "LBN100-BEDROOM").commit();
        MainActivity activity = Start.launch();
        idle(4500);
        assertTrue(shown(activity) instanceof ControlFragment);
        BluetoothGatt gatt = shadowOf(adapter().getRemoteDevice("00:11:22:33:44:02")).getBluetoothGatts().get(0);
        assertTrue(shadowOf(gatt).isConnected());
        // No GATT was opened to the other address, so only the stored name was connected.
        assertTrue(shadowOf(adapter().getRemoteDevice("00:11:22:33:44:01")).getBluetoothGatts().isEmpty());
    }

    @Test
    public void newConnectionTakesTheDeviceVolume() {
        living().volume = 9;
        MainActivity activity = Phone.connectFirst();
        assertEquals(9, ((SeekBar) shown(activity).getView().findViewById(R.id.volume)).getProgress());
    }

    @Test
    public void settingReadsHotspot() {
        StandInDevice device = living();
        MainActivity activity = Phone.connectFirst();
        shown(activity).getView().findViewById(R.id.setting).performClick();
        // With the hotspot off, the setting button opens the browser on the device's address.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://192.168.1.1", browser.getDataString());

        // Now the HOTSPOT read answers 1, and 10 ms later the hotspot dialog shows instead; its OK
        // button closes it.
        device.hotspot = true;
        shown(activity).getView().findViewById(R.id.setting).performClick();
        idle(10);
        assertTrue(ShadowDialog.getLatestDialog() instanceof HotspotDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void droppedLinkWithStoredNameSearchesAndReconnects() {
        StandInDevice device = living();
        // connectFirst stores the name under "auto", as the tap test shows, so the app searches
        // again after the drop.
        MainActivity activity = Phone.connectFirst();
        BluetoothGatt dropped = shadowOf(device.device).getBluetoothGatts().get(0);
        device.drop();
        idle(100);
        assertTrue(shown(activity) instanceof SearchingFragment);
        // The dropped GATT is closed before the new search; within 1000 ms the app connects again.
        assertTrue(shadowOf(dropped).isClosed());
        idle(1000);
        assertTrue(shown(activity) instanceof ControlFragment);
    }

    @Test
    public void droppedLinkWithoutStoredNameShowsDisconnectWhoseButtonSearches() {
        StandInDevice device = living();
        MainActivity activity = Phone.connectFirst();
        // Removed after connecting, so the drop finds no stored name and shows the disconnect
        // screen.
        preferences().edit().remove("auto").commit();
        device.drop();
        idle(100);
        assertTrue(shown(activity) instanceof DisconnectFragment);
        shown(activity).getView().findViewById(R.id.disconnect_button).performClick();
        idle(100);
        assertTrue(shown(activity) instanceof SearchingFragment);
        // The device still advertises, so the new search ends in the list, not in an automatic
        // connection.
        idle(8000);
        assertTrue(shown(activity) instanceof ListFragment);
    }

    @Test
    public void backAsksBeforeClosing() {
        MainActivity activity = Start.launch();
        activity.onBackPressed();
        Dialog close = ShadowDialog.getLatestDialog();
        assertTrue(close instanceof CloseDialog);
        // Negative closes the dialog and keeps the activity; a second back press opens the dialog
        // again, and positive finishes the activity.
        close.findViewById(R.id.negative).performClick();
        assertFalse(close.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateDialogGoesOnAndNotAgainStoresCheck() {
        // With "check" false, the update dialog appears on launch.
        preferences().edit().putBoolean("check", false).commit();
        Start.launch();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof UpdateDialog);
        // show_later goes on to switch Bluetooth on and leaves "check" false.
        update.findViewById(R.id.show_later).performClick();
        idle(200);
        assertTrue(adapter().isEnabled());
        assertFalse(preferences().getBoolean("check", true));

        // Bluetooth is switched off again so that the second launch must switch it on after
        // notAgain, which stores true.
        Phone.bluetoothOff();
        Start.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.notAgain).performClick();
        idle(200);
        assertTrue(adapter().isEnabled());
        assertTrue(preferences().getBoolean("check", false));
    }

    @Test
    public void refusedPermissionEndsTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A denied location permission is enough to finish the activity.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyDisconnectsStopsScanClosesAndFreesImages() {
        living();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Granted by hand, as launch does, so that the controller stays available for the destroy
        // steps.
        controller.get().onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(3700);
        // Connects by calling ConnectBLE on MainActivity.BM directly instead of tapping the list.
        MainActivity.BM.ConnectBLE(adapter().getRemoteDevice("00:11:22:33:44:01"));
        idle(1000);
        BluetoothGatt gatt = shadowOf(adapter().getRemoteDevice("00:11:22:33:44:01")).getBluetoothGatts().get(0);
        // After destroy, the GATT is disconnected and closed, no scan callback is left, the logo
        // bitmap is recycled and MainActivity.BM is null.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(gatt).isConnected());
        assertTrue(shadowOf(gatt).isClosed());
        assertTrue(shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        assertTrue(ImageSave.logo.isRecycled());
        assertNull(MainActivity.BM);
    }

    @Test
    public void tokenNameConnectsThroughBM() {
        StandInDevice device = living();
        MainActivity activity = Start.launch();
        idle(3700);
        // A token built by hand for the in-range device; a click on its first child, a TextView,
        // shows the control screen within 1000 ms.
        BLEToken token = new BLEToken(activity, new ScanResult(device.device, null, -50, 0));
        token.setToken("LBN100-LIVING", "00:11:22:33:44:01", "Disconnected");
        ((TextView) token.getChildAt(0)).performClick();
        idle(1000);
        assertTrue(shown(activity) instanceof ControlFragment);
    }
}
