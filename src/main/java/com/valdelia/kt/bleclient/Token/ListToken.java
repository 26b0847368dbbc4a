/*
 * Shows one tappable rounded card labelled with a scanned device's name. A tap stops scanning,
 * connects to that device and posts a message whose arg1 is MainActivity.LIST_FRAGMENT to the
 * handler given by setHandler. The label is set once at construction, while getName and getAddress
 * read from the stored scan result's device each time they are called.
 */
package com.valdelia.kt.bleclient.Token;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdelia.kt.bleclient.MainActivity;
import com.valdelia.kt.bleclient.R;

public class ListToken extends LinearLayout implements View.OnClickListener {

    private ScanResult scanResult = null;

    private TextView Name;
    private Context mContext;
    private Handler handler;

    public ListToken(Context context, ScanResult sr ) {
        super(context);
        mContext = context;
        scanResult = sr;
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void init()
    {
        // The whole card is the click target, not just the text inside it.
        setOnClickListener(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 10, 10, 10);

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(lp);

        // 하얀테두리의 둥근 사각형 배경 (클릭시 반응)
        setBackgroundResource(R.drawable.round_selector);

        // Vertical padding of 50 px on each side, plus the name's 10 px margins, makes the card
        // noticeably taller than its single line of text.
        setPadding(10,50,10,50);

        Name = new TextView(mContext);
        lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        Name.setLayoutParams(lp);
        // The label is read once here, so a later change to the device name is not shown, though
        // getName would return it.
        Name.setText(scanResult.getDevice().getName());
        Name.setTextSize(24.0f);
        Name.setTextColor(Color.WHITE);
        lp = (LinearLayout.LayoutParams) Name.getLayoutParams();
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.topMargin = 10;
        lp.bottomMargin = 10;
        Name.setLayoutParams(lp);

        addView(Name);
    }

    public void setHandler(Handler h) {
        this.handler = h;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public String getName() {
        return scanResult.getDevice().getName();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public String getAddress() {
        return scanResult.getDevice().getAddress();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onClick(View view) {
        // Scanning is stopped before the connect call, so no scan is still running while
        // connecting.
        MainActivity.BM.StopBLE_Scan();
        MainActivity.BM.ConnectBLE( scanResult.getDevice() );

        // The handler field stays null until setHandler is called, so setHandler must come before
        // the first tap or sendMessage fails here.
        Message msg = new Message();
        msg.arg1 = MainActivity.LIST_FRAGMENT;
        handler.sendMessage(msg);
    }
}
