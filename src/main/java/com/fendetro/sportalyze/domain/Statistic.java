/*
 * Mutable holder for training totals. Each figure (count, kcal, duration, distance and ascending)
 * comes as a plain field plus a Week and a Month variant. Every field starts at 0 and is changed
 * only through its setter, which replaces the value without checks, so callers have to add up the
 * totals themselves before setting them.
 */
package com.fendetro.sportalyze.domain;

public class Statistic {
	/**
	 * The counts are ints, so each holds at most Integer.MAX_VALUE trainings.
	 */
	private int count = 0;
	private int countWeek = 0;
	private int countMonth = 0;

	/**
	 * kcal is kept as a long, matching the type returned by SimpleTraining.getKcal.
	 */
	private long kcal = 0;
	private long kcalWeek = 0;
	private long kcalMonth = 0;

	/**
	 * duration is kept as a long, matching the type returned by SimpleTraining.getDuration, so
	 * per-training durations can be summed without conversion.
	 */
	private long duration = 0;
	private long durationWeek = 0;
	private long durationMonth = 0;
	
	/**
	 * distance is a double, matching SimpleTraining.getDistance, so fractional distances add up
	 * without rounding.
	 */
	private double distance = 0;
	private double distanceWeek = 0;
	private double distanceMonth = 0;
	
	/**
	 * ascending is an int, so any fractional part must be dropped by the caller before it is set.
	 */
	private int ascending = 0;
	private int ascendingWeek = 0;
	private int ascendingMonth = 0;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCountWeek() {
		return countWeek;
	}

	public void setCountWeek(int countWeek) {
		this.countWeek = countWeek;
	}

	public int getCountMonth() {
		return countMonth;
	}

	public void setCountMonth(int countMonth) {
		this.countMonth = countMonth;
	}

	public long getKcal() {
		return kcal;
	}

	public void setKcal(long kcal) {
		this.kcal = kcal;
	}

	public long getKcalWeek() {
		return kcalWeek;
	}

	public void setKcalWeek(long kcalWeek) {
		this.kcalWeek = kcalWeek;
	}

	public long getKcalMonth() {
		return kcalMonth;
	}

	public void setKcalMonth(long kcalMonth) {
		this.kcalMonth = kcalMonth;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getDurationWeek() {
		return durationWeek;
	}

	public void setDurationWeek(long durationWeek) {
		this.durationWeek = durationWeek;
	}

	public long getDurationMonth() {
		return durationMonth;
	}

	public void setDurationMonth(long durationMonth) {
		this.durationMonth = durationMonth;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getDistanceWeek() {
		return distanceWeek;
	}

	public void setDistanceWeek(double distanceWeek) {
		this.distanceWeek = distanceWeek;
	}

	public double getDistanceMonth() {
		return distanceMonth;
	}

	public void setDistanceMonth(double distanceMonth) {
		this.distanceMonth = distanceMonth;
	}

	public int getAscending() {
		return ascending;
	}

	public void setAscending(int ascending) {
		this.ascending = ascending;
	}

	public int getAscendingWeek() {
		return ascendingWeek;
	}

	public void setAscendingWeek(int ascendingWeek) {
		this.ascendingWeek = ascendingWeek;
	}

	public int getAscendingMonth() {
		return ascendingMonth;
	}

	public void setAscendingMonth(int ascendingMonth) {
		this.ascendingMonth = ascendingMonth;
	}
}
