/*
 * Adds to the simple-training data access contract a lookup of one sport's trainings on a single
 * calendar day.
 */
package com.fendetro.sportalyze.plan.dao;

import com.fendetro.sportalyze.dao.SimpleTrainingDao;
import com.fendetro.sportalyze.domain.SimpleTraining;
import com.fendetro.sportalyze.domain.Sport;

import java.util.GregorianCalendar;
import java.util.List;

public interface PlanSimpleTrainingDao extends SimpleTrainingDao
{

	public List<SimpleTraining> getTrainingsBySportAndDay(Sport sport, 
			GregorianCalendar date);

}
