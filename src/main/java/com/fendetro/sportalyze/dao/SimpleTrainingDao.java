package com.fendetro.sportalyze.dao;

import com.fendetro.sportalyze.domain.SimpleTraining;
import com.fendetro.sportalyze.domain.Sport;

import java.util.GregorianCalendar;
import java.util.List;

/**
 * Contract for trainings without waypoints: read by id, by day or all, save, update, delete one or
 * all of a sport, and close. Save and update return a SimpleTraining, so implementations can hand
 * back the stored record.
 */
public interface SimpleTrainingDao {

	SimpleTraining getTraining(long id);
	List<SimpleTraining> getTrainingsByDay(GregorianCalendar date);
	List<SimpleTraining> getTrainings();
	SimpleTraining saveTraining(SimpleTraining training);
	SimpleTraining updateTraining(SimpleTraining training);
	void deleteTraining(SimpleTraining training);
	void deleteBySport(Sport sport);
	void close();

}
