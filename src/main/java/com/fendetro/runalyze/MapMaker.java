package com.fendetro.runalyze;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Draws the stored GPS track of a training onto a map.
 */

public class MapMaker {

    private LatLng[] points;
    private SQLiteDatabase trainDb;
    private long id;
    
    /*
     * Gets map object and adds polylines
     */
    public void makeMap(Context context, GoogleMap map, long id){
    	
    	
    	// Needs at least two stored points for the training: points[0] is read below, and with one
    	// row the array is empty.
    	this.id = id;
		
		this.trainDb = context.openOrCreateDatabase("trainingDb", Context.MODE_PRIVATE, null);
		
		this.initialize();
		    	    
	    //create polyline object
	    PolylineOptions lineOptions = new PolylineOptions();
	    lineOptions.add(points);
	    lineOptions.color(Color.rgb(51, 181, 229));
	    map.addPolyline(lineOptions);
	    
	    // The bounds start from the first point and grow to include every other one.
	    LatLngBounds bounds = new LatLngBounds(this.points[0], this.points[0]);
	    
	    for(int i = 1; i < points.length; i++){
	    	bounds = bounds.including(points[i]);
	    }
	    map.setMyLocationEnabled(true);
	    // The camera fits the track into a 600x600 px area with 20 px of padding.
	    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 600, 600, 20));
	}
	    
	private void initialize() {
		// The cursor and database are not closed here.
		String[] columns = {"latitude", "longitude"};
		Cursor c = this.trainDb.query("gps", columns, "tid = '" + id + "'", null, null, null, null);
		// Row 0 is left out, so the array has one entry fewer than there are rows; with no rows
		// the length becomes -1 and the allocation throws.
		this.points = new LatLng[c.getCount() - 1];	//the first stored point is skipped
		
		for (int i = 1; i < c.getCount(); i++){
			c.moveToPosition(i);
			double lat = c.getDouble(0);
			double lon = c.getDouble(1);
			points[i-1] = new LatLng(lat, lon);
		}
	}
}
