package com.valdelia.kt.bleclient.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdelia.kt.bleclient.MainActivity;
import com.valdelia.kt.bleclient.R;
import com.valdelia.kt.bleclient.Fragment.LoadingFragment;
import com.valdelia.kt.bleclient.Fragment.SearchingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app under Robolectric, the Android host here, and does the phone's and the user's
 * part: the phone's Bluetooth is off, two stand-in devices are in range, the location permission
 * is granted when asked. It prints what the screen shows once the app waits for the user.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        new StandInDevice("LBN100-LIVING", "00:11:22:33:44:01");
        new StandInDevice("LBN100-BEDROOM", "00:11:22:33:44:02");
        MainActivity activity = launch();
        waitForUser(activity);
        System.out.println(screen(activity));
    }

    /** Android starts MainActivity; the user allows the location permission it asks for. */
    public static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        return activity;
    }

    /** Lets the app's handlers run until it leaves the loading and searching screens. */
    public static Fragment waitForUser(MainActivity activity) {
        for (int second = 0; second < 30; second++) {
            Fragment shown = activity.getFragmentManager().findFragmentById(R.id.main_fragment);
            if (shown != null && !(shown instanceof LoadingFragment) && !(shown instanceof SearchingFragment)) {
                return shown;
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        return activity.getFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /** The shown fragment's name and every text on it, one a line. */
    public static String screen(MainActivity activity) {
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.main_fragment);
        StringBuilder text = new StringBuilder("Screen: " + shown.getClass().getSimpleName());
        texts(shown.getView(), text);
        return text.toString();
    }

    static void texts(View view, StringBuilder text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            text.append("\n  ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
