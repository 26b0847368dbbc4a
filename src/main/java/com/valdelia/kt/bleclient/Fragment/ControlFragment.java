/*
 * Turns touch input into remote commands written over BLE: touch pad gestures go to TOUCHEVENT,
 * the buttons and the volume bar to ETC, and typed text, unchanged, to KEYBOARD, with each numeric
 * command built by send as comma-joined integers. setContext must be called before the view is
 * created, because the gesture detector and the input method lookups use that context.
 * onCreateView finds the views, attaches the shared listeners and then runs init to place
 * everything with sizes taken from ImageSave. The setting button and a resume after a new
 * connection only start reads; their answers arrive outside this class.
 */
package com.valdelia.kt.bleclient.Fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdelia.kt.bleclient.ImageSave;
import com.valdelia.kt.bleclient.MainActivity;
import com.valdelia.kt.bleclient.R;

import java.util.UUID;

import ble.valdelia.kr.cremotechble.Manager.Data.BLEData;
import ble.valdelia.kr.cremotechble.Profile.C200Profile;

/**
 * The remote control. The touch pad, the buttons, the volume bar and the keyboard write their
 * commands ("type,action") to the connected device through MainActivity.BM. Each button shows its
 * icon's focus twin while it is pressed.
 */
public class ControlFragment extends Fragment {

    Handler handler;

    /**
     * Must be set before onCreateView, since the GestureDetector is built with it and the keyboard
     * show and hide calls look up the input method service through it.
     */
    Context context;

    /**
     * Set by MainActivity on a new connection, so that the volume bar is read from the device
     * when this screen is shown.
     */
    public boolean onCreate = false;

    /**
     * While on, the volume buttons move the keystone instead of the volume.
     */
    boolean keystoneMode = false;

    View touch_pad;
    Button setting, back, home, keystone, keyboard, vol_down, vol_up;
    SeekBar volume;
    EditText keyboard_input;

    /**
     * Built in onCreateView and fed every touch on the pad by touchPadListener.
     */
    GestureDetector gestureDetector;

    public ControlFragment() {

    }

    public void setHandler(Handler handler){
        this.handler = handler;
    }

    public void setContext(Context context){
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached here; the fragment returns the view and its container adds it.
        View view = inflater.inflate(R.layout.fragment_control, container, false);
        touch_pad = view.findViewById(R.id.touch_pad);
        setting = (Button) view.findViewById(R.id.setting);
        back = (Button) view.findViewById(R.id.back);
        home = (Button) view.findViewById(R.id.home);
        keystone = (Button) view.findViewById(R.id.keystone);
        keyboard = (Button) view.findViewById(R.id.keyboard);
        vol_down = (Button) view.findViewById(R.id.vol_down);
        vol_up = (Button) view.findViewById(R.id.vol_up);
        volume = (SeekBar) view.findViewById(R.id.volume);
        keyboard_input = (EditText) view.findViewById(R.id.keyboard_input);

        // Uses the context given through setContext; if it is still null at this point, the
        // detector is built without one.
        gestureDetector = new GestureDetector(context, gestureListener);
        touch_pad.setOnTouchListener(touchPadListener);

        // All seven buttons share one click and one touch listener, which tell them apart by view
        // id, as setIcon does.
        Button[] buttons = {setting, back, home, keystone, keyboard, vol_down, vol_up};
        for (Button button : buttons) {
            button.setOnClickListener(buttonClick);
            button.setOnTouchListener(touchListener);
            // The icons are small, so the words get all of their room.
            button.setPadding(0, 0, 0, 0);
            // Every button starts with its plain icon as background; the focused icon is applied
            // only by touchListener or by the keystone toggle.
            setIcon(button, false);
        }
        // The same dot bitmap also sets the bar's height in init.
        volume.setThumb(new BitmapDrawable(getResources(), ImageSave.seekbar_dot));
        volume.setOnSeekBarChangeListener(seekBarChangeListener);
        keyboard_input.setOnEditorActionListener(editorActionListener);

        // Runs after the lookups because the layout rules refer to the other views' ids.
        init();

        return view;
    }

    /**
     * The setting button sits at the top right and the four keys along the bottom, with the volume
     * row above them and the touch pad filling the rest. Sizes come from ImageSave.
     */
    void init(){
        // The cast truncates: with a width of 1080 the margin is 43.2, so 43 pixels.
        int margin = (int) (ImageSave.getWidth() * 0.04);

        // The setting button is exactly as large as its bitmap.
        RelativeLayout.LayoutParams setting_params = new RelativeLayout.LayoutParams(ImageSave.setting.getWidth(), ImageSave.setting.getHeight());
        setting_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        setting_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setting_params.topMargin = margin;
        setting_params.rightMargin = margin;
        setting.setLayoutParams(setting_params);

        // The four keys share one bottom row; all are sized from the back bitmap, and each keeps a
        // left margin, so the gap before each key equals the margin.
        Button[] keys = {back, home, keystone, keyboard};
        for (int i = 0; i < keys.length; i++) {
            RelativeLayout.LayoutParams key_params = new RelativeLayout.LayoutParams(ImageSave.back.getWidth(), ImageSave.back.getHeight());
            key_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (i == 0) {
                key_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                // Each later key is chained to the right of the one before it, so the order in
                // keys is the order on screen.
                key_params.addRule(RelativeLayout.RIGHT_OF, keys[i - 1].getId());
            }
            key_params.leftMargin = margin;
            key_params.bottomMargin = margin;
            keys[i].setLayoutParams(key_params);
        }

        RelativeLayout.LayoutParams vol_down_params = new RelativeLayout.LayoutParams(ImageSave.vol_down.getWidth(), ImageSave.vol_down.getHeight());
        vol_down_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Being above back, which sits in the bottom row, puts the volume buttons in the row just
        // above the keys.
        vol_down_params.addRule(RelativeLayout.ABOVE, back.getId());
        vol_down_params.leftMargin = margin;
        vol_down_params.bottomMargin = margin;
        vol_down.setLayoutParams(vol_down_params);

        RelativeLayout.LayoutParams vol_up_params = new RelativeLayout.LayoutParams(ImageSave.vol_up.getWidth(), ImageSave.vol_up.getHeight());
        vol_up_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        vol_up_params.addRule(RelativeLayout.ABOVE, back.getId());
        vol_up_params.rightMargin = margin;
        vol_up_params.bottomMargin = margin;
        vol_up.setLayoutParams(vol_up_params);

        // The bar stretches between the two volume buttons, top-aligned with them, as tall as the
        // thumb dot.
        RelativeLayout.LayoutParams volume_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ImageSave.seekbar_dot.getHeight());
        volume_params.addRule(RelativeLayout.RIGHT_OF, vol_down.getId());
        volume_params.addRule(RelativeLayout.LEFT_OF, vol_up.getId());
        volume_params.addRule(RelativeLayout.ALIGN_TOP, vol_down.getId());
        volume.setLayoutParams(volume_params);

        // The text field sits above the volume row; it is shown by the keyboard button and hidden
        // again after the done action.
        RelativeLayout.LayoutParams keyboard_input_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        keyboard_input_params.addRule(RelativeLayout.ABOVE, vol_down.getId());
        keyboard_input.setLayoutParams(keyboard_input_params);

        // The pad fills what is left between the setting button and the volume row, inset by the
        // margin on all four sides.
        RelativeLayout.LayoutParams touch_pad_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        touch_pad_params.addRule(RelativeLayout.BELOW, setting.getId());
        touch_pad_params.addRule(RelativeLayout.ABOVE, vol_down.getId());
        touch_pad_params.setMargins(margin, margin, margin, margin);
        touch_pad.setLayoutParams(touch_pad_params);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing in this class clears the flag, so while it stays true every resume asks the
        // device again.
        if (onCreate) {
            MainActivity.BM.ReadBLE(C200Profile.SYNC);
        }
    }

    /**
     * Moves the volume bar to the level the device reported.
     */
    public void setVolumeSeekBar(String value) {
        // The text must be a plain integer or parseInt throws; for example "7" sets the bar to 7,
        // and setProgress clamps values outside the bar's range.
        volume.setProgress(Integer.parseInt(value));
    }

    /**
     * Writes "type,value,..." to the characteristic.
     */
    void send(UUID characteristic, int type, int... values) {
        // Type 3 with values -4 and 7 gives "3,-4,7"; with no values only "3" is sent.
        String command = String.valueOf(type);
        for (int value : values) {
            command += "," + value;
        }
        // The result of WriteBLE is ignored, so a command that could not be written is dropped
        // silently.
        MainActivity.BM.WriteBLE(characteristic, command);
    }

    /**
     * Only the seven button ids have icons; focus picks the focused bitmap, otherwise the plain
     * one.
     */
    void setIcon(View view, boolean focus) {
        Bitmap icon = null;
        switch (view.getId()) {
            case R.id.setting: icon = focus ? ImageSave.setting_focus : ImageSave.setting; break;
            case R.id.back: icon = focus ? ImageSave.back_focus : ImageSave.back; break;
            case R.id.home: icon = focus ? ImageSave.home_focus : ImageSave.home; break;
            case R.id.keystone: icon = focus ? ImageSave.keystone_focus : ImageSave.keystone; break;
            case R.id.keyboard: icon = focus ? ImageSave.keyboard_focus : ImageSave.keyboard; break;
            case R.id.vol_down: icon = focus ? ImageSave.vol_down_focus : ImageSave.vol_down; break;
            case R.id.vol_up: icon = focus ? ImageSave.vol_up_focus : ImageSave.vol_up; break;
        }
        view.setBackgroundDrawable(new BitmapDrawable(getResources(), icon));
    }

    View.OnClickListener buttonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    send(C200Profile.ETC, BLEData.TYPE_BACK, BLEData.ACTION_BACK);
                    break;
                case R.id.home:
                    send(C200Profile.ETC, BLEData.TYPE_HOME, BLEData.ACTION_HOME);
                    break;
                case R.id.vol_up:
                    // In keystone mode the same two buttons send keystone steps instead of volume
                    // steps.
                    if (keystoneMode) {
                        send(C200Profile.ETC, BLEData.TYPE_KEYSTONE, BLEData.ACTION_KEYSTONE_UP);
                    } else {
                        send(C200Profile.ETC, BLEData.TYPE_VOLUME, BLEData.ACTION_VOLUME_UP);
                    }
                    break;
                case R.id.vol_down:
                    if (keystoneMode) {
                        send(C200Profile.ETC, BLEData.TYPE_KEYSTONE, BLEData.ACTION_KEYSTONE_DOWN);
                    } else {
                        send(C200Profile.ETC, BLEData.TYPE_VOLUME, BLEData.ACTION_VOLUME_DOWN);
                    }
                    break;
                case R.id.keystone:
                    // The keystone icon stays in focus while the mode is on.
                    keystoneMode = !keystoneMode;
                    setIcon(keystone, keystoneMode);
                    break;
                case R.id.keyboard:
                    // The field is focused before showSoftInput, because the input method attaches
                    // to the focused view.
                    keyboard_input.setVisibility(View.VISIBLE);
                    keyboard_input.requestFocus();
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(keyboard_input, InputMethodManager.SHOW_IMPLICIT);
                    break;
                case R.id.setting:
                    // The answer comes to MainActivity's onCharacteristicRead.
                    MainActivity.BM.ReadBLE(C200Profile.HOTSPOT);
                    break;
            }
        }
    };

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The touch listener runs before the click. Pressing keystone while the mode is off:
            // down shows focus, up restores plain since the mode is still off, then the click
            // turns the mode on and shows focus again.
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                setIcon(v, true);
            }
            else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                setIcon(v, v == keystone && keystoneMode);
            }
            // Returning false lets the click listener get the click.
            return false;
        }
    };

    View.OnTouchListener touchPadListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning the detector's answer, which is true for the down, keeps the rest of the
            // gesture coming to the pad.
            return gestureDetector.onTouchEvent(event);
        }
    };

    /**
     * One finger moves the mouse by the whole pixels moved since the last event, a tap clicks
     * left and a long press clicks right; two fingers dragged up or down turn the wheel.
     */
    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down is what makes the detector receive the moves and the up that
            // follow.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // GestureDetector does not call this after a long press, so one press never sends both
            // clicks.
            send(C200Profile.TOUCHEVENT, BLEData.TYPE_MOUSE_LEFT, BLEData.ACTION_DOWNUP);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            send(C200Profile.TOUCHEVENT, BLEData.TYPE_MOUSE_RIGHT, BLEData.ACTION_DOWNUP);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The distances are the previous position minus the current one, so negating gives the
            // direction of the finger; the cast truncates, so -3.7 becomes a dx of 3 and moves
            // under one pixel are dropped rather than saved up.
            int dx = (int) -distanceX;
            int dy = (int) -distanceY;
            // With two or more fingers each scroll event sends one wheel step whatever the
            // distance: fingers moving up give a negative dy and so WHEEL_UP.
            if (e2.getPointerCount() > 1) {
                if (dy != 0) {
                    send(C200Profile.TOUCHEVENT, BLEData.TYPE_MOUSE_WHEEL, dy < 0 ? BLEData.ACTION_MOUSE_WHEEL_UP : BLEData.ACTION_MOUSE_WHEEL_DOWN);
                }
            } else if (dx != 0 || dy != 0) {
                // One finger sends the move as "type,dx,dy", only when at least one axis moved a
                // whole pixel.
                send(C200Profile.TOUCHEVENT, BLEData.TYPE_MOUSE_MOVE, dx, dy);
            }
            return true;
        }
    };

    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The level is sent once, as an absolute value, when the finger lets go, not on each
            // change while dragging.
            send(C200Profile.ETC, BLEData.TYPE_VOLUME_2, seekBar.getProgress());
        }
    };

    /**
     * The keyboard's done action sends the typed text; an empty text sends nothing.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Other actions return false so the editor handles them as usual.
            if (actionId != EditorInfo.IME_ACTION_DONE) {
                return false;
            }
            String text = keyboard_input.getText().toString();
            if (text.length() > 0) {
                MainActivity.BM.WriteBLE(C200Profile.KEYBOARD, text);
            }
            // The field is cleared and hidden and the keyboard closed whether or not text was
            // sent.
            keyboard_input.setText("");
            keyboard_input.setVisibility(View.GONE);
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(keyboard_input.getWindowToken(), 0);
            return true;
        }
    };
}
