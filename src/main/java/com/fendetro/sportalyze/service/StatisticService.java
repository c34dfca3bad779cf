/*
 * Contract for statistics: a full Statistic is reduced to a SimpleStatistic for a chosen period,
 * which in turn yields a ValueCard. Graph series of trainings and measures are fetched by period
 * with a row limit.
 */
package com.fendetro.sportalyze.service;

import com.fendetro.sportalyze.domain.Measure;
import com.fendetro.sportalyze.domain.SimpleStatistic;
import com.fendetro.sportalyze.domain.SimpleTraining;
import com.fendetro.sportalyze.domain.Statistic;
import com.fendetro.sportalyze.domain.StatisticPeriod;
import com.fendetro.sportalyze.gui.cards.ValueCard;

import java.util.List;

public interface StatisticService {
	public Statistic getStatistic();
	
	public SimpleStatistic getSimple(Statistic statistic, StatisticPeriod period);
	
	public ValueCard getValues(SimpleStatistic statistic);
	
	/**
	 * The limit caps the number of rows, newest first; period bounds its time range.
	 */
	public List<SimpleTraining> getTrainingsForGraph(StatisticPeriod period, int limit);
	
	public List<Measure> getMeasuresForGraph(StatisticPeriod period, int limit);
	
	public void close();
}
