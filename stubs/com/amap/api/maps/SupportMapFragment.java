// Stand-in for the AMap 3D map SDK's com.amap.api.maps.SupportMapFragment: a support Fragment whose
// view is a stand-in MapView.
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mapView == null) {
            mapView = new MapView(inflater.getContext());
        }
        return mapView;
    }

    /**
     * Null until the fragment's view has been created, as with the SDK.
     */
    public AMap getMap() {
        return mapView == null ? null : mapView.getMap();
    }
}
