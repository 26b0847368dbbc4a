/*
 * Hosts ListToken views inside list_layout. The views are rebuilt from BLEList each time the
 * fragment's view is created, and addListToken can add more afterwards. Every token gets the
 * fragment's Handler before it is shown, so setHandler should run before the view is created or
 * any tokens are added. isVisible is true from onResume until onDetach.
 */
package com.valdelia.kt.bleclient.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valdelia.kt.bleclient.R;
import com.valdelia.kt.bleclient.Token.ListToken;

import java.util.ArrayList;

public class ListFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    Handler handler;

    public boolean isVisible = false;

    LinearLayout list_layout;

    ArrayList<ListToken> BLEList = new ArrayList<ListToken>();

    private String mParam1;
    private String mParam2;

    View view;

    public ListFragment() {

    }

    public static ListFragment newInstance(String param1, String param2) {
        ListFragment fragment = new ListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public void setHandler(Handler handler){
        this.handler = handler;
    }

    /**
     * Keeps the caller's list object itself, not a copy, so later changes to it show up the next
     * time onCreateView rebuilds the rows.
     */
    public void setBLEList(ArrayList<ListToken> BLEList){
        this.BLEList = BLEList;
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
        view = inflater.inflate(R.layout.fragment_list, container, false);
        list_layout = (LinearLayout) view.findViewById(R.id.list_layout);
        list_layout.removeAllViews();
        list_layout.removeAllViewsInLayout();

        for(int i=0; i<BLEList.size(); i++){
            Log.e("bletrace", "addView");
            BLEList.get(i).setHandler(handler);

            // A view can have only one parent, so a token still attached elsewhere, such as to a
            // layout from an earlier onCreateView, is detached first; otherwise addView would
            // throw.
            if(BLEList.get(i).getParent() != null){
                ((ViewGroup)BLEList.get(i).getParent()).removeView(BLEList.get(i));
            }
            list_layout.addView(BLEList.get(i));
        }

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }

    /**
     * Returns false instead of throwing when the add fails, for example when onCreateView hasn't
     * run and list_layout is null, or when the token already has a parent. The token is not put
     * into BLEList.
     */
    public boolean addListToken(ListToken listToken) {
        boolean succ = false;
        try {
            listToken.setHandler(handler);
            list_layout.addView(listToken);
            succ = true;
        } catch (Exception e){
            succ = false;
        }

        return succ;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isVisible = false;
    }
}
