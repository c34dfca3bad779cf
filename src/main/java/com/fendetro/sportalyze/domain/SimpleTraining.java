/*
 * Serializable value object for one training session, holding its sport, distance, duration, kcal,
 * notes and date, all exposed through getters only. The default constructor produces a placeholder
 * with id -1, an empty Sport, zero amounts, empty notes and the current time. The full constructor
 * stores each argument as given.
 */
package com.fendetro.sportalyze.domain;

import java.io.Serializable;
import java.util.GregorianCalendar;

public class SimpleTraining implements Serializable {
	private static final long serialVersionUID = -1041393255451721183L;
	private long id;
	private Sport sport;
	private double distance;
	private long duration;
	private long kcal;
	private String notes;
	private GregorianCalendar date;
	
	public SimpleTraining() {
		// An id of -1 is also what GpxTrainingDao passes for trainings that come from files rather
		// than from the database.
		this.id = -1;
		this.sport = new Sport();
		this.distance = 0;
		this.duration = 0;
		this.kcal = 0;
		this.notes = "";
		this.date = new GregorianCalendar();
	}
	
	public SimpleTraining(long id, Sport sport, double distance, long duration, long kcal, String notes, GregorianCalendar date) {
		this.id = id;
		this.sport = sport;
		this.distance = distance;
		this.duration = duration;
		this.kcal = kcal;
		this.notes = notes;
		this.date = date;
	}
	
	public long getId() {
		return id;
	}
	public Sport getSport() {
		return sport;
	}
	public double getDistance() {
		return distance;
	}
	public long getDuration() {
		return duration;
	}
	public long getKcal() {
		return kcal;
	}
	public String getNotes() {
		return notes;
	}
	/**
	 * The stored calendar object itself is returned, so changing it changes this training's date.
	 */
	public GregorianCalendar getDate() {
		return date;
	}
}
