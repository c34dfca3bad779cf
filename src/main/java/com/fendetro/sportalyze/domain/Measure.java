package com.fendetro.sportalyze.domain;

import java.io.Serializable;
import java.util.GregorianCalendar;

/**
 * A body measure of one day. Id -1 marks a measure without a database row.
 */
public class Measure implements Serializable {
	private static final long serialVersionUID = 4207364625094012583L;
	private int id;
	private int height;
	private double weight;
	private GregorianCalendar date;
	
	public Measure(int id, int height, double weight, GregorianCalendar date) {
		this.id = id;
		this.height = height;
		this.weight = weight;
		this.date = date;
	}
	
	public int getId() {
		return id;
	}
	public int getHeight() {
		return height;
	}
	public double getWeight() {
		return weight;
	}
	public GregorianCalendar getDate() {
		return date;
	}
}
