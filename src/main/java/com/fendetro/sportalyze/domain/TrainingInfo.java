/*
 * Holds the figures of one training overview as plain fields with getters and setters. The speed
 * and height values start at 0, so a training that never has them set shows zeros. The id and date
 * can be set here but have no getters in this class.
 */
package com.fendetro.sportalyze.domain;

import java.util.GregorianCalendar;

/**
 * The figures of one training as shown on its overview, filled by TrainingService.getInfo.
 */
public class TrainingInfo {
	private long id;
	private GregorianCalendar date;
	private long duration;
	private String notes;
	private long kcal;
	private double distance;
	/**
	 * Speeds are left at 0 unless they are set, for example for a training without GPS points.
	 */
	private double avgSpeed = 0;
	private double maxSpeed = 0;
	/**
	 * Ascent, descent and maximum height default to 0 and are whole numbers.
	 */
	private int ascending = 0;
	private int descending = 0;
	private int maxHeight = 0;

	public void setId(long id) {
		this.id = id;
	}
	public void setDate(GregorianCalendar date) {
		this.date = date;
	}
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public long getKcal() {
		return kcal;
	}
	public void setKcal(long kcal) {
		this.kcal = kcal;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public double getAvgSpeed() {
		return avgSpeed;
	}
	public void setAvgSpeed(double avgSpeed) {
		this.avgSpeed = avgSpeed;
	}
	public double getMaxSpeed() {
		return maxSpeed;
	}
	public void setMaxSpeed(double maxSpeed) {
		this.maxSpeed = maxSpeed;
	}
	public int getAscending() {
		return ascending;
	}
	public void setAscending(int ascending) {
		this.ascending = ascending;
	}
	public int getDescending() {
		return descending;
	}
	public void setDescending(int descending) {
		this.descending = descending;
	}
	public int getMaxHeight() {
		return maxHeight;
	}
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}
}
