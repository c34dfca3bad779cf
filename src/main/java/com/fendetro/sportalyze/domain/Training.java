package com.fendetro.sportalyze.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Extends SimpleTraining with the list of waypoints recorded for the session; the list passed in
 * is stored as given.
 */
public class Training extends SimpleTraining implements Serializable {
	private static final long serialVersionUID = -6956465892715772887L;
	private List<Waypoint> points;

	/**
	 * SimpleTraining() runs first, so the id is -1 and the other fields get their defaults, while
	 * points starts as an empty, non-null list.
	 */
	public Training() {
		points = new ArrayList<Waypoint>();
	}

	public Training(long id, Sport sport, double distance, long duration, long kcal,
			String notes, GregorianCalendar date, List<Waypoint> points) {
		super(id, sport, distance, duration, kcal, notes, date);
		this.points = points;
	}

	/**
	 * Takes over every scalar field of an existing SimpleTraining, sharing its Sport and date
	 * objects, and attaches the given points.
	 */
	public Training(SimpleTraining training, List<Waypoint> points) {
		super(training.getId(), training.getSport(), training.getDistance(), training.getDuration(), training
				.getKcal(), training.getNotes(), training.getDate());
		this.points = points;
	}

	public List<Waypoint> getPoints() {
		return points;
	}

}
