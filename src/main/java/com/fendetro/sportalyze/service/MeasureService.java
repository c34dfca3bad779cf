/*
 * Contract through which callers read, create, change and remove measures, including the latest
 * one and an average for a date. Database-backed and backup-backed implementations both fulfil it,
 * and close releases the underlying store.
 */
package com.fendetro.sportalyze.service;

import com.fendetro.sportalyze.domain.Measure;

import java.util.GregorianCalendar;
import java.util.List;

public interface MeasureService
{

	public Measure getLatestMeasure();
	
	public Measure getMeasure(long id);
	
	public List<Measure> getMeasures();
	
	public Measure getAverageMeasure(GregorianCalendar date);
	
	public Measure createMeasure(Measure measure);
	
	public Measure updateMeasure(Measure measure);
	
	public void deleteMeasure(Measure measure);
	
	public void deleteAllMeasures();
	
	public void close();
	
}
