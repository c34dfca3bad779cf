/*
 * Map of a running training. onCreate reads the training id from the "running_training"
 * preferences, and initMap loads that training's stored GPS rows into a PolylineOptions.
 * onCreateView starts InitMapTask, whose onPostExecute fetches the GoogleMap, sets it up, draws
 * the polyline and places the camera. Later, addLocation appends live points and redraws the line,
 * and setCameraLocation follows the runner and records lastLocation. lastLocation is saved under
 * "last" across recreation.
 */
package com.fendetro.sportalyze.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class RunningMapsFragment extends SupportMapFragment {
	private LatLng[] points;
	private boolean hasGps = false;
	private GoogleMap map = null;
	private Activity activity;
	private SQLiteDatabase trainDb;
	private int trainId;
	private PolylineOptions lineOptions;
	private Polyline line;
	private Location lastLocation;
	
	/**
	 * Appends a live point to the track and follows it with the camera.
	 */
	public void addLocation(Location l) {
		LatLng latlng = new LatLng(l.getLatitude(), l.getLongitude());
		
		
		// Points arriving before the polyline is drawn wait in lineOptions, which the line is drawn
		// from.
		if(lineOptions != null) {
			// A Polyline is not extended in place here; the old one is removed and a new one drawn
			// from the full options. Before InitMapTask has drawn, line is null and the point only
			// accumulates.
			lineOptions.add(latlng);
			if(line!=null) {
				line.remove();
				line = map.addPolyline(lineOptions);
			}
		}
		setCameraLocation(l);
		
	}
	
	public void setCameraLocation(Location l) {
		if (map != null) {
			LatLng latlng = new LatLng(l.getLatitude(), l.getLongitude());
			//It is 1-21 where 1 is the entire world and  21 is the smallest building.
			
			CameraUpdate cu = CameraUpdateFactory.newLatLng(latlng);
			// Below zoom 7 the camera is far out, so it jumps to zoom 18 on the point; otherwise
			// it only pans. Zoom 3 becomes 18, while zoom 15 pans and stays at 15.
			if (map.getCameraPosition().zoom < 7f)
				cu = CameraUpdateFactory.newLatLngZoom(latlng, 18f);
			
			
			map.animateCamera(cu);
		}
		// Stored even when map is null, so onPostExecute and onSaveInstanceState can use it later.
		lastLocation = l;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		
		map = getMap();

		// Restores the position saved by onSaveInstanceState so the camera can return to it.
		if (savedInstanceState != null && savedInstanceState.containsKey("last")) {
			lastLocation = savedInstanceState.getParcelable("last");
		}
		
		 // Map setup is deferred to the task's onPostExecute, which runs on the UI thread where
		 // map calls are made.
		 new InitMapTask().execute();
		
		
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("last", lastLocation);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = getActivity();

		SharedPreferences sp = getActivity().getSharedPreferences("running_training", Context.MODE_PRIVATE);
		trainId = sp.getInt("id", 0);
		
		initMap();
		
	}
	
	private void initMap() {
		trainDb = activity.openOrCreateDatabase("trainingDb", Context.MODE_PRIVATE, null);
		
		// The selection matches rows whose tid equals the int trainId read in onCreate.
		Cursor c = trainDb.query("gps", new String[] {"latitude", "longitude"}, "tid = " + trainId, null, null, null, null);
		
		lineOptions = new PolylineOptions();
		lineOptions.color(Color.rgb(51,181,229));
		
		// the first stored point is skipped
		if(c!=null && c.getCount() > 1){
			// With n rows, cursor positions 1 to n-1 fill indices 0 to n-2; 5 rows give 4 points.
			// With 0 or 1 row, points stays null and the polyline starts empty.
			points = new LatLng[c.getCount()-1];
			for(int i = 1; c.getCount() > i; i++){
				c.moveToPosition(i);
				double lat = c.getDouble(0);
				double lon = c.getDouble(1);
				points[i-1] = new LatLng(lat, lon);
			}
			
			lineOptions.add(points);
		}
		
		// The cursor and the database close after reading.
		if(c!=null) c.close();
		trainDb.close();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		int resCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());  

		if(resCode!=ConnectionResult.SUCCESS) {
			//entweder fehler oder google play actualisieren
			Dialog error = GooglePlayServicesUtil.getErrorDialog(resCode, getActivity(),69, new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					getActivity().finish();
				}
			});  
			if (error != null)
				error.show();
		}
	}

	/**
	 * Acts only when the flag differs from hasGps and the map exists: true turns the map's own
	 * location layer off, false turns it on.
	 */
	public void setGps(boolean gps) {
		if (hasGps != gps && map != null) {
			if (gps) {
				map.setMyLocationEnabled(false);
			} else {
				map.setMyLocationEnabled(true);
			}
		}
	}
	
	/**
	 * doInBackground reloads the track only if lineOptions is still null, since onCreate normally
	 * loads it already.
	 */
	private class InitMapTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPostExecute(Boolean params) {
			if ( map == null ) {
				map = getMap();
			}
			
			if (map != null) {
				map.setMyLocationEnabled(false);
				
				map.setOnMyLocationChangeListener(new OnMyLocationChangeListener() {
					@Override
					public void onMyLocationChange(Location l) {
						setCameraLocation(l);
					}
				});
				
				// With scrolling off, the view moves only through code, though zooming is still
				// allowed and feeds the zoom-7 rule in setCameraLocation.
				map.getUiSettings().setScrollGesturesEnabled(false);
				
				line = map.addPolyline(lineOptions);
			
				// The last stored track point takes precedence over a restored lastLocation.
				if (points != null)
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(points[points.length-1], 18));
				else if (lastLocation != null)
					setCameraLocation(lastLocation);
			}
		}

		@Override
		protected Boolean doInBackground(Void... unused) {
			if ( lineOptions == null )
				initMap();
			return true;
		}

	}


}
