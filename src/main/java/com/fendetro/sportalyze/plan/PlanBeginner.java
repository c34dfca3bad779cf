/*
 * A 28-day beginner plan with id 1, whose name and description come from string resources. Each
 * day number maps either to a TimeGoal or to a rest day. A TimeGoal sets minutes of laufen or
 * kraft for the calendar day startDay plus dayNr. The text for each day is looked up by building a
 * resource name from the day number.
 */
package com.fendetro.sportalyze.plan;

import android.content.Context;

import com.fendetro.runalyze.R;
import com.fendetro.sportalyze.domain.Sport;
import com.fendetro.sportalyze.service.SportService;
import com.fendetro.sportalyze.service.StandardSportService;

import java.util.GregorianCalendar;

public class PlanBeginner extends Trainingsplan {

	private Context context;
	
	public PlanBeginner(long startDay, Context context) {
		super(1, context.getResources().getString(R.string.plan_beginner_name), context.getResources().getString(R.string.plan_beginner_description), 28, startDay);
		this.context = context;
	}

	@Override
	public Goal getGoal(long dayMillis) {
		return getGoal(getDayNr(dayMillis));
	}

	@Override
	public Goal getGoal(int dayNr) {
		Goal goal;
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(this.getStartDay());
		cal.add(GregorianCalendar.DAY_OF_MONTH, dayNr);
		SportService service = new StandardSportService(context);
		// Both sports are fetched by the ids 0 and 10 on every getGoal call, and the service is
		// closed before any goal is built.
		Sport laufen = service.getSport(0L);
		Sport kraft = service.getSport(10L);
		service.close();
		
		// Any day number not listed, negative ones and those past 27 included, falls to the
		// default rest day.
		switch(dayNr){
			case 0: goal = new TimeGoal(context, 30, laufen, cal);break;
			case 2: goal = new TimeGoal(context, 45, laufen, cal);break;
			case 4: goal = new TimeGoal(context, 15, kraft, cal);break;
			case 6: goal = new TimeGoal(context, 30, laufen, cal);break;
			case 7: goal = new TimeGoal(context, 45, laufen, cal);break;
			case 9: goal = new TimeGoal(context, 30, laufen, cal);break;
			case 11: goal = new TimeGoal(context, 15, kraft, cal);break;
			case 13: goal = new TimeGoal(context, 45, laufen, cal);break;
			case 14: goal = new TimeGoal(context, 60, laufen, cal);break;
			case 16: goal = new TimeGoal(context, 30, laufen, cal);break;
			case 17: goal = new TimeGoal(context, 30, laufen, cal);break;
			case 18: goal = new TimeGoal(context, 15, kraft, cal);break;
			case 20: goal = new TimeGoal(context, 45, laufen, cal);break;
			case 21: goal = new TimeGoal(context, 30, laufen, cal);break;
			case 23: goal = new TimeGoal(context, 30, laufen, cal);break;
			case 24: goal = new TimeGoal(context, 30, laufen, cal);break;
			case 25: goal = new TimeGoal(context, 15, kraft, cal);break;
			case 27: goal = new TimeGoal(context, 45, laufen, cal);break;
			default: goal = Goal.getRest(context);break;
		}
		return goal;
	}

	@Override
	public String getDayInfo(int dayNr) {
		// Days at or past the plan length return the literal FAIL instead of a resource text.
		if(dayNr >= this.getDays())
			return "FAIL";
		// Resource names count from 1 and use two digits: day 0 looks up plan_beginner_day_01, and
		// day 12 looks up plan_beginner_day_13.
		dayNr++;
		String sName = "plan_beginner_day_";
		if(dayNr<10)
			sName += "0";
		
		sName += dayNr;
		
		int resId = context.getResources().getIdentifier(sName, "string", context.getPackageName());
		
		String s;
		// getIdentifier gives 0 when no string of that name exists, so days without their own text
		// show the shared rest text.
		if(resId == 0){
			s = context.getResources().getString(R.string.plan_beginner_rest);
		}else{
			s = context.getResources().getString(resId);
		}
		return s;
	}

}
