/*
 * Shows a disconnect screen with a title, a subtitle centered in the layout and a button, placed
 * in code with sizes scaled from ImageSave.getWidth() and getHeight(). A press on the button sends
 * a Message to the Handler given through setHandler, tagged in arg1 with
 * MainActivity.DISCONNECT_FRAGMENT. A touch listener dims the button's text while it is held.
 * onCreateView looks up the views and then calls init to lay them out, so init depends on that
 * lookup having run.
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

public class DisconnectFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    Handler handler;

    Button disconnect_button;
    TextView disconnect_title, disconnect_subtitle;

    private String mParam1;
    private String mParam2;

    public DisconnectFragment() {

    }

    /**
     * Stores both strings in the arguments bundle rather than in fields, so onCreate can read them
     * back after the framework re-creates the fragment.
     */
    public static DisconnectFragment newInstance(String param1, String param2) {
        DisconnectFragment fragment = new DisconnectFragment();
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
        View view = inflater.inflate(R.layout.fragment_disconnect, container, false);
        disconnect_button = (Button) view.findViewById(R.id.disconnect_button);
        disconnect_title = (TextView) view.findViewById(R.id.disconnect_title);
        disconnect_subtitle = (TextView) view.findViewById(R.id.disconnect_subtitle);

        // The click and touch listeners are fields set up during construction, so they already
        // exist when onCreateView wires them here.
        disconnect_button.setOnClickListener(onClickListener);
        disconnect_button.setOnTouchListener(touchListener);

        init();

        return view;
    }

    /**
     * Replaces the layout params from the XML with params built in code. The subtitle is centered
     * both ways, the title sits above it and the button below it, and each gap is 9.79% of
     * ImageSave.getHeight(). For a height of 1920 the gap is (int)187.968 = 187 pixels, and with a
     * width of 1080 the button is 540 by 192.
     */
    void init(){
        RelativeLayout.LayoutParams disconnect_title_textView_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        disconnect_title_textView_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        disconnect_title_textView_params.addRule(RelativeLayout.ABOVE, disconnect_subtitle.getId());
        disconnect_title_textView_params.bottomMargin = (int) (ImageSave.getHeight() * 0.0979);
        disconnect_title.setLayoutParams(disconnect_title_textView_params);

        RelativeLayout.LayoutParams disconnect_subtitle_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        disconnect_subtitle_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        disconnect_subtitle_params.addRule(RelativeLayout.CENTER_VERTICAL);
        disconnect_subtitle.setLayoutParams(disconnect_subtitle_params);

        RelativeLayout.LayoutParams disconnect_button_params = new RelativeLayout.LayoutParams((int)(ImageSave.getWidth() * 0.5), (int)(ImageSave.getHeight() * 0.1));
        disconnect_button_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        disconnect_button_params.addRule(RelativeLayout.BELOW, disconnect_subtitle.getId());
        disconnect_button_params.topMargin = (int) (ImageSave.getHeight() * 0.0979);
        disconnect_button.setLayoutParams(disconnect_button_params);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // setHandler must have been called before the first click, or this throws. The
            // receiver tells senders apart by arg1.
            Message message = new Message();
            message.arg1 = MainActivity.DISCONNECT_FRAGMENT;
            handler.sendMessage(message);
        }
    };

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the event unconsumed, so the button still runs its normal
            // press handling and the click listener fires. Only DOWN and UP change the text color;
            // other actions, such as a move, leave it as it is.
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                disconnect_button.setTextColor(Color.parseColor("#7d7d7d"));
            }
            else if(event.getAction() == MotionEvent.ACTION_UP){
                disconnect_button.setTextColor(Color.parseColor("#ffffff"));
            }
            return false;
        }
    };
}
