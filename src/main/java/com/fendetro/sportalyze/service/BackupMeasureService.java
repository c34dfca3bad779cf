/*
 * Measure service that forwards each call unchanged to a BackupMeasureDao rooted at the given type
 * directory. Measures are therefore read and written through that backup store, not the database
 * DAO used by StandardMeasureService.
 */
package com.fendetro.sportalyze.service;

import android.content.Context;

import com.fendetro.sportalyze.dao.BackupMeasureDao;
import com.fendetro.sportalyze.dao.MeasureDao;
import com.fendetro.sportalyze.domain.Measure;

import java.util.GregorianCalendar;
import java.util.List;

public class BackupMeasureService implements MeasureService
{
	private Context context;
	private MeasureDao dao;
	
	public BackupMeasureService(Context context,
			String typeDirectory)
	{
		this.context = context;
		// typeDirectory goes to the BackupMeasureDao constructor as is, so each directory gets its
		// own independent DAO.
		dao = new BackupMeasureDao(this.context, typeDirectory);
	}
	
	@Override
	public Measure getMeasure(long id) {
		return dao.getMeasure(id);
	}

	@Override
	public Measure getLatestMeasure() {
		return dao.getLatestMeasure();
	}

	@Override
	public List<Measure> getMeasures() {
		return dao.getMeasures();
	}

	@Override
	public Measure getAverageMeasure(GregorianCalendar date) {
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
	public void deleteMeasure(Measure measure) {
		dao.deleteMeasure(measure);
	}
	
	@Override
	public void deleteAllMeasures()
	{
	}

	@Override
	public void close()
	{
		// The DAO is the only resource this service holds.
		dao.close();
	}

}
