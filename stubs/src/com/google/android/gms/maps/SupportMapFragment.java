// Stand-in for the Google Maps API (Play services) map fragment (support library): its view is a
// plain light-green frame that hosts the GoogleMap stand-in.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(0xffdcedc8);
        map.attach(getActivity(), view);
        return view;
    }

    @Override
    public void onDestroyView() {
        map.detach();
        super.onDestroyView();
    }

    public GoogleMap getMap() {
        return map;
    }
}
