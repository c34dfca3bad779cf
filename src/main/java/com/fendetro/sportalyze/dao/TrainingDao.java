package com.fendetro.sportalyze.dao;

import com.fendetro.sportalyze.domain.Sport;
import com.fendetro.sportalyze.domain.Training;

import java.util.GregorianCalendar;
import java.util.List;

/**
 * The same operations as SimpleTrainingDao, but for Training objects that carry waypoint lists;
 * GpxTrainingDao fills in only getTraining(long) and close.
 */
public interface TrainingDao {

	Training getTraining(long id);
	List<Training> getTrainingsByDay(GregorianCalendar date);
	List<Training> getTrainings();
	Training saveTraining(Training training);
	Training updateTraining(Training training);
	void deleteTraining(Training training);
	void deleteBySport(Sport sport);
	void close();

}
