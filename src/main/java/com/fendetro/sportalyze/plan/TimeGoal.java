/*
 * A minutes target for one sport on one day. The durations of that day's trainings for the sport
 * are loaded once through StandardPlanSimpleTrainingService. Their sum is kept in secSum, and
 * progress, the reached check and the display text all read from it.
 */
package com.fendetro.sportalyze.plan;

import android.content.Context;

import com.fendetro.sportalyze.domain.SimpleTraining;
import com.fendetro.sportalyze.domain.Sport;
import com.fendetro.sportalyze.plan.service.PlanSimpleTrainingService;
import com.fendetro.sportalyze.plan.service.StandardPlanSimpleTrainingService;

import java.util.GregorianCalendar;
import java.util.List;

public class TimeGoal extends Goal {

	private GregorianCalendar cal;
	private Sport	sport;
	private int    minutes;
	/**
	 * -1 means not loaded yet. A real sum of 0 is also stored, since only -1 causes a reload.
	 */
	private int    secSum = -1;
	
	public TimeGoal(Context context, int minutes, Sport sport, GregorianCalendar cal) {
		super(context);
		this.sport = sport;
		this.minutes  = minutes;
		this.cal      = cal;
	}

	@Override
	public boolean isReached() {
		// Because progress is capped at 1, this holds exactly when the summed minutes reach the
		// target.
		return getPercent() >= 1;
	}

	@Override
	public double getPercent() {
		double min = getMinSum();
		// Durations are treated as seconds: 1800 seconds is 30 minutes, which against a 30-minute
		// target gives 1.0.
		double perc = min/(minutes);
		return perc>1?1:perc;
	}

	@Override
	public String getGoalString() {
		int secs = getSecSum();
		int sH = secs /3600;
		secs %= 3600;
		int sMin = secs/60;
		secs %= 60;
		int sSec = secs;
		
		int goal = minutes;
		int gH = minutes/60;
		goal %= 60;
		int gMin = goal;
		
		String stMin;
		String stSec;
		String s;
		
		if(sMin < 10)
			stMin = "0"+String.valueOf(sMin);
		else
			stMin = String.valueOf(sMin);
		
		if(sSec < 10)
			stSec = "0"+String.valueOf(sSec);
		else
			stSec = String.valueOf(sSec);
		
		if(gMin < 10)
			s = "0"+String.valueOf(gMin);
		else
			s = String.valueOf(gMin);
		
		// Example: 1845 seconds against a 45-minute goal splits into 0 h, 30 min and 45 s, giving
		// the sport name, then - 0:30.45/0:45.00.
		return sport.getName()+" - "+sH+":"+stMin+"."+stSec+"/"+gH+":"+s+".00";
	}
	
	private int getSecSum(){
		if(secSum == -1){
			PlanSimpleTrainingService service = new StandardPlanSimpleTrainingService(context);
			List<SimpleTraining> trainings = service.getTrainingsBySportAndDay(sport, cal);
			service.close();
			int sum = 0;
			for(SimpleTraining s : trainings){
				sum += s.getDuration();
			}
			secSum = sum;
			return sum;
		}else
			return secSum;
	}
	
	private double getMinSum(){
		return ((double)getSecSum()/60);
	}
	
}
