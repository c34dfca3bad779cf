/*
 * A three-day plan with id 0. Days 0 to 2 carry kcal targets of 756, 856 and 666 for the matching
 * calendar day, and every other day is a rest day. getDayInfo always returns null.
 */
package com.fendetro.sportalyze.plan;

import android.content.Context;

import java.util.GregorianCalendar;

public class PlanTest extends Trainingsplan {

	private Context context;
	
	public PlanTest(long startDay, Context context) {
		super(0, "Test", "This is a Test plan to test de functionality of the framework. Some days have workouts and some don't. Bodo is the best!!!", 3, startDay);
		this.context = context;
	}

	@Override
	public Goal getGoal(long dayMillis) {
		return getGoal(getDayNr(dayMillis));
	}

	@Override
	public Goal getGoal(int dayNr) {
		Goal goal;
		// The goal's day is the start instant moved forward by dayNr calendar days.
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(this.getStartDay());
		cal.add(GregorianCalendar.DAY_OF_MONTH, dayNr);
		switch(dayNr){
			case 0: goal = new KcalGoal(context, 756, cal);break;
			case 1: goal = new KcalGoal(context, 856, cal);break;
			case 2: goal = new KcalGoal(context, 666, cal);break;
			default: goal = Goal.getRest(context);break;
		}
		return goal;
	}

	@Override
	public String getDayInfo(int dayNr) {
		
		return null;
	}

}
