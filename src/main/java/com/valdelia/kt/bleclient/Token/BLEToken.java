/*
 * Builds one horizontal row that shows a scanned device's name, state and address in three text
 * columns. Tapping the name column starts a connection to that scan result's device. The columns
 * show placeholder headings until setToken fills them, and the getters read back whatever text is
 * on screen.
 */
package com.valdelia.kt.bleclient.Token;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdelia.kt.bleclient.MainActivity;

public class BLEToken extends LinearLayout implements View.OnClickListener {

    final String TAG = this.getClass().getSimpleName();
    private Paint paint = null;

    /**
     * Used only in onClick, which passes its device to ConnectBLE, so it must be non-null by the
     * time the name is tapped.
     */
    private ScanResult scanResult = null;

    private TextView Name;
    private TextView State;
    private TextView Address;

    private Context mContext;

    public BLEToken(Context context, ScanResult sr ) {
        super(context);
        mContext = context;
        scanResult = sr;
        init();
    }

    private void init()
    {
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(1);
        setOrientation(HORIZONTAL);
        // The column weights 0.4, 0.2 and 0.4 add up to this sum, and each column has zero width,
        // so a 1000 px row gives Name 400, State 200 and Address 400 px, less the background's
        // padding.
        setWeightSum(1.0f);
        // The row height is fixed at 200 px rather than wrapped to the text.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 200);
        setLayoutParams(lp);
        setBackgroundResource(android.R.drawable.editbox_background_normal);

        Name = new TextView(mContext);
        lp = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
        Name.setLayoutParams(lp);
        Name.setText("Name");
        Name.setGravity(Gravity.CENTER);
        lp = (LinearLayout.LayoutParams)Name.getLayoutParams();
        lp.weight = 0.4f;
        Name.setLayoutParams(lp);
        Name.setTextColor(Color.BLACK);

        State = new TextView(mContext);
        lp = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
        State.setLayoutParams(lp);
        State.setText("State");
        State.setGravity(Gravity.CENTER);
        lp = (LinearLayout.LayoutParams)State.getLayoutParams();
        lp.weight = 0.2f;
        State.setLayoutParams(lp);
        State.setTextColor(Color.BLACK);

        Address = new TextView(mContext);
        lp = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
        Address.setLayoutParams(lp);
        Address.setText("Address");
        Address.setGravity(Gravity.CENTER);
        lp = (LinearLayout.LayoutParams)Address.getLayoutParams();
        lp.weight = 0.4f;
        Address.setLayoutParams(lp);
        Address.setTextColor(Color.BLACK);

        // Only Name gets the listener, so onClick fires only for taps on the name column, and
        // State and Address ignore taps.
        Name.setOnClickListener(this);

        addView(Name);
        addView(State);
        addView(Address);
    }

    /**
     * Arguments come in name, address, state order, unlike the on-screen column order of name,
     * state, address.
     */
    public void setToken(String n, String a, String s) {
        Name.setText(n);
        Address.setText(a);
        State.setText(s);
    }

    /**
     * Returns the displayed text, so before setToken this is the placeholder "Name"; the other two
     * getters behave the same way.
     */
    public String getName() {
        return Name.getText().toString();
    }

    public String getAddress() {
        return Address.getText().toString();
    }

    public String getState() {
        return State.getText().toString();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onClick(View view) {
        if(view instanceof TextView) {
            TextView PosToken = (TextView) view;
            // only the name column starts a connection
            if (PosToken.equals(Name)) {
                Log.e(TAG,"Click is Name");
                MainActivity.BM.ConnectBLE( scanResult.getDevice() );
            }
        }
    }

    /**
     * Inside this class the TextView field named State obscures this enum, so State.setText in
     * init and setToken refers to the field.
     */
    public enum State {
        Connected,
        Connecting,
        Disconnected,
        Disconnecting
    }

}
