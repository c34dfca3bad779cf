/*
 * Builds a year-month-day string with month and day padded to two digits. The month comes from
 * Calendar.MONTH and so counts from 0, giving 00 for January.
 */
package com.fendetro.sportalyze.plan;

import java.util.GregorianCalendar;

public class DatabaseHelper {
	
	public static String convertToString(GregorianCalendar g){
		String dateString = "";
		int d = g.get(GregorianCalendar.DAY_OF_MONTH);
		int m = g.get(GregorianCalendar.MONTH);
		int y = g.get(GregorianCalendar.YEAR);

		dateString+=y+"-";
		
		if(m<10)
			dateString+="0";
			
		dateString+=m+"-";
		
		if(d<10)
			dateString+="0";
		
		dateString+=d;
		
		return dateString;
			
	}
}
