/*
 * Runs a Bluetooth LE remote-control client as a chain of Handler steps, each swapping one
 * fragment into R.id.main_fragment. On start it requests fine location permission and may show an
 * update dialog. It then waits for the adapter to turn on, scans for eight seconds, and shows
 * either the found-device list or a not-found screen. Scan results whose names contain a
 * configured fragment are kept once per name, and a device matching the name saved under "auto" is
 * connected without user action. Service discovery shows the control fragment and saves the device
 * name, and a disconnect either rescans or shows the disconnect screen.
 */
package com.valdelia.kt.bleclient;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import ble.valdelia.kr.cremotechble.Callback.BleClientCallbackable;
import ble.valdelia.kr.cremotechble.Manager.BLE.BLEClinentManager;
import ble.valdelia.kr.cremotechble.Manager.Permission.PermissionManager;
import ble.valdelia.kr.cremotechble.Profile.C200Profile;

import com.valdelia.kt.bleclient.Dialog.CloseDialog;
import com.valdelia.kt.bleclient.Dialog.HotspotDialog;
import com.valdelia.kt.bleclient.Dialog.UpdateDialog;
import com.valdelia.kt.bleclient.Fragment.ControlFragment;
import com.valdelia.kt.bleclient.Fragment.DisconnectFragment;
import com.valdelia.kt.bleclient.Fragment.ListFragment;
import com.valdelia.kt.bleclient.Fragment.LoadingFragment;
import com.valdelia.kt.bleclient.Fragment.NotfoundFragment;
import com.valdelia.kt.bleclient.Fragment.SearchingFragment;
import com.valdelia.kt.bleclient.Token.ListToken;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity{

    /**
     * Log tag taken from the runtime class, so a subclass would log under its own simple name.
     */
    final String TAG = this.getClass().getSimpleName();
    /**
     * Gates most trace logs; the permission OK and NO messages in onRequestPermissionsResult are
     * logged regardless.
     */
    public static final boolean DEBUG = true;
    BluetoothAdapter adapter;
    /**
     * Devices found in the current scan pass; emptied by setSearchingFragment at the start of
     * every pass and again on disconnect.
     */
    ArrayList<ListToken> BLEList = new ArrayList<>();
    /**
     * Static, and replaced with a new manager on every successful scan pass; it is null before the
     * first pass and after onDestroy.
     */
    public static BLEClinentManager BM;
    /**
     * A scanned name is accepted when it contains any entry here anywhere in the string, not only
     * as a prefix.
     */
    public static final String[] scanDeviceName = {"LBN100-"};
    LoadingFragment loadingFragment;
    SearchingFragment searchingFragment;
    NotfoundFragment notfoundFragment;
    DisconnectFragment disconnectFragment;
    ListFragment listFragment;
    ControlFragment controlFragment;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    Bundle bundle;
    UpdateDialog updateDialog;
    HotspotDialog hotspotDialog;
    ProgressDialog progressDialog;
    public static DisplayMetrics displaymetrics;
    SharedPreferences sharedPreferences;
    /**
     * Preferences file holding "check", which skips the update dialog, and "auto", the name of the
     * last device whose services were discovered.
     */
    String spName = "BLERemote";
    PermissionManager permissionManager;
    CloseDialog closeDialog;

    BluetoothDevice current_bluetoothDevice;


    /**
     * Codes the fragments put in Message.arg1 for fragmentHandler; LOADING_FRAGMENT and
     * SEARCHING_FRAGMENT have no case there and are ignored.
     */
    public final static int LOADING_FRAGMENT = 1;
    public final static int SEARCHING_FRAGMENT = 2;
    public final static int NOTFOUND_FRAGMENT = 3;
    public final static int DISCONNECT_FRAGMENT = 4;
    public final static int LIST_FRAGMENT = 5;


    /**
     * Polls the adapter every 500 ms until it reports STATE_ON, then starts a scan pass 3 s later.
     * Each poll in STATE_OFF asks for enable again, while transitional states such as
     * STATE_TURNING_ON just wait.
     */
    Handler checkBluetooth_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(adapter.getState() == BluetoothAdapter.STATE_ON){
                loading_handler.sendEmptyMessageDelayed(0,3000);

            }else if(adapter.getState() == BluetoothAdapter.STATE_OFF)
            {
                adapter.enable();
                checkBluetooth_handler.sendEmptyMessageDelayed(0, 500);
            }else
                checkBluetooth_handler.sendEmptyMessageDelayed(0, 500);
        }
    };

    /**
     * Starts one scan pass. If the adapter is still off it asks for enable and retries after one
     * second; each retry shows the searching screen again and clears BLEList again.
     */
    Handler loading_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try{
                setSearchingFragment();
                if(!adapter.isEnabled()) {
                    if(DEBUG) {
                        Log.e(TAG, "BT disable -> enable");
                    }
                    adapter.enable();
                    loading_handler.sendEmptyMessageDelayed(0,1000);

                }
                else{
                    // A new instance replaces the static one on each successful pass, which
                    // includes every rescan after a disconnect. The old one's scan is stopped and
                    // its connection closed first.
                    if(BM!=null) {
                        BM.StopBLE_Scan();
                        BM.close();
                    }
                    // Scan results and GATT events for this manager arrive through
                    // bleClientCallbackable.
                    BM = new BLEClinentManager(getApplicationContext(),bleClientCallbackable);
                    BM.StartBLE_Scan();
                    // After 8 s, searching_handler picks the list screen if BLEList has any entry,
                    // else the not-found screen.
                    searching_handler.sendEmptyMessageDelayed(0, 8000);
                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    };

    Handler searching_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(!(BLEList.size()==0))
            {
                setListFragment();
            }else{
                setNotfoundFragment();
            }
        }
    };

    /**
     * Handles fragment actions. The not-found and disconnect screens both start a new scan pass at
     * once, and a connect click in the list only shows the progress dialog, which arms its 10 s
     * timeout.
     */
    Handler fragmentHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // The code is read from arg1, not what.
            switch (msg.arg1){
                case NOTFOUND_FRAGMENT:
                    loading_handler.sendEmptyMessage(0);
                    //Notfound Fragment -> Loading Fragment
                    break;
                case DISCONNECT_FRAGMENT:
                    loading_handler.sendEmptyMessage(0);
                    //Disconnect Fragment -> Loading Fragment
                    break;
                case LIST_FRAGMENT:
                    //List Fragment -> connect clicked
                    showProgressDialog();
                    break;
            }
        }
    };

    /**
     * Either update-dialog button moves on to the Bluetooth check after 100 ms. Only notAgain also
     * stores "check" as true, so later launches skip the dialog.
     */
    View.OnClickListener updateDialogButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.notAgain:
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putBoolean("check",true);
                    edit.commit();
            }
            checkBluetooth_handler.sendEmptyMessageDelayed(0,100);
            updateDialog.dismiss();
        }
    };
    BleClientCallbackable bleClientCallbackable = new BleClientCallbackable() {
        @TargetApi(21)
        @Override
        public void BleCallback(ScanResult scanResult) {

            ListToken listToken;
            // Every name fragment is tested. A device matching two fragments is still added once,
            // because on the second match the duplicate scan finds the token added on the first.
            for(int i=0; i<scanDeviceName.length; i++)
            {
                if (scanResult.getDevice().getName() != null &&
                        scanResult.getDevice().getName().contains(scanDeviceName[i])) {

                    // Duplicates are judged by name alone. Two devices sharing a name but not an
                    // address count as one, and the first one seen is kept.
                    boolean Duplicate = false;
                    for (int j = 0; j < BLEList.size(); j++) {
                        if (BLEList.get(j).getName() != null && scanResult.getDevice().getName() != null) {
                            if (BLEList.get(j).getName().equals(scanResult.getDevice().getName())) {
                                Duplicate = true;
                                break;
                            }
                        }
                    }
                    if (!Duplicate) {
                        if(DEBUG)
                            Log.e(TAG, "devtrace C200 token add " + scanResult.getDevice().getName() + " " + scanResult.getDevice().getAddress());
                        listToken = new ListToken(MainActivity.this, scanResult);
                        BLEList.add(listToken);
                        //if BLE Found fragment is visible.
                        if(listFragment.isVisible){
                            listFragment.addListToken(listToken);
                        }else{
                            listFragment.addListToken(listToken);
                            // This connect is made without showProgressDialog, so no connecting
                            // timeout is armed for it.
                            if(isAutoConnect(scanResult.getDevice())) {
                                BM.ConnectBLE(scanResult.getDevice());
                            }
                        }


                    }
                }
            }
        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt) {
            // Stops scanning, drops the progress dialog together with its timeout, and shows the
            // controls before anything else runs.
            BM.StopBLE_Scan();
            dismissProgressDialog();
            setControlFragment();
            controlFragment.onCreate = true;
            // Cancels queued check, scan-pass and result steps, so a pending rescan or list switch
            // cannot replace the control fragment after the connection is made.
            checkBluetooth_handler.removeCallbacksAndMessages(null);
            loading_handler.removeCallbacksAndMessages(null);
            searching_handler.removeCallbacksAndMessages(null);
            connectingTimeOutHandler.removeCallbacksAndMessages(null);

            if(DEBUG)
                Log.e(TAG,"devtrace Connected save device name: "+ gatt.getDevice().getName());
            // The saved name makes later scans auto-connect to this device. It also makes a
            // disconnect start a rescan instead of showing the disconnect screen.
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("auto",gatt.getDevice().getName());
            edit.commit();
            current_bluetoothDevice = gatt.getDevice();
        }

        @Override
        public void onDisconnected() {
            if(DEBUG)
                Log.e(TAG,"devtrace onDisconnected");


            // Clears the list so the next scan pass starts empty, even when it runs through
            // loading_handler without going through fragmentHandler.
            dismissProgressDialog();
            controlFragment.onCreate = false;
            BLEList.clear();
            String savedDeviceName = sharedPreferences.getString("auto",null);

            if(savedDeviceName == null){
                //Disconnect Fragment
                setDisconnectFragment();
            }else {
                // With a name saved, a full scan pass runs right away, so the manager is recreated
                // and auto-connect can find the same device again.
                loading_handler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status, byte[] value) {
            // Characteristic values are read as comma-separated text, and only the field at index
            // 1 is used, so a value needs at least two fields. For example, a SYNC value of "a,7"
            // sets the volume bar from "7".
            if(characteristic.getUuid().toString().equals(C200Profile.SYNC.toString())){
                // Decodes with the platform default charset.
                String msg = new String(value);
                String[] Tokens = Tokenizer(msg,",");
                controlFragment.setVolumeSeekBar(Tokens[1]);
            }else if(characteristic.getUuid().toString().equals(C200Profile.HOTSPOT.toString())){
                String msg = new String(value);
                String[] Tokens = Tokenizer(msg,",");
                // A field of "0" opens a fixed address in a browser, "1" shows the hotspot dialog,
                // and any other value does nothing.
                if(Tokens[1].equals("0")){
                    if(DEBUG) {
                        Log.e("devtrace", "devtrace hotspot 0");
                    }
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://192.168.1.1")));
                }else if(Tokens[1].equals("1")){
                    if(DEBUG) {
                        Log.e("devtrace", "devtrace hotspot 1");
                    }
                    // Goes through a Handler created while the activity was constructed, so the
                    // dialog is built on that thread's looper, not on the callback's thread.
                    showHotspotDialogHandler.sendEmptyMessage(0);

                }
            }
        }
    };

    Handler showHotspotDialogHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            showHotspotDialog();
        }
    };
    /**
     * Fires 10 s after showProgressDialog unless dismissProgressDialog removes it first. It then
     * turns Bluetooth off and shows the disconnect screen.
     */
    Handler connectingTimeOutHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(DEBUG) {
                Log.e(TAG, "devtrace connecting timeout bt off");
            }
            adapter.disable();
            dismissProgressDialog();
            setDisconnectFragment();
        }
    };
    /**
     * Every set* method replaces the single fragment slot. commitAllowingStateLoss lets delayed
     * handler steps switch screens even after the activity state has been saved, though such a
     * switch can be lost when the state is restored.
     */
    void setLoadingFragment(){
        loadingFragment.setContext(MainActivity.this);
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_fragment,loadingFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Clearing here is what makes every scan pass, including enable retries, start with an empty
     * list.
     */
    void setSearchingFragment(){
        BLEList.clear();
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_fragment,searchingFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    void setNotfoundFragment(){
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_fragment,notfoundFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    void setDisconnectFragment(){
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_fragment,disconnectFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    void setListFragment(){
        // The list fragment is given BLEList before it is shown, so it can draw the devices found
        // during the pass.
        listFragment.setBLEList(BLEList);
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_fragment,listFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    void setControlFragment(){
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_fragment,controlFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //set display
        displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        //set ImageSave;
        ImageSave.init(this,displaymetrics.widthPixels,displaymetrics.heightPixels);

        //create beans
        bundle = new Bundle();
        // getDefaultAdapter returns null on a device without Bluetooth, and the handlers call
        // adapter methods without a null check.
        adapter = BluetoothAdapter.getDefaultAdapter();
        loadingFragment = new LoadingFragment();
        searchingFragment = new SearchingFragment();
        notfoundFragment = new NotfoundFragment();
        disconnectFragment = new DisconnectFragment();
        listFragment = new ListFragment();
        // Each fragment is created once and reused for every later switch, so state kept in a
        // fragment survives across scan passes.
        controlFragment = new ControlFragment();

        //bring fragment to set fragment handler
        searchingFragment.setHandler(fragmentHandler);
        notfoundFragment.setHandler(fragmentHandler);
        disconnectFragment.setHandler(fragmentHandler);
        listFragment.setHandler(fragmentHandler);
        controlFragment.setHandler(fragmentHandler);


        controlFragment.setContext(this);

        //Main activity create
        setLoadingFragment();
        // The permission request and the Bluetooth chain run side by side. showUpdateDialog must
        // run here, because it loads sharedPreferences, which the callbacks and isAutoConnect
        // read.
        setPermission();
        showUpdateDialog();

    }

    private void setPermission(){
        permissionManager = new PermissionManager(this);
        permissionManager.ActivityPermissonRequest(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * True only when a name is saved and equals the device's name; a device with a null name never
     * matches.
     */
    boolean isAutoConnect(BluetoothDevice bluetoothDevice){
        String savedDeviceName = sharedPreferences.getString("auto",null);
        if(savedDeviceName!=null){
            if(savedDeviceName.equals(bluetoothDevice.getName())){
                return true;
            }else{
                return false;
            }
        }else {
            return false;
        }
    }

    /**
     * String.split treats the separator as a regular expression and drops trailing empty fields.
     * For example, "a,b," gives two tokens.
     */
    String[] Tokenizer(String value,String token){
        return value.split(token);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0 is handled. An empty result or a denied first permission closes the
        // activity.
        switch(requestCode){
            case 0:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e(this.TAG, "devtrace Permission OK");
                }else{
                    Log.e(this.TAG, "devtrace Permission NO");
                    finish();
                }
                break;
        }
    }

    void showHotspotDialog(){
        hotspotDialog = new HotspotDialog(this);
        hotspotDialog.setCanceledOnTouchOutside(false);
        hotspotDialog.show();
    }

    /**
     * Back never leaves directly; the positive button of this dialog finishes the activity, and
     * the negative one only closes the dialog.
     */
    void showCloseDialog(){
        closeDialog = new CloseDialog(this);
        closeDialog.setNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog.dismiss();
            }
        });
        closeDialog.setPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                closeDialog.dismiss();

            }
        });
        closeDialog.setCanceledOnTouchOutside(false);
        closeDialog.show();
    }

    void showUpdateDialog(){
        sharedPreferences = getSharedPreferences(spName,0);
        // The default is true, so unless "check" was stored as false the dialog is skipped and the
        // Bluetooth check starts after 100 ms.
        boolean boolean_notAgain = sharedPreferences.getBoolean("check",true);
        if(boolean_notAgain){
            checkBluetooth_handler.sendEmptyMessageDelayed(0, 100);
        }else{
            updateDialog = new UpdateDialog(MainActivity.this);
            updateDialog.setButtonClickListener(updateDialogButtonClickListener);
            updateDialog.setCancelable(false);
            updateDialog.setCanceledOnTouchOutside(false);
            updateDialog.show();
        }

    }

    /**
     * Each call builds a new dialog that cannot be cancelled by the user and arms a fresh 10 s
     * connecting timeout.
     */
    void showProgressDialog(){
        progressDialog = new ProgressDialog(this,R.style.progress_dialog);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.connecting));
        progressDialog.show();
        connectingTimeOutHandler.sendEmptyMessageDelayed(0,10000);
    }

    /**
     * Works when no dialog is showing, and it always removes the pending connecting timeout as
     * well.
     */
    void dismissProgressDialog(){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        connectingTimeOutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Cancels queued steps of the scan chain and any pending fragment actions.
     */
    void removeHandler(){
        checkBluetooth_handler.removeCallbacksAndMessages(null);
        loading_handler.removeCallbacksAndMessages(null);
        searching_handler.removeCallbacksAndMessages(null);
        fragmentHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        showCloseDialog();
    }

    @Override
    protected void onDestroy() {
        removeHandler();
        // Disconnects, stops scanning and closes the static manager, then nulls it so a later
        // activity starts with no stale manager.
        if(BM!=null) {
            BM.DisconnectBLE();
            BM.StopBLE_Scan();
            BM.close();
            BM = null;
        }
        dismissProgressDialog();
        ImageSave.recycleAll();
        super.onDestroy();
    }
}
