/*
 * A kcal target for one calendar day. The kcal of all trainings on that day, loaded through
 * StandardSimpleTrainingService, are summed and compared with the target.
 */
package com.fendetro.sportalyze.plan;

import android.content.Context;

import com.fendetro.sportalyze.domain.SimpleTraining;
import com.fendetro.sportalyze.service.SimpleTrainingService;
import com.fendetro.sportalyze.service.StandardSimpleTrainingService;

import java.util.GregorianCalendar;
import java.util.List;

public class KcalGoal extends Goal {

	int kcal;
	int sumKcal = -1;
	GregorianCalendar cal;
	
	
	public KcalGoal(Context context, int kcal, GregorianCalendar cal) {
		super(context);
		this.kcal = kcal;
		this.cal = cal;
	}

	@Override
	public boolean isReached() {
		return getSumKcal() >= kcal;
	}

	@Override
	public double getPercent() {
		int sum = getSumKcal();
		double perc = ((double)sum/(double)kcal);
		
		// Progress is capped at 1, so 900 of 756 kcal reports 1.0 rather than about 1.19.
		return perc>1?1:perc;
	}

	@Override
	public String getGoalString() {
		return getSumKcal()+"/"+kcal+" kcal";
	}
	
	/**
	 * Loads and sums the day's trainings again on every call, because sumKcal keeps its starting
	 * value of -1.
	 */
	private int getSumKcal(){
		if(sumKcal == -1){
			List<SimpleTraining> trainings = getTrainings(cal);
			int sum = 0;
			for(SimpleTraining s : trainings){
				sum += s.getKcal();
			}
			return sum;
		}else
			return sumKcal;
		
	}
	
	private List<SimpleTraining> getTrainings(GregorianCalendar date){
		
		SimpleTrainingService service = new StandardSimpleTrainingService(context);
		List<SimpleTraining> ret = service.getTrainingsByDay(date);
		service.close();

		return ret;
	}

	
}
