/*
 * Builds training statistics and their display cards. getStatistic scans every training once and
 * totals it for all time, the current month and the current week. getSimple copies one of those
 * three sets into a SimpleStatistic, and getValues turns that into a titled ValueCard of localized
 * lines. Graph data is fetched separately: trainings come from the long-lived DAO, and measures
 * from a DAO opened and closed on each call.
 */
package com.fendetro.sportalyze.service;

import android.content.Context;

import com.fendetro.runalyze.R;
import com.fendetro.sportalyze.dao.DatabaseStatisticsMeasureDao;
import com.fendetro.sportalyze.dao.DatabaseStatisticsSimpleTrainingDao;
import com.fendetro.sportalyze.domain.Measure;
import com.fendetro.sportalyze.domain.SimpleStatistic;
import com.fendetro.sportalyze.domain.SimpleTraining;
import com.fendetro.sportalyze.domain.Statistic;
import com.fendetro.sportalyze.domain.StatisticPeriod;
import com.fendetro.sportalyze.extension.DurationExtensionValue;
import com.fendetro.sportalyze.extension.ExtensionValue;
import com.fendetro.sportalyze.gui.cards.ValueCard;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class StandardStatisticService implements StatisticService
{
	private Context context;
	private DatabaseStatisticsSimpleTrainingDao dao;
	
	public StandardStatisticService(Context context)
	{
		this.context = context;
		
		dao = new DatabaseStatisticsSimpleTrainingDao(this.context);
	}
	
	@Override
	public Statistic getStatistic()
	{
		Statistic statistic = new Statistic();
		
		// The ascending counters are never increased in the loop, so all three ascending values
		// stay 0.
		int count = 0, countWeek = 0, countMonth = 0;
		long kcal = 0, kcalWeek = 0, kcalMonth = 0;
		long duration = 0, durationWeek = 0, durationMonth = 0;
		double distance = 0, distanceWeek = 0, distanceMonth = 0;
		int ascending = 0, ascendingWeek = 0, ascendingMonth = 0;
		
		List<SimpleTraining> trainings = dao.getTrainings();
		
		GregorianCalendar date = new GregorianCalendar();
		date.set(GregorianCalendar.HOUR_OF_DAY, 0);
		date.set(GregorianCalendar.MINUTE, 0);
		date.set(GregorianCalendar.SECOND, 0);
		date.set(GregorianCalendar.MILLISECOND, 0);
		
		// Monday (GregorianCalendar.MONDAY is 2) becomes the first day of the week, and setting
		// DAY_OF_WEEK to it moves the midnight date back to this week's Monday. For example,
		// Thursday becomes the preceding Monday at 00:00, and Sunday goes back six days.
		date.setFirstDayOfWeek(GregorianCalendar.MONDAY);
		date.set(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.MONDAY);
		long dateWeek = date.getTimeInMillis();
		
		// A fresh calendar is needed because the previous one was moved to Monday. This one is set
		// to the 1st of the current month at midnight.
		date = new GregorianCalendar();
		date.set(GregorianCalendar.HOUR_OF_DAY, 0);
		date.set(GregorianCalendar.MINUTE, 0);
		date.set(GregorianCalendar.SECOND, 0);
		date.set(GregorianCalendar.MILLISECOND, 0);
		date.set(GregorianCalendar.DAY_OF_MONTH, 1);
		long dateMonth = date.getTimeInMillis();
		
		for (SimpleTraining training : trainings)
		{
			count++;
			kcal += training.getKcal();
			duration += training.getDuration();
			distance += training.getDistance();
			
			// The comparisons are strict, so a training timestamped exactly at a boundary midnight
			// is left out of that period. The week is tested on its own, since its Monday may lie
			// in the last month.
			if (training.getDate().getTimeInMillis() > dateMonth)
			{
				countMonth++;
				kcalMonth += training.getKcal();
				durationMonth += training.getDuration();
				distanceMonth += training.getDistance();
			}
				
			if (training.getDate().getTimeInMillis() > dateWeek)
			{
				countWeek++;
				kcalWeek += training.getKcal();
				durationWeek += training.getDuration();
				distanceWeek += training.getDistance();
			}
		}
		
		statistic.setAscending(ascending);
		statistic.setAscendingMonth(ascendingMonth);
		statistic.setAscendingWeek(ascendingWeek);
		statistic.setCount(count);
		statistic.setCountMonth(countMonth);
		statistic.setCountWeek(countWeek);
		statistic.setDistance(distance);
		statistic.setDistanceMonth(distanceMonth);
		statistic.setDistanceWeek(distanceWeek);
		statistic.setDuration(duration);
		statistic.setDurationMonth(durationMonth);
		statistic.setDurationWeek(durationWeek);
		statistic.setKcal(kcal);
		statistic.setKcalMonth(kcalMonth);
		statistic.setKcalWeek(kcalWeek);
		
		return statistic;
	}

	@Override
	public SimpleStatistic getSimple(Statistic statistic, StatisticPeriod period)
	{
		// Any period other than MONTH or WEEK, including ALL, takes the all-time totals. The
		// period is stored so getValues can choose the card title.
		SimpleStatistic simple = new SimpleStatistic();
		
		simple.setPeriod(period);
		
		if (period == StatisticPeriod.MONTH)
		{
			simple.setAscending(statistic.getAscendingMonth());
			simple.setCount(statistic.getCountMonth());
			simple.setDistance(statistic.getDistanceMonth());
			simple.setDuration(statistic.getDurationMonth());
			simple.setKcal(statistic.getKcalMonth());
		}
		else if (period == StatisticPeriod.WEEK)
		{
			simple.setAscending(statistic.getAscendingWeek());
			simple.setCount(statistic.getCountWeek());
			simple.setDistance(statistic.getDistanceWeek());
			simple.setDuration(statistic.getDurationWeek());
			simple.setKcal(statistic.getKcalWeek());
		}
		else
		{
			simple.setAscending(statistic.getAscending());
			simple.setCount(statistic.getCount());
			simple.setDistance(statistic.getDistance());
			simple.setDuration(statistic.getDuration());
			simple.setKcal(statistic.getKcal());
		}
		
		return simple;
	}

	@Override
	public void close()
	{
		dao.close();
	}
	
	@Override
	public ValueCard getValues(SimpleStatistic statistic)
	{
		List<ExtensionValue> values = new ArrayList<ExtensionValue>();
		
		int count = statistic.getCount();
		
		values.add(new ExtensionValue(
				context.getString(R.string.textTrainingCount), 
				count, ""));
		
		values.add(new DurationExtensionValue(
				context.getString(R.string.textSumDuration),
				statistic.getDuration()));
		
		// Averages are added only when count is non-zero, which avoids dividing by zero when the
		// period has no trainings.
		if (count != 0)
		{
			values.add(new DurationExtensionValue(
					context.getString(R.string.textAvgDuration),
					statistic.getDuration() / count));
		}
		
		// Distance is rounded to one decimal place. For example, 12.345 times 10 is 123.45, which
		// rounds to 123, and dividing by 10 gives 12.3.
		values.add(new ExtensionValue(
				context.getString(R.string.textSumKm),
				(double)Math.round(statistic.getDistance() * 10)/10,
				context.getString(R.string.km)));
		
		values.add(new ExtensionValue(
				context.getString(R.string.textSumKcal),
				statistic.getKcal(),
				context.getString(R.string.kcal)));
		
		if (count != 0)
		{
			values.add(new ExtensionValue(
					context.getString(R.string.textAvgKcal),
					statistic.getKcal() / count,
					context.getString(R.string.kcal)));
		}
		
		// The title stays empty if the period matches none of the three known values.
		String title = "";
		
		if (statistic.getPeriod() == StatisticPeriod.ALL)
		{
			title = context.getString(R.string.text_statistics_total);
		}
		else if (statistic.getPeriod() == StatisticPeriod.MONTH)
		{
			title = context.getString(R.string.text_statistics_month);
		}
		else if (statistic.getPeriod() == StatisticPeriod.WEEK)
		{
			title = context.getString(R.string.text_statistics_week);
		}
		
		return new ValueCard(title, values);
	}
	
	@Override
	public List<SimpleTraining> getTrainingsForGraph(StatisticPeriod range, int limit)
	{
		return dao.getForGraphByRange(range, limit);
	}
	
	@Override
	public List<Measure> getMeasuresForGraph(StatisticPeriod range, int limit)
	{
		// This DAO lives only for this call and is closed before returning, so close() has only
		// the training DAO left to release.
		DatabaseStatisticsMeasureDao mDao = new DatabaseStatisticsMeasureDao(context);
		List<Measure> measures = mDao.getMeasuresForGraph(range, limit);
		mDao.close();
		
		return measures;
	}
}
