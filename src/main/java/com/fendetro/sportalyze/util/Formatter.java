/*
 * Static helpers that turn a second count or a calendar into text, padding minutes, seconds,
 * months and days to two digits and leaving hours unpadded.
 */
package com.fendetro.sportalyze.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Formatter {
	/**
	 * Example: 3725 seconds gives 1:02:05; hours keep growing past 24 without wrapping.
	 */
	public static String getDurationString(long seconds) {
		int h = (int)Math.floor(seconds / (60*60));
    	int min = (int)Math.floor((seconds % (60*60)) / 60);
    	int s = (int)seconds % 60;

    	String sMin;
    	
    	if (min < 10) {
    		sMin = "0" + min;
    	}
    	else {
    		sMin = "" + min;
    	}
    	
    	String sSec;
    	
    	if (s < 10) {
    		sSec = "0" + s;
    	}
    	else {
    		sSec = "" + s;
    	}
    	
    	return h + ":" + sMin + ":" + sSec;
	}
	
	public static String getDatabaseDateString(GregorianCalendar date) {
		String year = "" + date.get(Calendar.YEAR);
		
		int m = date.get(Calendar.MONTH);
		int d = date.get(Calendar.DAY_OF_MONTH);
		
		String month;
		
		// The month value comes straight from Calendar.MONTH; single digits get a leading zero, so
		// 3 becomes 03.
		if (m < 10) {
			month = "0" + m;
		}
		else {
			month = "" + m;
		}
		
		String day;
		
		if (d < 10) {
			day = "0" + d;
		}
		else {
			day = "" + d;
		}
		
		return year + "-" + month + "-" + day;
	}
	
	public static String getDatabaseTimeString(GregorianCalendar date) {
		int h = date.get(Calendar.HOUR_OF_DAY);
		int m = date.get(Calendar.MINUTE);
		
		String min;
		
		if (m < 10) {
			min = "0" + m;
		}
		else {
			min = "" + m;
		}
		
		// Hours are not padded, so the result reads 9:05 rather than 09:05.
		return h + ":" + min;
	}
}
