/*
 * Models one workout and moves it between memory, a compact string and the SQLite database
 * "trainingDb", whose trainings, measures and gps tables it reads and writes. Each database method
 * opens the database itself and closes it before returning; trainDb only keeps the last handle
 * opened. A new workout is saved through saveToDb, which first calls getWeight so that calcKcal
 * has a body weight and the hasData flag. Alternatively, saveEmpty creates a placeholder row that
 * updateDb fills later or discard removes. GPS rows are linked to a training by their tid column,
 * which holds the trainings _id.
 */
package com.fendetro.runalyze;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Training {
	
	
	private Sportart sport;
	/**
	 * The value -10 marks a distance that was never set, and calcKcal skips its speed formulas
	 * while distance holds it.
	 */
	private float distance=-10;
	private long duration, kCal=0;
	private GregorianCalendar date;
	private String notes="";
	private float weight; 
	/**
	 * hasData becomes true only after getWeight finds a weight row. Every constructor that sets it
	 * writes false, and the others keep Java's default of false.
	 */
	private boolean usesGps=false, hasData;
	SQLiteDatabase trainDb;
	
	public Training() {
		date = new GregorianCalendar();
	}
	public Training(int id, float cWeight, Resources res) {
		sport = new Sportart(id, res);
		weight=cWeight;
		date = new GregorianCalendar();
		hasData = false;
	}
	public Training(int id, long cDuration, Resources res) {
		sport = new Sportart(id, res);
		duration = cDuration;
		date = new GregorianCalendar();
		hasData = false;
	}
	public Training(int id, Resources res) {
		date = new GregorianCalendar();
		sport = new Sportart(id, res);
	}
	
	public Training(int id, GregorianCalendar cDate, float cDistance, long cDuration, long cKCal, Resources res) {
		sport = new Sportart(id, res);
		distance=cDistance;
		duration=cDuration;
		date = cDate;
		kCal = cKCal;
		hasData = false;
	}
	public Training(int id, GregorianCalendar cDate, float cDistance, long cDuration, Resources res) {
		sport = new Sportart(id, res);
		distance=cDistance;
		duration=cDuration;
		date = cDate;
		hasData = false;
	}

	/**
	 * Estimates energy as rate × weight × duration / 3600, rounded, and stores the result in kCal.
	 * The rate is the sport's MET value unless distance and a nonzero duration are known and the
	 * sport id is 0, 1, 5 or 9 (speed×3/4+1.5), 2 or 3 (speed/3.5+1.5), or 8 (speed+1.5). Example:
	 * id 0, distance 10, duration 3600 and weight 70 give speed 10, rate 9 and 9×70×3600/3600 =
	 * 630.
	 */
	public long calcKcal () {
		if (hasData){
			double temp;
			
			temp = sport.getMet() * weight * duration;
			
			int id=sport.getId();
			
			// For some sports a speed-based estimate replaces the MET value
			if (distance != -10 && duration != 0) {
				// Distance per 3600 units of duration; the duration != 0 test above keeps this
				// from dividing by zero.
				float speed = (distance/duration)*3600;
				
				if (id == 0 || id == 1 || id == 5 || id == 9){
					temp= (speed*3/4.0+1.5)*weight*duration;
				}
				if (id == 2 || id == 3){
					temp= (speed/3.5+1.5)*weight*duration;
				}
				if (id == 8){
					temp= (speed+1.5)*weight*duration;
				}
			}
			
			kCal=Math.round(temp/3600);
		}
		else {kCal=0;}
		return kCal;
	}
	
	/**
	 * Averages all "measures" rows for this date, rounded to one decimal. Example: 70.0 and 70.25
	 * give 70.1. It returns -1 when no row matches, and it sets hasData only when a row matched,
	 * so calcKcal then gives 0 rather than a negative value.
	 */
	public float getWeight() {
		// The month is Calendar's zero-based value, the same form that saveToDb writes and
		// setFromDb passes back to date.set, so date strings match across these methods.
		String year =""+ date.get(Calendar.YEAR);
		int imonth = date.get(Calendar.MONTH);
		int iday = date.get(Calendar.DAY_OF_MONTH);
		String month, day;
		if (imonth < 10) {
			month= "0" + imonth;
		}else {month = ""+imonth;}
		if (iday < 10) {
			day= "0" + iday;
		}else {day = ""+iday;}
	
		String dateString = ""+year+"-"+month+"-"+day;
		
		trainDb = ContextApplication.getContext().openOrCreateDatabase("trainingDb", Context.MODE_PRIVATE, null);
		
		Cursor c = trainDb.query("measures", new String[]{"weight"}, "date = '"+dateString+"'", null, null, null, null);
		if (c.getCount() != 0) {
			float weightsum = 0;
			for (int i=0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				weightsum= weightsum + c.getFloat(0);
			}
			weight = Math.round((weightsum/c.getCount() * 10f)) / 10f;
		}
		else { weight = -1;}
		
		hasData = weight != -1;
		c.close();
		trainDb.close();
		return weight;
	}
	
	/**
	 * Sums the distancedif values of this training's gps rows and stores the total divided by 1000
	 * with one decimal. The long division by 100 truncates before rounding, so 12399 gives 123 and
	 * then 12.3.
	 */
	public void getDistFromGpsData(int id) {
		trainDb = ContextApplication.getContext().openOrCreateDatabase("trainingDb", Context.MODE_PRIVATE, null);
		Cursor g = trainDb.query("gps", new String[]{"distancedif","tid"}, "tid = '"+id+"'", null, null, null, null);
		long dist=0;
		for (int i = 0; i < g.getCount(); i++) {
			g.moveToPosition(i);
			dist=dist+g.getLong(0);
		}
		distance=Math.round(dist/100);
		distance=distance/10;
		g.close();
		trainDb.close();
	}
	
	/**
	 * Counts the training's gps rows and reports GPS data only when there are more than two, the
	 * same threshold setFromDb uses.
	 */
	public boolean hasGpsData (int id) {
		boolean hasGpsData;
		trainDb = ContextApplication.getContext().openOrCreateDatabase("trainingDb", Context.MODE_PRIVATE, null);
		Cursor g = trainDb.query("gps", new String[]{"distancedif","tid"}, "tid = '"+id+"'", null, null, null, null);
		if (g.getCount() > 2 ){hasGpsData=true; trainDb.close();}
		else {hasGpsData=false; trainDb.close();}
		g.close();
		return hasGpsData;
	}
	
	/**
	 * Inserts a trainings row with zero duration, distance and kcal and empty notes, stamped with
	 * this object's date and sport. It returns the new _id (-1 if the insert fails), which
	 * updateDb, discard and the gps rows' tid then use.
	 */
	public long saveEmpty() {
		String year =""+ date.get(Calendar.YEAR);
		int imonth = date.get(Calendar.MONTH);
		int iday = date.get(Calendar.DAY_OF_MONTH);
		String month, day;
		if (imonth < 10) {
			month= "0" + imonth;
		}else {month = ""+imonth;}
		if (iday < 10) {
			day= "0" + iday;
		}else {day = ""+iday;}
	
		String dateString = ""+year+"-"+month+"-"+day;
		
		int hour = date.get(Calendar.HOUR_OF_DAY);
		int imin = date.get(Calendar.MINUTE);
		String min;
		if (imin < 10) {
			min= "0" + imin;
			}else {min = ""+imin;}
		// Only the minutes are zero-padded, so 7:05 is stored as "7:05". setFromDb parses both
		// parts as integers, so the unpadded hour reads back correctly.
		String timeString = ""+hour+":"+min;
		
		trainDb = ContextApplication.getContext().openOrCreateDatabase("trainingDb", Context.MODE_PRIVATE, null);
		ContentValues cv = new ContentValues();
		cv.put("date", dateString);
		cv.put("time", timeString);
		cv.put("sport", sport.getId());
		cv.put("duration", 0);
		cv.put("distance", 0);
		cv.put("kcal", 0);
		
		cv.put("notes", "");
		long id = trainDb.insert("trainings", null, cv);
		trainDb.close();
		return id;
	}
	
	public void saveToDb() {
		// getWeight must run first because it sets weight and hasData; without them, calcKcal
		// returns 0.
		getWeight();
		// A kCal already set through setKcal or a constructor is kept, and only 0 triggers the
		// estimate.
		if (kCal==0) {calcKcal();}
		String year =""+ date.get(Calendar.YEAR);
		int imonth = date.get(Calendar.MONTH);
		int iday = date.get(Calendar.DAY_OF_MONTH);
		String month, day;
		if (imonth < 10) {
			month= "0" + imonth;
		}else {month = ""+imonth;}
		if (iday < 10) {
			day= "0" + iday;
		}else {day = ""+iday;}
	
		String dateString = ""+year+"-"+month+"-"+day;
		
		int hour = date.get(Calendar.HOUR_OF_DAY);
		int imin = date.get(Calendar.MINUTE);
		String min;
		if (imin < 10) {
			min= "0" + imin;
		}else {min = ""+imin;}
		String timeString = ""+hour+":"+min;
		
		trainDb = ContextApplication.getContext().openOrCreateDatabase("trainingDb", Context.MODE_PRIVATE, null);
		ContentValues cv = new ContentValues();
		cv.put("duration", duration);
		cv.put("distance", distance);
		cv.put("kcal", kCal);
		cv.put("date", dateString);
		cv.put("time", timeString);
		cv.put("sport", sport.getId());
		cv.put("notes", notes);
		trainDb.insert("trainings", null, cv);
		trainDb.close();
	}
	
	/**
	 * Overwrites only duration, distance, kcal and notes of the row with this _id. Date, time and
	 * sport stay as saveEmpty or saveToDb wrote them.
	 */
	public void updateDb(long id) {
		trainDb = ContextApplication.getContext().openOrCreateDatabase("trainingDb", Context.MODE_PRIVATE, null);
		ContentValues cv = new ContentValues();
		cv.put("duration", duration);
		cv.put("distance", distance);
		cv.put("kcal", kCal);
		cv.put("notes", notes);
		trainDb.update("trainings", cv, "_id = "+id, null);
		trainDb.close();
	}
	
	/**
	 * Removes the training row and every gps row whose tid points to it.
	 */
	public static void discard(long id) {
		SQLiteDatabase db = ContextApplication.getContext().openOrCreateDatabase("trainingDb", Context.MODE_PRIVATE, null);
		db.delete("trainings", "_id = "+id, null);
		db.delete("gps", "tid = "+id, null);
		db.close();
	}
	
	public void setDistance(float value) {
		distance=value;
	}
	
	public void setKcal(int value) {
		kCal=value;
	}
	
	public void setNotes(String value) {
		notes=value;
	}
	
	/**
	 * Joins sport, distance, duration and the date in milliseconds with underscores. setFromString
	 * reads the four parts back by position, so the order must stay the same, and notes and kCal
	 * are not carried.
	 */
	public String makeString() {
		String pass= sport.makeString() + "_" + distance + "_" + duration + "_" + date.getTimeInMillis();
		return pass;
	}
	
	public void setFromString(String pass) {
		String[] passArray=pass.split("_");
		sport=new Sportart();
		sport.setFromString(passArray[0]);
		distance=Float.parseFloat(passArray[1]);
		duration=Long.parseLong(passArray[2]);
		// Writes into the existing calendar, so it relies on a constructor having created date.
		date.setTimeInMillis(Long.parseLong(passArray[3]));	
	}

	
	/**
	 * Loads a stored training into this object and returns whether it has more than two gps rows.
	 */
	public boolean setFromDb (long id) {
		trainDb = ContextApplication.getContext().openOrCreateDatabase("trainingDb", Context.MODE_PRIVATE, null);
		Cursor s = trainDb.query("trainings", new String[]{"duration","distance","kcal","date","time","sport","notes"}, "_id = '"+id+"'", null, null, null, null);
		Cursor g = trainDb.query("gps", new String[]{"timedif","distancedif"}, "tid = '"+id+"'", null, null, null, null);
		
		boolean hasGps;
				
		s.moveToFirst();
		
		long sumDur=0;
		double sumDist=0;
		if (g.getCount() > 2) {
			for (int i = 0; i < g.getCount(); i++) {
				g.moveToPosition(i);
				sumDur+=g.getInt(0);
				sumDist+=g.getInt(1);
			}
			// Scales the distancedif sum by 1/1000 to two decimals so it can be compared with the
			// stored distance; for example, 12345 becomes round(1234.5) = 1235 and then 12.35.
			sumDist=Math.round(sumDist/10)/100.0;
			// When the GPS sum is within 0.1 of the stored distance, the track is taken as the
			// source, and duration becomes the summed timedif divided by 1000.
			if (Math.abs(sumDist - s.getFloat(1)) < 0.1) {usesGps = true;}
			
			hasGps=true;
		}
		else {hasGps=false;}
		
		sport = new Sportart(s.getInt(5), ContextApplication.getContext().getResources());
		distance = s.getFloat(1);
		if (usesGps) {duration=sumDur/1000;}
		else {duration = s.getLong(0);}
		notes = s.getString(6);
		kCal = s.getLong(2);
	
		String[] dateArray= s.getString(3).split("-");
		String[] timeArray= s.getString(4).split(":");
			
		// The month from the date string is passed unchanged because it was written in Calendar's
		// zero-based form.
		date.set(Integer.parseInt(dateArray[0]), Integer.parseInt(dateArray[1]), Integer.parseInt(dateArray[2]), Integer.parseInt(timeArray[0]), Integer.parseInt(timeArray[1]));
		
		s.close();
		g.close();
		trainDb.close();
		return hasGps;
	}
	
	public float getDistance () {
		return distance;
	}
	public long getDuration () {
		return duration; 
	}
	public Sportart getSport() {
		return sport;
	}
	/**
	 * Returns the calendar itself, so changes made by the caller alter this training.
	 */
	public GregorianCalendar getDate() {
		return date;
	}
	public String getNotes () {
		return notes;
	}
	public long getKcal () {
		return kCal;
	}
	
	/**
	 * Totals the climbs between successive altitude readings and ignores descents. The value -100
	 * marks a missing reading, which is skipped without changing prev. Example: 100, -100, 105,
	 * 103, 110 gives 5 + 7 = 12.
	 */
	public long getAlti (long id) {
		trainDb = ContextApplication.getContext().openOrCreateDatabase("trainingDb", Context.MODE_PRIVATE, null);
		Cursor c = trainDb.query("gps", new String[]{"altitude"}, "tid = '"+id+"'", null, null, null, null);
		long now, alti=0, prev=0;
		
		for (int i=0; i< c.getCount(); i++) {
			c.moveToPosition(i);
			if (i==0) {prev = c.getLong(0); now=c.getLong(0);}
			else {
				now = c.getLong(0);
				if (now != -100 && prev != -100) {
					if (now > prev) {alti+= (now-prev);}
					prev = now;
				}
				else { if (now != -100) {prev = now;} }
			}
		}
		c.close();
		trainDb.close();
		return alti;
	}
	
	public boolean usesGps() {
		return usesGps;
	}
}
