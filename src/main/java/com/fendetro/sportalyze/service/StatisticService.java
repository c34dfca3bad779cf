package com.fendetro.sportalyze.service;

import com.fendetro.sportalyze.domain.Measure;
import com.fendetro.sportalyze.domain.SimpleStatistic;
import com.fendetro.sportalyze.domain.SimpleTraining;
import com.fendetro.sportalyze.domain.Statistic;
import com.fendetro.sportalyze.domain.StatisticPeriod;
import com.fendetro.sportalyze.gui.cards.ValueCard;

import java.util.List;

/**
 * Builds statistics and their graph data; close() releases the resources behind them.
 */
public interface StatisticService {
	public Statistic getStatistic();
	
	public SimpleStatistic getSimple(Statistic statistic, StatisticPeriod period);
	
	public ValueCard getValues(SimpleStatistic statistic);
	
	/**
	 * The id selects which data the graph shows; period bounds its time range.
	 */
	public List<SimpleTraining> getTrainingsForGraph(StatisticPeriod period, int id);
	
	public List<Measure> getMeasuresForGraph(StatisticPeriod period, int id);
	
	public void close();
}
