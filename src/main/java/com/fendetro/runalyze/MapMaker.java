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
    	
    	
    	// Needs at least two stored points for the training: the first row is the manual start
    	// point, so with one row or none there is no track to draw.
    	this.id = id;
		
		this.trainDb = context.openOrCreateDatabase("trainingDb", Context.MODE_PRIVATE, null);
		
		this.initialize();
		if(points.length == 0) return;
		    	    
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
		String[] columns = {"latitude", "longitude"};
		Cursor c = this.trainDb.query("gps", columns, "tid = '" + id + "'", null, null, null, null);
		// Row 0, the manual start point that GpsService logs before the first fix, is left out,
		// so the array has one entry fewer than there are rows, and none when there are no rows.
		this.points = new LatLng[Math.max(c.getCount() - 1, 0)];	//the first stored point is skipped
		
		for (int i = 1; i < c.getCount(); i++){
			c.moveToPosition(i);
			double lat = c.getDouble(0);
			double lon = c.getDouble(1);
			points[i-1] = new LatLng(lat, lon);
		}
		c.close();
		trainDb.close();
	}
}
