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
 * Dialog with no title bar that asks whether to close the app. Each of its two buttons reports to
 * a click listener supplied from outside.
 */
public class CloseDialog extends Dialog {

    View.OnClickListener negativeButtonClickListener;
    View.OnClickListener positiveButtonClickListener;

    TextView message;
    Button negative, positive;

    public CloseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_close);

        message = (TextView) findViewById(R.id.message);
        negative = (Button) findViewById(R.id.negative);
        positive = (Button) findViewById(R.id.positive);

        // As in UpdateDialog, the listeners must be set before the first show.
        negative.setOnClickListener(negativeButtonClickListener);
        positive.setOnClickListener(positiveButtonClickListener);
    }

    public void setNegativeButtonClickListener(View.OnClickListener onClickListener) {
        this.negativeButtonClickListener = onClickListener;
    }

    public void setPositiveButtonClickListener(View.OnClickListener onClickListener) {
        this.positiveButtonClickListener = onClickListener;
    }
}
