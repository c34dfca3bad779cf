/*
 * Contract for storing measures: read one by id, all of them, the latest, or an average for a
 * date, plus create, update, delete and close.
 */
package com.fendetro.sportalyze.dao;

import com.fendetro.sportalyze.domain.Measure;

import java.util.GregorianCalendar;
import java.util.List;

public interface MeasureDao {
	Measure getMeasure(long id);
	List<Measure> getMeasures();
	Measure getLatestMeasure();
	Measure getAverageMeasure(GregorianCalendar averageDate);
	Measure createMeasure(Measure measure);
	Measure updateMeasure(Measure measure);
	void deleteMeasure(Measure measure);
	void close();
	
}
