package com.valdelia.kt.bleclient.Fragment;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;

import com.valdelia.kt.bleclient.MainActivity;
import com.valdelia.kt.bleclient.Phone;
import com.valdelia.kt.bleclient.R;
import com.valdelia.kt.bleclient.stub.StandInDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import ble.valdelia.kr.cremotechble.Profile.C200Profile;

@RunWith(RobolectricTestRunner.class)
public class ControlFragmentTest {

    StandInDevice device;
    View view;
    /**
     * Down time of the current gesture; only ACTION_DOWN sets it, so each later event of the same
     * gesture carries it.
     */
    long down;

    @Before
    public void setUp() {
        // Bluetooth starts off, so connectFirst runs the app's whole start, from switching it on
        // to tapping the first listed device.
        Phone.bluetoothOff();
        device = new StandInDevice("LBN100-LIVING", "00:11:22:33:44:01");
        MainActivity activity = Phone.connectFirst();
        view = Phone.shown(activity).getView();
    }

    void click(int id) {
        view.findViewById(id).performClick();
    }

    /** One event on the touch pad; each pointer's x, y follow in pairs. */
    void touch(int action, float... xy) {
        // A trailing unpaired value is dropped by the integer division; pointer ids run from 0 to
        // count-1 in the order given.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        if (action == MotionEvent.ACTION_DOWN) {
            down = SystemClock.uptimeMillis();
        }
        view.findViewById(R.id.touch_pad).dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Empty when nothing has been written to ETC yet.
     */
    List<String> etc() {
        return device.received(C200Profile.ETC);
    }

    @Test
    public void keysAndVolumeBarWriteEtc() {
        click(R.id.back);
        click(R.id.home);
        click(R.id.vol_up);
        click(R.id.vol_down);
        SeekBar volume = (SeekBar) view.findViewById(R.id.volume);
        long time = SystemClock.uptimeMillis();
        // All three events share one time, so the drag takes no clock time. It starts mid-bar and
        // ends at full width, and only one entry is expected for it, after the four key entries.
        volume.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, volume.getWidth() / 2, 5, 0));
        volume.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, volume.getWidth(), 5, 0));
        volume.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, volume.getWidth(), 5, 0));
        assertEquals(Arrays.asList("60,4", "50,3", "20,24", "20,25", "21,15"), etc());
    }

    @Test
    public void keystoneModeTurnsVolumeButtonsIntoKeystone() {
        // The keystone clicks write nothing to ETC. While the mode is on, the volume buttons write
        // 10,1 and 10,0. After the second click, vol_up writes the same 20,24 as in the test
        // above.
        click(R.id.keystone);
        click(R.id.vol_up);
        click(R.id.vol_down);
        click(R.id.keystone);
        click(R.id.vol_up);
        assertEquals(Arrays.asList("10,1", "10,0", "20,24"), etc());
    }

    @Test
    public void keyboardDoneSendsTextAndNothingWhenEmpty() {
        click(R.id.keyboard);
        EditText input = (EditText) view.findViewById(R.id.keyboard_input);
        assertEquals(View.VISIBLE, input.getVisibility());
        // With the field empty, DONE must write nothing, since the list below holds a single
        // entry.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        click(R.id.keyboard);
        input.setText("héllo");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(Arrays.asList("héllo"), device.received(C200Profile.KEYBOARD));
        assertEquals(View.GONE, input.getVisibility());
    }

    @Test
    public void touchPadMovesTapsPressesAndScrolls() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // Each move is sent as the change from the last point: 130-100=30 and 110-100=10, then
        // 125.5-130=-4.5 and 112-110=2, which is expected as -4,2.
        touch(MotionEvent.ACTION_MOVE, 130, 110);
        touch(MotionEvent.ACTION_MOVE, 125.5f, 112);
        touch(MotionEvent.ACTION_UP, 125.5f, 112);

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        // The first gesture is a quick tap and the second holds 1000 ms before lifting. That hold
        // is the only difference between them, and they are expected as 1,2 and 0,2.
        Phone.idle(1000);

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        Phone.idle(1000);
        touch(MotionEvent.ACTION_UP, 100, 100);

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // Second finger at pointer index 1. Both fingers then move up 30 together and back down
        // 20, expected as 3,1 and 3,-1.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 70, 150, 70);
        touch(MotionEvent.ACTION_MOVE, 100, 90, 150, 90);
        assertEquals(Arrays.asList("2,30,10", "2,-4,2", "1,2", "0,2", "3,1", "3,-1"), device.received(C200Profile.TOUCHEVENT));
    }
}
