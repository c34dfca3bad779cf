/*
 * Contract for loading, listing, saving, updating and deleting simple trainings, with a calorie
 * hook and close. StandardSimpleTrainingService returns null from the calorie hook.
 */
package com.fendetro.sportalyze.service;

import com.fendetro.sportalyze.domain.SimpleTraining;

import java.util.GregorianCalendar;
import java.util.List;

public interface SimpleTrainingService
{
	public SimpleTraining getKcal(SimpleTraining training);
	
	public SimpleTraining getTraining(long id);
	
	public List<SimpleTraining> getTrainingsByDay(GregorianCalendar date);
	
	public List<SimpleTraining> getTrainings();
	
	public SimpleTraining saveTraining(SimpleTraining training);

	public SimpleTraining updateTraining(SimpleTraining training);

	public void deleteTraining(SimpleTraining training);
	
	public void close();
}
