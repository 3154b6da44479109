// Plain stand-in for the Google Maps API: the app calls the old synchronous MapFragment.getMap(),
// which no served maps package has. It keeps markers and calls the app's callbacks; it draws nothing.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public GoogleMap getMap() {
        if (map == null)
            map = new GoogleMap(getActivity());
        return map;
    }
}
