/*
 * Keeps every inherited simple-training operation and answers the sport-and-day query through its
 * own DatabasePlanSimpleTrainingDao. That DAO is created next to the one the parent constructor
 * builds.
 */
package com.fendetro.sportalyze.plan.service;

import android.content.Context;

import com.fendetro.sportalyze.domain.SimpleTraining;
import com.fendetro.sportalyze.domain.Sport;
import com.fendetro.sportalyze.plan.dao.DatabasePlanSimpleTrainingDao;
import com.fendetro.sportalyze.plan.dao.PlanSimpleTrainingDao;
import com.fendetro.sportalyze.service.StandardSimpleTrainingService;

import java.util.GregorianCalendar;
import java.util.List;

public class StandardPlanSimpleTrainingService 
	extends StandardSimpleTrainingService 
	implements PlanSimpleTrainingService 
{
	
	/**
	 * Hides the parent's protected dao field rather than replacing it. Only the sport-and-day
	 * query and close use this instance.
	 */
	PlanSimpleTrainingDao dao;
	
	public StandardPlanSimpleTrainingService(Context context) {
		super(context);
		
		this.dao = new DatabasePlanSimpleTrainingDao(context);
	}

	@Override
	public List<SimpleTraining> getTrainingsBySportAndDay(Sport sport,
			GregorianCalendar date) {
		return dao.getTrainingsBySportAndDay(sport, date);
	}
	
	@Override
	public void close()
	{
		// Both DAOs must be released: this class's DAO is closed here, and the parent's through
		// super.close().
		dao.close();
		super.close();
	}

}
