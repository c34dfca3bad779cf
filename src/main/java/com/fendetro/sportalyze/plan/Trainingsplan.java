/*
 * Base for a plan of fixed length that starts at startDay, given in millis, and lasts days days.
 * It turns instants into day numbers counted from the start. Subclasses supply each day's Goal and
 * info text.
 */
package com.fendetro.sportalyze.plan;

import java.util.GregorianCalendar;
import java.util.TimeZone;

public abstract class Trainingsplan {

	private int  id;
	
	private String name;
	private String description;
	private int days;
	private long startDay;

	public Trainingsplan(int id, String name, String description, int days, long startDay){
		this.id = id;
		this.name = name;
		this.description = description;
		this.days = days;
		this.startDay = startDay;
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
	
	public int getDays(){
		return days;
	}
	
	/**
	 * Returns the plan start property.
	 * @return start of the plan in millis
	 */
	public long getStartDay(){
		return startDay;
	}
	
	/**
	 * Computes the day number in this plan. Days before the start of the
	 * plan give a negative value. 0 is the first day of the plan.
	 * @param dayMillis day in millis
	 * @return day number in the plan
	 */
	public int getDayNr(long dayMillis){
		// Both instants are moved by their zone offset, so a daylight-saving switch between them
		// does not shift the day; the gap in whole days is floored. So 36 hours after the start
		// gives day 1, and one hour before the start gives -1.
		TimeZone zone = TimeZone.getDefault();
		int dayNr = (int) Math.floor((dayMillis + zone.getOffset(dayMillis) - startDay - zone.getOffset(startDay)) / 86400000.0);
		return dayNr;
	}
	
	/**
	 * Computes the day number in this plan. Days before the start of the
	 * plan give a negative value. 0 is the first day of the plan.
	 * @param g day as GregorianCalendar
	 * @return day number in the plan
	 */
	public int getDayNr(GregorianCalendar g){
		return getDayNr(g.getTimeInMillis());
	}
	
	/**
	 * Returns a goal for a specific day in the plan.
	 * @param dayNr day number in the plan
	 * @return the goal for the given day
	 */
	public abstract Goal getGoal(int dayNr);
	
	/**
	 * Takes an instant in millis; both subclasses shown turn it into a day number with getDayNr
	 * and hand that to getGoal(int).
	 */
	public abstract Goal getGoal(long dayMillis);
	
	/**
	 * Returns any kind of description for the day. It can return null.
	 * @param dayNr day number in the plan
	 */
	public abstract String getDayInfo(int dayNr);
	
	
	
}
