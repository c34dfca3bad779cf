/*
 * Holds the totals of one statistic period: the number of trainings, kcal, duration, distance and
 * ascent. Every number starts at 0 and the period starts as null until it is set.
 */
package com.fendetro.sportalyze.domain;

/**
 * The totals of one period, copied out of a Statistic by StatisticService.getSimple.
 */
public class SimpleStatistic {
	private StatisticPeriod period;
	private int count = 0;
	private long kcal = 0;
	private long duration = 0;
	private double distance = 0;
	private int ascending = 0;

	public StatisticPeriod getPeriod() {
		return period;
	}
	public void setPeriod(StatisticPeriod period) {
		this.period = period;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public long getKcal() {
		return kcal;
	}
	public void setKcal(long kcal) {
		this.kcal = kcal;
	}
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	/**
	 * Ascent has only a setter here.
	 */
	public void setAscending(int ascending) {
		this.ascending = ascending;
	}
}
