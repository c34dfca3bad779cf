/*
 * Reads and writes GPS waypoints as rows of the "gps" table in the app-private SQLite database
 * "trainingDb", which the constructor opens and close() releases. getWaypoints selects the rows of
 * one training and turns each row into a Waypoint through cursorToWaypoint. createWaypoint inserts
 * a single row, and createWaypoints runs repeated createWaypoint calls inside one transaction so
 * that a batch is stored completely or not at all. Every method uses the one shared database
 * handle, so close() has to be the last call.
 */
package com.fendetro.sportalyze.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fendetro.sportalyze.domain.Waypoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DatabaseWaypointDao implements WaypointDao {
	private SQLiteDatabase db;
	private Context context;

	public DatabaseWaypointDao(Context context) {
		this.context = context;
		db = this.context.openOrCreateDatabase("trainingDb", Context.MODE_PRIVATE, null);
	}

	public List<Waypoint> getWaypoints(long trainingId) {
		String[] cols = { "tid", "latitude", "longitude", "altitude", "distancedif", "timedif", "time" };      
		// The training id is concatenated straight into the selection text, which is why
		// selectionArgs is passed as null.
		String whereCondition = "tid = " + trainingId;

		Cursor c = db.query("gps", cols,  whereCondition, null, null, null, null);

		List<Waypoint> points = new ArrayList<Waypoint>();
		
		// The cursor starts before the first row, so a training without rows yields an empty list
		// rather than null.
		while (c.moveToNext()) {
			points.add(cursorToWaypoint(c));
		}
		c.close();
		return points;
	}
	
	public boolean createWaypoint(Waypoint waypoint) {
		ContentValues cv = new ContentValues();
		cv.put("latitude", waypoint.getLatitude());
		cv.put("longitude", waypoint.getLongitude());
		cv.put("altitude", waypoint.getAltitude());
		cv.put("tid", waypoint.getTrainingId());
		cv.put("distancedif", waypoint.getDistancedif());
		cv.put("timedif", waypoint.getTimedif());
		cv.put("time", waypoint.getTime());
		// SQLiteDatabase.insert returns the new row id, or -1 when the row could not be inserted;
		// only that -1 becomes false.
		return db.insert("gps", null, cv) != -1;
	}
	
	public boolean createWaypoints(Collection<? extends Waypoint> waypoints) {
		boolean successful = false;
		// With an empty collection the loop does nothing, the transaction is marked successful and
		// true is returned.
		db.beginTransaction();
		try{
			// createWaypoint reports failure by returning false rather than throwing, so a
			// rejected row leaves without marking the transaction successful.
			for(Waypoint w : waypoints)
				if(!createWaypoint(w))
					return successful;
			db.setTransactionSuccessful();
			successful = true;
		}
		catch(Exception e){
			// transaction is rolled back, failure is reported
		}
		finally{
			// endTransaction commits only if setTransactionSuccessful was reached; after the early
			// return or an exception, every row inserted in this batch is rolled back.
			db.endTransaction();
		}
		return successful;		
	}

	public void close() {
		db.close();
	}

	/**
	 * Columns are looked up by name, so their order in the query does not matter, but the cursor
	 * must contain all seven of them.
	 */
	private Waypoint cursorToWaypoint(Cursor c) {
		double latitude = c.getDouble(c.getColumnIndex("latitude"));
		double longitude = c.getDouble(c.getColumnIndex("longitude"));
		double altitude = c.getDouble(c.getColumnIndex("altitude"));
		long trainingId = c.getLong(c.getColumnIndex("tid"));
		int distancedif = c.getInt(c.getColumnIndex("distancedif"));
		int timedif = c.getInt(c.getColumnIndex("timedif"));
		String time = c.getString(c.getColumnIndex("time"));

		return new Waypoint(latitude, longitude, altitude, trainingId, distancedif, timedif, time);
	}
}
