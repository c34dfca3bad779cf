/*
 * Contract for training storage and analysis: lookup by id, by day or all, plus save, update and
 * delete. It also covers calorie estimation, derived detail info and a GPS check, and close
 * releases what the implementation holds.
 */
package com.fendetro.sportalyze.service;

import com.fendetro.sportalyze.domain.Training;
import com.fendetro.sportalyze.domain.TrainingInfo;

import java.util.GregorianCalendar;
import java.util.List;

public interface TrainingService {
	public Training getKcal(Training training);
	
	public TrainingInfo getInfo(Training training);
	
	public Training getTraining(long id);
	
	public List<Training> getTrainingsByDay(GregorianCalendar date);
	
	public List<Training> getTrainings();
	
	public boolean usesGps(Training training);
	
	public Training saveTraining(Training training);
	
	public Training updateTraining(Training training);
	
	public void deleteTraining(Training training);
	
	public void close();
}
