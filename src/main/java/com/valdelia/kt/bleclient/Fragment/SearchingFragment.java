/*
 * Shows a searching screen with two text views and a looping ten-frame loading animation below
 * them, sized from ImageSave.getWidth() and getHeight(). onCreateView finds the views and creates
 * a new AnimationDrawable. setAnim then fills it, and init positions the views and starts it, so
 * setAnim has to come before init. onDetach stops the animation.
 */
package com.valdelia.kt.bleclient.Fragment;

import android.app.Fragment;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdelia.kt.bleclient.ImageSave;
import com.valdelia.kt.bleclient.R;

public class SearchingFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    Handler handler;

    TextView main_notfound_textView, main_notfound_textView2;

    ImageView loading;

    AnimationDrawable animationDrawable;

    /**
     * The time in milliseconds that each frame stays on screen. setAnim reads it when adding
     * frames, so changing it after the view is created doesn't affect an animation already built.
     */
    int duration = 100;

    public SearchingFragment() {

    }

    public static SearchingFragment newInstance(String param1, String param2) {
        SearchingFragment fragment = new SearchingFragment();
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
        View view = inflater.inflate(R.layout.fragment_searching, container, false);

        main_notfound_textView = (TextView) view.findViewById(R.id.main_notfound_textView);
        main_notfound_textView2 = (TextView) view.findViewById(R.id.main_notfound_textView2);
        loading = (ImageView) view.findViewById(R.id.loading);

        // Because each onCreateView makes a new drawable, a re-created view never adds frames to
        // the previous one, which would otherwise grow by ten frames every time.
        animationDrawable = new AnimationDrawable();

        setAnim();

        init();

        return view;
    }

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

        // The image is a quarter of ImageSave.getWidth() wide, and its height keeps a 0.1054 ratio
        // to that width. With a width of 1080 it is 270 by (int)28.458 = 28 pixels.
        RelativeLayout.LayoutParams loading_params = new RelativeLayout.LayoutParams((int)(ImageSave.getWidth() * 0.25), (int)(ImageSave.getWidth() * 0.25 * 0.1054));
        loading_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        loading_params.addRule(RelativeLayout.BELOW, main_notfound_textView2.getId());
        loading_params.topMargin = (int) (ImageSave.getHeight() * 0.0979);
        loading.setLayoutParams(loading_params);

        // The animation is set as the background, so it is stretched to the params above.
        // setOneShot(false) makes it start again at the first frame after the tenth, until
        // onDetach calls stop.
        loading.setBackgroundDrawable(animationDrawable);

        animationDrawable.setOneShot(false);
        animationDrawable.start();
    }

    void setAnim(){

        // Each cast assumes the loading resource is a bitmap drawable; any other drawable type
        // throws ClassCastException here.
        BitmapDrawable frame1 = (BitmapDrawable)getResources().getDrawable(R.drawable.loading_1);
        BitmapDrawable frame2 = (BitmapDrawable)getResources().getDrawable(R.drawable.loading_2);
        BitmapDrawable frame3 = (BitmapDrawable)getResources().getDrawable(R.drawable.loading_3);
        BitmapDrawable frame4 = (BitmapDrawable)getResources().getDrawable(R.drawable.loading_4);
        BitmapDrawable frame5 = (BitmapDrawable)getResources().getDrawable(R.drawable.loading_5);
        BitmapDrawable frame6 = (BitmapDrawable)getResources().getDrawable(R.drawable.loading_6);
        BitmapDrawable frame7 = (BitmapDrawable)getResources().getDrawable(R.drawable.loading_7);
        BitmapDrawable frame8 = (BitmapDrawable)getResources().getDrawable(R.drawable.loading_8);
        BitmapDrawable frame9 = (BitmapDrawable)getResources().getDrawable(R.drawable.loading_9);
        BitmapDrawable frame10 = (BitmapDrawable)getResources().getDrawable(R.drawable.loading_10);


        // Frames play in the order they are added, ten of them at duration each, so one cycle
        // lasts 10 × 100 = 1000 ms with the default value.
        animationDrawable.addFrame(frame1, duration);
        animationDrawable.addFrame(frame2, duration);
        animationDrawable.addFrame(frame3, duration);
        animationDrawable.addFrame(frame4, duration);
        animationDrawable.addFrame(frame5, duration);
        animationDrawable.addFrame(frame6, duration);
        animationDrawable.addFrame(frame7, duration);
        animationDrawable.addFrame(frame8, duration);
        animationDrawable.addFrame(frame9, duration);
        animationDrawable.addFrame(frame10, duration);
    }

    @Override
    public void onDetach() {
        // Stops the looping animation when the fragment leaves its activity, before the superclass
        // call runs.
        animationDrawable.stop();
        super.onDetach();
    }



}
