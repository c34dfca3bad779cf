/*
 * Packs one stored training, together with its GPS track, into a Parcel. getParcel reads the
 * trainings row for the id given to the constructor and copies its columns into a Bundle. When gps
 * rows with that tid exist, it adds one array per gps column, with entries at the same index
 * belonging to the same row.
 */
package com.fendetro.runalyze;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcel;

public class TrainingConverter {

	private Context context;
	private long id;
	
	public TrainingConverter (Context cContext, long cId) {
		context = cContext;
		id=cId;
	}
	
	public Parcel getParcel () {
		SQLiteDatabase db = context.openOrCreateDatabase("trainingDb", Context.MODE_PRIVATE, null);
		Cursor t = db.query("trainings", new String[]{"duration","distance","kcal","date","time","sport","notes"}, "_id = " + id, null, null, null, null);
		t.moveToFirst();
		
		Parcel parcel;
				
		// Sport ids above 99 are not exported; for them, the method returns null and builds
		// nothing.
		if (t.getLong(5) >99) {parcel=null;}
		else { 
		
			Bundle bundle = new Bundle();
		
			bundle.putLong("duration", t.getLong(0));
			bundle.putDouble("distance", t.getDouble(1));
			bundle.putInt("kcal", t.getInt(2));
			bundle.putString("date", t.getString(3));
			bundle.putString("time", t.getString(4));
			bundle.putInt("sport", t.getInt(5));
			bundle.putString("notes", t.getString(6));
		
			Cursor g = db.query("gps", new String[]{"latitude","longitude","altitude","distancedif","timedif","time"}, "tid = " + id, null, null, null, null);
			// A single gps row is enough to set hasGps here, unlike Training, which needs more
			// than two.
			if (g.getCount() !=0 ) {
				bundle.putBoolean("hasGps", true);
			
				double[] latitude = new double[g.getCount()];
				double[] longitude = new double[g.getCount()];
				double[] altitude = new double[g.getCount()];
				long[] distancedif = new long[g.getCount()];
				long[] timedif = new long[g.getCount()];
				String[] time = new String[g.getCount()];
			
				for (int i=0; i<g.getCount(); i++) {
					g.moveToPosition(i);
				
					latitude[i]=g.getDouble(0);
					longitude[i]=g.getDouble(1);
					altitude[i]=g.getDouble(2);
					distancedif[i]=g.getLong(3);
					timedif[i]=g.getLong(4);
					time[i]=g.getString(5);
				}
			
				bundle.putDoubleArray("latitude", latitude);
				bundle.putDoubleArray("longitude", longitude);
				bundle.putDoubleArray("altitude", altitude);
				bundle.putLongArray("distancedif", distancedif);
				bundle.putLongArray("timedif", timedif);
				// The key is timeg so that the per-point times do not overwrite the training's own
				// time entry.
				bundle.putStringArray("timeg", time);
		
			}
			else {  bundle.putBoolean("hasGps",  false);}
			g.close();
			
			// The parcel comes from Parcel.obtain's pool, so the caller owns it and is responsible
			// for recycling it.
			parcel = Parcel.obtain();
			parcel.writeBundle(bundle);
			
		}		
		t.close();
		db.close();

		return parcel;
	}
	
}
