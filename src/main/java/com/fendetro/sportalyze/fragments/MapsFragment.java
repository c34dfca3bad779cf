/*
 * Shows a route as a blue polyline on a Google map and fits the camera to it. Latitude and
 * longitude arrays arrive through makeMap or from saved instance state. InitMapTask turns them
 * into polyline options and bounds on a worker thread, then draws on the main thread. Control and
 * click-listener settings are stored in fields and reapplied whenever the map is obtained, because
 * the map may appear after they were set. onResume checks Google Play services and shows the
 * library's error dialog when it reports a problem.
 */
package com.fendetro.sportalyze.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

public class MapsFragment extends SupportMapFragment {

    private GoogleMap map;
    private LatLngBounds bounds;
    private PolylineOptions lineOptions;
    /**
     * Gesture and zoom-control setting, kept so InitMapTask can apply it to a map obtained after
     * enableControls was called.
     */
    private boolean controls = true;

    /**
     * Kept so the listener can be applied to a map obtained later, in onCreateView or in
     * InitMapTask.
     */
    private GoogleMap.OnMapClickListener clickListener;

    private double[] lat, lon;
    private LatLng[] points;

    /**
     * Stays false until the first of onViewStateRestored or makeMap with points. Whichever of the
     * two comes second starts InitMapTask.
     */
    private boolean ready = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container,
                savedInstanceState);

	// Gets Map for the first time
	map = getMap();

	// Sets clickListener if something was sent beforehand
	if (clickListener != null && map != null)
	    map.setOnMapClickListener(clickListener);

	return rootView;
    }

    public void setOnClickListener(GoogleMap.OnMapClickListener listener) {
	this.clickListener = listener;

	// Sets clickListener if the map is already present
	if (map != null)
	    map.setOnMapClickListener(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);

	// Empty coordinates are not saved, as makeMap does not draw them either.
	if (lat != null && lat.length > 0) {
	    outState.putDoubleArray("lat", lat);
	    outState.putDoubleArray("lon", lon);
	}
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
	super.onViewStateRestored(savedInstanceState);

	// Get stored Arrays
	if (savedInstanceState != null) {
	    // Saved coordinates mean the data is already present, so ready is set before the check
	    // below and the map is drawn right away.
	    if (savedInstanceState.containsKey("lat")) {
		lat = savedInstanceState.getDoubleArray("lat");
		lon = savedInstanceState.getDoubleArray("lon");

		ready = true;
	    }
	}

	if (ready) {
	    // Init Map
	    new InitMapTask().execute();
	}

	// Without saved data, this marks the view as ready, so a later makeMap call with points draws
	// the map.
	ready = true;
    }

    public void makeMap(double[] lat, double[] lon) {
        this.lat = lat;
        this.lon = lon;

	// Null or empty coordinates are stored but draw nothing and leave ready unchanged.
	if (lat != null && lat.length > 0) {
	    if (ready) {
		// Init Map
		new InitMapTask().execute();
	    }

	    ready = true;
	}
    }

    /**
     * Runs on the worker thread and only builds options, touching no map. It needs at least one
     * point, since the bounds start from points[0]. It reads lon at the same indexes as lat, so
     * lon must be at least as long.
     */
    private void initMap() {
	if (lat != null && lon != null) {
            points = new LatLng[lat.length];

	    // Creates Paths and puts them into a LatLng Array
            for (int i = 0; i < points.length; i++) {
                points[i] = new LatLng(lat[i], lon[i]);
            }

	    // Creates a Polylineoption
            lineOptions = new PolylineOptions();
	    lineOptions.add(points);

	    // Adds color
	    lineOptions.color(Color.rgb(51, 181, 229));

	    // Creates Bounds to move into
	    bounds = new LatLngBounds(points[0], points[0]);
	    for (int i = 1; i < points.length; i++)
		bounds = bounds.including(points[i]);
	}
    }

    @Override
    public void onResume() {
	super.onResume();

        // Dialog to enable/update Google Play Services
        int error = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getActivity());

        // If necessary display dialog
        if (error != ConnectionResult.SUCCESS) {
            // Cancelling this dialog finishes the hosting activity.
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(error, getActivity(),
                    69, new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            getActivity().finish();
                        }
                    });
            // Shown only when the library returns a dialog for this error code.
            if (errorDialog != null) {
                errorDialog.show();
            }
        }
    }

    /**
     * Applies right away if the map exists. Otherwise InitMapTask applies the stored value once
     * the map is obtained.
     */
    public void enableControls(boolean b) {
	this.controls = b;

	if (map != null) {
	    map.getUiSettings().setAllGesturesEnabled(b);
	    map.getUiSettings().setZoomControlsEnabled(b);
	}
    }

    private class InitMapTask extends AsyncTask<Void, Void, Boolean> {

	@Override
	protected void onPostExecute(Boolean params) {
	    // Gets Map only if not already present
	    if (map == null)
		map = getMap();

	    // Draws Polyline
            if (map != null) {
                // lineOptions and bounds were prepared by doInBackground, which always completes
                // before onPostExecute runs.
                map.setMyLocationEnabled(false);
		map.addPolyline(lineOptions);

		// moveCamera with bounds throws IllegalStateException when the map has not been laid out
		// yet. In that case the route is still drawn, only without moving the camera. The 20 is
		// padding in pixels around the bounds.
		try {
		    // Zooms into Location
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                            20));
		} catch (IllegalStateException e) {
		    // Camera cannot be moved yet
		}

		// Sets gestures enabled if set before
                map.getUiSettings().setAllGesturesEnabled(controls);
                // Reapplied here because enableControls may have run while the map was still null.
                map.getUiSettings().setZoomControlsEnabled(controls);

		// Sets clickListener if set before
		if (clickListener != null)
		    map.setOnMapClickListener(clickListener);
            }
	}

	@Override
	protected Boolean doInBackground(Void... params) {
	    // Built only when absent. Later tasks reuse the existing options and bounds.
	    if (lineOptions == null)
		initMap();

	    return true;
	}

    }

}
