/*
 * Database-backed measure service that passes each call directly to a DatabaseMeasureDao created
 * in the constructor. The one exception is deleteAllMeasures, which is built from the DAO's list
 * and single-delete calls.
 */
package com.fendetro.sportalyze.service;

import android.content.Context;

import com.fendetro.sportalyze.dao.DatabaseMeasureDao;
import com.fendetro.sportalyze.dao.MeasureDao;
import com.fendetro.sportalyze.domain.Measure;

import java.util.GregorianCalendar;
import java.util.List;

public class StandardMeasureService implements MeasureService
{

	private Context context;
	private MeasureDao dao;
	
	public StandardMeasureService(Context context)
	{
		this.context = context;
		dao = new DatabaseMeasureDao(this.context);
	}
	
	@Override
	public Measure getMeasure(long id)
	{
		return dao.getMeasure(id);
	}
	
	@Override
	public List<Measure> getMeasures()
	{
		return dao.getMeasures();
	}

	@Override
	public Measure getAverageMeasure(GregorianCalendar date)
	{
		return dao.getAverageMeasure(date);
	}

	@Override
	public Measure createMeasure(Measure measure)
	{
		return dao.createMeasure(measure);
	}

	@Override
	public Measure updateMeasure(Measure measure)
	{
		return dao.updateMeasure(measure);
	}

	@Override
	public void deleteMeasure(Measure measure)
	{
		dao.deleteMeasure(measure);
	}

	@Override
	public void deleteAllMeasures()
	{
		// Loads every measure first and then deletes them one at a time, so it costs one DAO
		// delete per measure. An empty list deletes nothing.
		List<Measure> measures = dao.getMeasures();
		
		for (Measure m : measures)
		{
			dao.deleteMeasure(m);
		}
	}

	@Override
	public void close()
	{
		dao.close();
	}

	@Override
	public Measure getLatestMeasure() {
		return dao.getLatestMeasure();
	}
}
