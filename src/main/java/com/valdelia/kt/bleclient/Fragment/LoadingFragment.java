/*
 * Shows the logo on the loading screen. onCreateView inflates fragment_loading and init sizes the
 * ImageView to the bitmap held in ImageSave.logo, which must already be loaded when the view is
 * created, since its width and height are read there.
 */
package com.valdelia.kt.bleclient.Fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valdelia.kt.bleclient.ImageSave;
import com.valdelia.kt.bleclient.R;

/**
 * First screen: the logo in the middle while the app starts.
 */
public class LoadingFragment extends Fragment {

    Context context;

    ImageView logo;

    public LoadingFragment() {

    }

    public void setContext(Context context){
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached here; the container adds the returned view.
        View view = inflater.inflate(R.layout.fragment_loading, container, false);
        logo = (ImageView) view.findViewById(R.id.logo);

        init();

        return view;
    }

    /**
     * The logo keeps the size ImageSave gave it, centred on the screen.
     */
    void init(){
        RelativeLayout.LayoutParams logo_params = new RelativeLayout.LayoutParams(ImageSave.logo.getWidth(), ImageSave.logo.getHeight());
        logo_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        logo.setLayoutParams(logo_params);
        // The image is set after the size, so it is drawn into a view exactly as large as the
        // bitmap.
        logo.setImageBitmap(ImageSave.logo);
    }
}
