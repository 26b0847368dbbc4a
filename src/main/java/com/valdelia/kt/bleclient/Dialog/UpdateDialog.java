/*
 * Shows a dialog with no title, built from the dialog_update layout, with a message text and two
 * buttons that share one click listener supplied by the caller.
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

public class UpdateDialog extends Dialog {

    View.OnClickListener onClickListener;

    TextView message;
    Button show_later, notAgain;

    public UpdateDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);

        message = (TextView) findViewById(R.id.message);
        show_later = (Button) findViewById(R.id.show_later);
        notAgain = (Button) findViewById(R.id.notAgain);

        // Both buttons get the same listener, so it must tell them apart by view id.
        // setButtonClickListener has to run before the dialog is first shown, because the field is
        // read only here.
        show_later.setOnClickListener(onClickListener);
        notAgain.setOnClickListener(onClickListener);
    }

    public void setButtonClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
