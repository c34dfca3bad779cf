/*
 * Extends the simple-training service with a query that lists one sport's trainings on a given
 * day.
 */
package com.fendetro.sportalyze.plan.service;

import com.fendetro.sportalyze.domain.SimpleTraining;
import com.fendetro.sportalyze.domain.Sport;
import com.fendetro.sportalyze.service.SimpleTrainingService;

import java.util.GregorianCalendar;
import java.util.List;

public interface PlanSimpleTrainingService extends SimpleTrainingService
{
	public List<SimpleTraining> getTrainingsBySportAndDay(Sport sport, GregorianCalendar date);

}
