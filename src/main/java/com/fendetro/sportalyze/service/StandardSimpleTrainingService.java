/*
 * Database-backed simple-training service that forwards storage calls to a
 * DatabaseSimpleTrainingDao made in the constructor. Calorie lookup is not supported and always
 * yields null.
 */
package com.fendetro.sportalyze.service;

import android.content.Context;

import com.fendetro.sportalyze.dao.DatabaseSimpleTrainingDao;
import com.fendetro.sportalyze.dao.SimpleTrainingDao;
import com.fendetro.sportalyze.domain.SimpleTraining;

import java.util.GregorianCalendar;
import java.util.List;

public class StandardSimpleTrainingService implements SimpleTrainingService
{
	private Context context;
	/**
	 * Protected so subclasses can reach it. StandardPlanSimpleTrainingService declares its own
	 * field with the same name, which hides this one, so each class must close its own DAO.
	 */
	protected SimpleTrainingDao dao;
	
    public StandardSimpleTrainingService(Context context)
    {
    	this.context = context;
    	
    	dao = new DatabaseSimpleTrainingDao(this.context);
    }
    
    /**
     * Callers must handle a null result; the training passed in is left untouched.
     */
    @Override
	public SimpleTraining getKcal(SimpleTraining training)
    {
    	// not supported
		return null;
	}
    
	@Override
	public SimpleTraining getTraining(long id)
	{
		return dao.getTraining(id);
	}

	@Override
	public List<SimpleTraining> getTrainingsByDay(GregorianCalendar date)
	{
		return dao.getTrainingsByDay(date);
	}

	@Override
	public List<SimpleTraining> getTrainings()
	{
		return dao.getTrainings();
	}

	@Override
	public SimpleTraining saveTraining(SimpleTraining training)
	{
		return dao.saveTraining(training);
	}
	
	@Override
	public SimpleTraining updateTraining(SimpleTraining training)
	{
		return dao.updateTraining(training);
	}
	
	@Override
	public void deleteTraining(SimpleTraining training)
	{
		dao.deleteTraining(training);
	}

	@Override
	public void close()
	{
		dao.close();
	}
}
