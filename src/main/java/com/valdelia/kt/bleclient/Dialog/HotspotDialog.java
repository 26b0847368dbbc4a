/*
 * Shows the dialog_hotspot layout without a title bar; the message view is looked up, but its text
 * is not set here, and the ok button only dismisses the dialog.
 */
package com.valdelia.kt.bleclient.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valdelia.kt.bleclient.R;

/**
 * Dialog with no title bar telling that the device's hotspot is on; its one button closes it.
 */
public class HotspotDialog extends Dialog {

    TextView message;
    Button ok;

    public HotspotDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the window feature can no
        // longer be changed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_hotspot);

        message = (TextView) findViewById(R.id.message);
        ok = (Button) findViewById(R.id.ok);

        // Dismissing does not notify any listener, so the caller learns nothing about the press.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
