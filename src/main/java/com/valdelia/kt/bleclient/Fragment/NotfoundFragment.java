/*
 * Shows a not-found screen with two text views and a button, laid out in code around the second
 * text view with sizes scaled from ImageSave.getWidth() and getHeight(). onCreateView finds the
 * views, attaches the listeners and calls init. Pressing the button posts a Message tagged
 * MainActivity.NOTFOUND_FRAGMENT to the Handler given by setHandler, and the touch listener greys
 * the button's label during the press.
 */
package com.valdelia.kt.bleclient.Fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdelia.kt.bleclient.ImageSave;
import com.valdelia.kt.bleclient.MainActivity;
import com.valdelia.kt.bleclient.R;

public class NotfoundFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    Handler handler;

    Button main_notfound_button;
    TextView main_notfound_textView, main_notfound_textView2;

    private String mParam1;
    private String mParam2;
    public NotfoundFragment() {

    }

    /**
     * The two strings travel in the fragment's arguments, which the framework keeps across
     * re-creation; onCreate copies them into mParam1 and mParam2 when arguments exist.
     */
    public static NotfoundFragment newInstance(String param1, String param2) {
        NotfoundFragment fragment = new NotfoundFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public void setHandler(Handler handler){
        this.handler = handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notfound, container, false);

        main_notfound_button = (Button) view.findViewById(R.id.main_notfound_button);
        main_notfound_textView = (TextView) view.findViewById(R.id.main_notfound_textView);
        main_notfound_textView2 = (TextView) view.findViewById(R.id.main_notfound_textView2);

        main_notfound_button.setOnClickListener(buttonClick);
        main_notfound_button.setOnTouchListener(touchListener);

        init();

        return view;
    }

    /**
     * Must run after the findViewById calls, because every view it touches comes from them. The
     * second text view is the anchor, centered both ways, with the first text view above it and
     * the button below it, each separated by 9.79% of ImageSave.getHeight().
     */
    void init(){
        RelativeLayout.LayoutParams main_notfound_textView_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        main_notfound_textView_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        main_notfound_textView_params.addRule(RelativeLayout.ABOVE, main_notfound_textView2.getId());
        main_notfound_textView_params.bottomMargin = (int) (ImageSave.getHeight() * 0.0979);
        main_notfound_textView.setLayoutParams(main_notfound_textView_params);

        RelativeLayout.LayoutParams main_notfound_textView2_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        main_notfound_textView2_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        main_notfound_textView2_params.addRule(RelativeLayout.CENTER_VERTICAL);
        main_notfound_textView2.setLayoutParams(main_notfound_textView2_params);

        // The button is half of ImageSave.getWidth() wide and a tenth of getHeight() tall. With
        // 720 by 1280 that gives a 360 by 128 button and a gap of (int)125.312 = 125.
        RelativeLayout.LayoutParams main_notfound_button_params = new RelativeLayout.LayoutParams((int)(ImageSave.getWidth() * 0.5), (int)(ImageSave.getHeight() * 0.1));
        main_notfound_button_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        main_notfound_button_params.addRule(RelativeLayout.BELOW, main_notfound_textView2.getId());
        main_notfound_button_params.topMargin = (int) (ImageSave.getHeight() * 0.0979);
        main_notfound_button.setLayoutParams(main_notfound_button_params);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    View.OnClickListener buttonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the not-found button is registered with this listener, and the switch on its id
            // keeps any other view from sending a message. If setHandler was never called, the
            // send throws.
            switch (v.getId()) {
                case R.id.main_notfound_button: {
                    Message msg = new Message();
                    // The receiver uses arg1 to tell senders apart.
                    msg.arg1 = MainActivity.NOTFOUND_FRAGMENT;
                    handler.sendMessage(msg);
                    break;
                }

            }
        }
    };

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Pressing turns the label grey and releasing turns it white. Returning false lets the
            // button go on with its own press handling, so buttonClick still fires.
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                main_notfound_button.setTextColor(Color.parseColor("#7d7d7d"));
            }
            else if(event.getAction() == MotionEvent.ACTION_UP){
                main_notfound_button.setTextColor(Color.parseColor("#ffffff"));
            }
            return false;
        }
    };
}
