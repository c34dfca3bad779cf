/*
 * Computes aggregate training statistics, either over all rows of the "trainings" table or, in the
 * overloads taking an id, only over rows whose sport column equals that id. Results come back as
 * numbers or as h:mm:ss strings, and the duration methods treat durations as seconds. Stored dates
 * are "y-MM-dd" strings with a zero-based month, the same format convertToString builds, which
 * date lookups and the month shift in getFirstTraining depend on. getSumKm loads full Training
 * objects, and getGrundUmsatz reads the newest "measures" row together with shared preferences.
 * The database opened in the constructor stays open until close() is called.
 */
package com.fendetro.runalyze;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Aggregate statistics read from the "trainings" and "measures" tables of the private "trainingDb"
 * database. Every query opens a new cursor and closes it before returning.
 */
public class Stats {
	/**
	 * Opened once per instance and shared by every query below, so no method may run after
	 * close().
	 */
	SQLiteDatabase trainDb;	

	public Stats(){

		trainDb = ContextApplication.getContext().openOrCreateDatabase("trainingDb", Context.MODE_PRIVATE, null);
		
	}
	
	/**
	 * Rounds the average to one decimal, e.g. kcal values 350 and 401 give 751/2 = 375.5, and
	 * round(3755)/10 = 375.5. An empty table gives 0.
	 */
	public float getAvgKcal(){
		Cursor c = trainDb.query("trainings", new String []{"kcal"}, null, null, null, null,null);
		float sumKcal = 0;
		for(int i = 0;i < c.getCount();i++)
		{
			c.moveToPosition(i);
			sumKcal += c.getFloat(0);	
		}
		float avgKcal = 0;
		if(c.getCount()!= 0)
			avgKcal = sumKcal/(float)c.getCount();
		c.close();
		return (float)Math.round(avgKcal*10)/10;
	}
	public String getAvgDuration(){
		// The average uses integer division before rounding, so a total of 7 s over 2 rows gives 3
		// s, not 4.
		Cursor c = trainDb.query("trainings", new String []{"duration"}, null, null, null, null,null);
		long sumDuration = 0;
		for(int i = 0;i < c.getCount();i++)
		{
			c.moveToPosition(i);
			sumDuration += c.getLong(0);	
		}
		int avgDuration = 0;
		if(c.getCount()!=0)
			avgDuration = Math.round(sumDuration/(long)c.getCount());
		// Splits the seconds into h:mm:ss with only minutes and seconds zero-padded, e.g. 3725
		// becomes 1:02:05.
		int h = (avgDuration-(avgDuration%3600))/3600;
		avgDuration = avgDuration%3600;
		int min = (avgDuration-(avgDuration%60))/60;
		String mins = ""+min;
		if(min < 10)
			mins = "0" + min;
		avgDuration = avgDuration%60;
		int sec = avgDuration;
		String secs = "" + sec;
		if(sec < 10)
			secs = "0" + sec;
		c.close();
		return h + ":"+mins+":"+secs;
	}
	
	/**
	 * Sums durations from today back to the most recent Monday. On a Monday only today counts, and
	 * on a Sunday the seven days Monday through Sunday count.
	 */
	public String getWeekDuration(){
		
		int sumDuration = 0;
		GregorianCalendar date = new GregorianCalendar();
		// The date is stepped back before the loop test, so the loop stops once it reaches a
		// Sunday, and that earlier Sunday is never queried.
		do {
			// Matches rows by exact date string, which only works because convertToString uses the
			// stored zero-based month format.
			Cursor c = trainDb.query("trainings", new String[] {"duration"}, "date = '" + Stats.convertToString(date)+"'", null, null, null, null);
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				sumDuration +=c.getLong(0);
			}
			date.add(Calendar.DAY_OF_MONTH, -1);
			c.close();
		} while (date.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
		
		int h = (sumDuration-(sumDuration%3600))/3600;
		sumDuration = sumDuration%3600;
		int min = (sumDuration-(sumDuration%60))/60;
		String mins = ""+min;
		if(min < 10)
			mins = "0" + min;
		sumDuration = sumDuration%60;
		int sec = sumDuration;
		String secs = "" + sec;
		if(sec < 10)
			secs = "0" + sec;
		return h + ":"+mins+":"+secs;
	}
	
	public int getTrainingCount(){
		Cursor c = trainDb.query("trainings", new String []{"_id"}, null, null, null, null,null);
		int count = c.getCount();
		c.close();
		return count;
	}
	
	public long getSumKcal(){
		Cursor c = trainDb.query("trainings", new String []{"kcal"}, null, null, null, null,null);
		long sumKcal = 0;
		for(int i = 0;i < c.getCount();i++)
		{
			c.moveToPosition(i);
			sumKcal += c.getLong(0);
				
		}
		c.close();
		return sumKcal;
	}
	/**
	 * Same h:mm:ss formatting as getAvgDuration, but over the long total. Hours are unbounded, so
	 * 90000 s gives 25:00:00.
	 */
	public String getSumDuration(){
		Cursor c = trainDb.query("trainings", new String []{"duration"}, null, null, null, null,null);
		long sumDuration = 0;
		for(int i = 0;i < c.getCount();i++)
		{
			c.moveToPosition(i);
			sumDuration += c.getLong(0);
				
		}
		int h = (int)(sumDuration-(sumDuration%3600))/3600;
		sumDuration = sumDuration%3600;
		int min = (int)(sumDuration-(sumDuration%60))/60;
		String mins = ""+min;
		if(min < 10)
			mins = "0" + min;
		sumDuration = sumDuration%60;
		int sec = (int) sumDuration;
		String secs = "" + sec;
		if(sec < 10)
			secs = "0" + sec;
		c.close();
		return h + ":"+mins+":"+secs;
	}
	public String getFirstTraining ()
	{
		String s;
		// Ascending order on the string sorts chronologically because month and day are
		// zero-padded, so the first row is the earliest training.
		Cursor c = trainDb.query("trainings", new String []{"date"}, null, null, null, null,"date ASC");
		c.moveToFirst();
		if(c.getCount()!=0)
		{
			String dateString = c.getString(0);
			String year = dateString.split("-" )[0];
			
			// Stored months are zero-based, so 1 is added for display. A month field of 00 is
			// shown as 01, giving "dd. 01. y". An empty table returns "-".
			int imonth = Integer.parseInt(dateString.split("-")[1])+1;
			int iday = Integer.parseInt(dateString.split("-")[2]);
			
			
			String month = ""+imonth;
			String day = ""+iday;
			
			if(imonth < 10)
				month = "0"+imonth;
			if(iday < 10)
				day = "0"+iday;
					
			s = day + ". " + month + ". " + year;
		}
		else 
			s = "-";
		c.close();
		return s;
	}
	public int getDaysOfLastTraining ()
	{
		Date now = new Date();
		// Reads the first row of the newest-first order. The GregorianCalendar constructor takes a
		// zero-based month, which matches the stored format directly.
		Cursor c = trainDb.query("trainings", new String []{"date"}, null, null, null, null,"date DESC");
		c.moveToFirst();
		int days = 0;
		String dateString = c.getString(0);
		GregorianCalendar date = new GregorianCalendar(Integer.parseInt(dateString.split("-" )[0]),Integer.parseInt(dateString.split("-" )[1]),Integer.parseInt(dateString.split("-" )[2]));
		// The millisecond difference is divided by one day in long arithmetic, so partial days are
		// truncated before Math.round sees them.
		days = Math.round((now.getTime()-date.getTime().getTime())/(1000*60*60*24));
		c.close();
		return days;
	}
	/**
	 * Counts trainings whose date lies less than ten days (864,000,000 ms) before now, measured
	 * from midnight of the stored date.
	 */
	public int getTrainingCountOfLastDays ()
	{
		int count = 0;
		Date now = new Date();
		Cursor c = trainDb.query("trainings", new String []{"date"}, null, null, null, null,"date DESC");
		c.moveToFirst();
		long difference = 0;
		// Rows come newest first, so the loop ends at the first row older than ten days or when
		// every row has been counted.
		while(difference < 1000L*60*60*24*10 && c.getCount() > count){
			String dateString = c.getString(0);
			GregorianCalendar date = new GregorianCalendar(Integer.parseInt(dateString.split("-" )[0]),Integer.parseInt(dateString.split("-" )[1]),Integer.parseInt(dateString.split("-" )[2]));
			difference = (now.getTime()-date.getTime().getTime());
			c.moveToNext();
			if(difference < 1000L*60*60*24*10)
				count++;
		}
		c.close();
		return count;
	}
	public long getSumKm ()
	{	
		
		// Loads each training through Training.setFromDb on a single reused instance and adds its
		// rounded distance only when its sport has a distance, e.g. 5.4 and 3.6 add up to 5 + 4 =
		// 9.
		Cursor c = trainDb.query("trainings", new String[]{"_id"}, null, null, null, null, "date DESC");
		Training t = new Training();
		long sum = 0;
		
		for(int i = 0; i<c.getCount();i++)
		{
			c.moveToPosition(i);
			
			t.setFromDb(c.getInt(0));
			if(t.getSport().getHasDistance())
				sum +=Math.round(t.getDistance());
		}
		c.close();
		return sum;
	}
	/**
	 * Estimates the basal metabolic rate with the Mifflin–St Jeor formula from the newest weight
	 * and height, the age preference (default "18") and the gender preference (default male). It
	 * returns 0 when there is no measurement.
	 */
	public int getGrundUmsatz ()
	{
		Cursor c = trainDb.query("measures",new String []{"weight","height"},null,null,null,null,"date DESC");
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ContextApplication.getContext());
				
		Boolean male;
		int i;
		if(c.getCount() >0)
		{
			c.moveToFirst();
			
			float weight = c.getFloat(0);
			int height = c.getInt(1);
			if(preferences.getString("gender_preference", ContextApplication.getContext().getString(R.string.male_value)).equals(ContextApplication.getContext().getString(R.string.male_value)))
				male = true;
			else
				male = false;
			
			String st =  preferences.getString("age_preference","18");
			int age = Integer.parseInt(st);
			int genderSummand;
			if(male)
				genderSummand = 5;
			else
				genderSummand = -161 ;
			// Example: 70 kg, 175 cm, age 30 and male give 700 + 1093.75 − 150 + 5 = 1648.75,
			// which rounds to 1649.
			i = (int)Math.round(10*weight+6.25*height-5*age+genderSummand);
			c.close();
		    return i;
		}
		else { c.close(); return 0; }
	}
	/**
	 * The per-sport overloads below mirror the unfiltered versions and apply "sport = id" as the
	 * selection.
	 */
	public float getAvgKcal(int id){
		Cursor c = trainDb.query("trainings", new String []{"kcal"}, "sport = "+ id, null, null, null,null);
		float sumKcal = 0;
		for(int i = 0;i < c.getCount();i++)
		{
			c.moveToPosition(i);
			sumKcal += c.getFloat(0);	
		}
		float avgKcal = 0;
		if(c.getCount() != 0)
			avgKcal = sumKcal/(float)c.getCount();
		c.close();
		return (float)Math.round(avgKcal*10)/10;
	}
	
	public String getAvgDuration(int id){
		Cursor c = trainDb.query("trainings", new String []{"duration"}, "sport = " + id, null, null, null,null);
		long sumDuration = 0;
		for(int i = 0;i < c.getCount();i++)
		{
			c.moveToPosition(i);
			sumDuration += c.getLong(0);	
		}
		int avgDuration =0;
		if(c.getCount() != 0)
			avgDuration = Math.round(sumDuration/(long)c.getCount());
		int h = (avgDuration-(avgDuration%3600))/3600;
		avgDuration = avgDuration%3600;
		int min = (avgDuration-(avgDuration%60))/60;
		String mins = ""+min;
		if(min < 10)
			mins = "0" + min;
		avgDuration = avgDuration%60;
		int sec = avgDuration;
		String secs = "" + sec;
		if(sec < 10)
			secs = "0" + sec;
		c.close();
		return h + ":"+mins+":"+secs;
	}
	
	public int getTrainingCount(int id){
		Cursor c = trainDb.query("trainings", new String []{"_id"}, "sport = " + id, null, null, null,null);
		int count = c.getCount();
		c.close();
		return count;
	}
	
	public long getSumKcal(int id){
		Cursor c = trainDb.query("trainings", new String []{"kcal"}, "sport = " + id, null, null, null,null);
		long sumKcal = 0;
		for(int i = 0;i < c.getCount();i++)
		{
			c.moveToPosition(i);
			sumKcal += c.getLong(0);
				
		}
		c.close();
		return sumKcal;
	}
	
	public String getSumDuration(int id){
		Cursor c = trainDb.query("trainings", new String []{"duration"}, "sport = " + id, null, null, null,null);
		long sumDuration = 0;
		for(int i = 0;i < c.getCount();i++)
		{
			c.moveToPosition(i);
			sumDuration += c.getLong(0);
				
		}
		int h = (int)(sumDuration-(sumDuration%3600))/3600;
		sumDuration = sumDuration%3600;
		int min = (int)(sumDuration-(sumDuration%60))/60;
		String mins = ""+min;
		if(min < 10)
			mins = "0" + min;
		sumDuration = sumDuration%60;
		int sec = (int) sumDuration;
		String secs = "" + sec;
		if(sec < 10)
			secs = "0" + sec;
		c.close();
		return h + ":"+mins+":"+secs;
	}
	
	public float getAvgDistance(int id){
		Cursor c = trainDb.query("trainings", new String []{"distance"}, "sport = " + id, null, null, null,null);
		float avgDistance = 0;
		for(int i = 0;i < c.getCount();i++)
		{
			c.moveToPosition(i);
			avgDistance+= c.getFloat(0);
				
		}
		// The average is only divided when rows exist. Otherwise the sum stays 0, and the result
		// is rounded to one decimal.
		if(c.getCount()>0)
			avgDistance = avgDistance/c.getCount();
		
	
		c.close();
		return (float)Math.round(avgDistance*10)/10;
	}
	
	public float getSumDistance(int id){
		Cursor c = trainDb.query("trainings", new String []{"distance"}, "sport = " + id, null, null, null,null);
		float sumDistance = 0;
		for(int i = 0;i < c.getCount();i++)
		{
			c.moveToPosition(i);
			sumDistance+= c.getFloat(0);
				
		}
		c.close();
		return sumDistance;
	}
	
	/**
	 * Divides total distance by total seconds, which runs a second query through getSumDistance.
	 */
	public float getAvgSpeed(int id){/*Durchschnittsgeschwindigkeit in km/h*/
		Cursor c = trainDb.query("trainings", new String []{"duration"}, "sport = " + id, null, null, null,null);
		long sumDuration = 0;
		for(int i = 0;i < c.getCount();i++)
		{
			c.moveToPosition(i);
			sumDuration+= c.getLong(0);
				
		}
		float avgSpeed = 0;
		if(sumDuration != 0)
			avgSpeed = (getSumDistance(id)/sumDuration);
		
		c.close();
		// Multiplying by 36000 converts per-second to per-hour and keeps one decimal after
		// dividing by 10, e.g. 10 km in 3000 s gives 0.00333 × 36000 = 120, so 12.0.
		return (float) Math.round(avgSpeed*36000)/10;
	}
	
	/**
	 * Pace in seconds per km is 3600 divided by km/h, e.g. 10.5 km/h gives round(342.86) = 343,
	 * shown as 5:43. getAvgSpeed runs twice, so the queries are repeated. A speed of 0 returns
	 * "0:00".
	 */
	public String getAvgPace(int id){/** Durchschnittspace als min:ss pro km*/
		String ret = "0:00";
		if(getAvgSpeed(id)!=0){
		long pace = Math.round(3600/getAvgSpeed(id));
		
		
		int pMin = Math.round(pace/60);
		int pSec = (int)pace%60;
		
		String stSec;
		if(pSec < 10)
			stSec = "0" + pSec;
		else
			stSec = ""+pSec;
		
		ret = pMin + ":" + stSec ;
		}
		
		return ret;
	}
	
	public void close(){
		trainDb.close();
	}
	
	  /**
	   * Builds "y-MM-dd" with the zero-based Calendar month, so January is "00". Stored dates and
	   * the queries in getWeekDuration rely on this exact format.
	   */
	  public static String convertToString(GregorianCalendar g){
	    	int d = g.get(GregorianCalendar.DAY_OF_MONTH);
	    	int m = g.get(GregorianCalendar.MONTH);
	    	int y = g.get(GregorianCalendar.YEAR);
	       
	       	String dateString = "";
	       	dateString += y + "-";
	       	if(m<10)  dateString += "0";
	       	dateString += m + "-";
	       	if(d<10)  dateString += "0";
	       	dateString += d;
	       
	       	return dateString;
	    }

}
