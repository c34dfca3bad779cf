// Stand-in for Google Play services maps: records the polylines, camera, settings and listeners it
// is given so that they can be read back; draws no map.
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	View view;
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
	private boolean myLocationEnabled;
	private OnMapClickListener clickListener;
	private OnMyLocationChangeListener locationListener;

	GoogleMap(View view) {
		this.view = view;
	}

	public Polyline addPolyline(PolylineOptions options) {
		return new Polyline(options, polylines);
	}

	/** The polylines on the map (removed ones left out), for reading back. */
	public List<Polyline> getPolylines() {
		return polylines;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera, view.getWidth(), view.getHeight());
	}

	/** Moves the camera at once; there is no animation. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public OnMapClickListener getOnMapClickListener() {
		return clickListener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		locationListener = listener;
	}

	public OnMyLocationChangeListener getOnMyLocationChangeListener() {
		return locationListener;
	}
}
