package com.fendetro.sportalyze.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a map view, inflated by the caller with its MapsFragment, in a dialog. The map fragment is
 * removed when the dialog goes, so the layout can be inflated again for the next dialog.
 */
public class DialogMapsFragment extends DialogFragment {

    private View mapView;
    private MapsFragment map;

    public void setMapView(View mapView) {
        this.mapView = mapView;
    }

    public void setMap(MapsFragment map) {
        this.map = map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mapView;
    }

    @Override
    public void onDestroyView() {
        if (map != null && getActivity() != null && !getActivity().isFinishing())
            getActivity().getSupportFragmentManager().beginTransaction().remove(map).commitAllowingStateLoss();
        super.onDestroyView();
    }
}
