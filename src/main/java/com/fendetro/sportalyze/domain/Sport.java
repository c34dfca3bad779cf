/*
 * Serializable description of a sport: id, name, MET value, and flags for whether it records
 * distance and GPS. equals compares the name, the MET value and both flags, but not the id.
 */
package com.fendetro.sportalyze.domain;

import java.io.Serializable;

public class Sport implements Serializable {
	private static final long serialVersionUID = -5329605481177162145L;
	private int id;
	private String name;
	private double met;
	private boolean hasDistance;
	private boolean hasGps;
	
	public Sport() {
		this.id = -1;
		this.name = "";
		this.met = 0;
		this.hasDistance = false;
		this.hasGps = false;
	}
	
	/**
	 * hasGps comes before hasDistance in the parameter list, so swapping the two arguments swaps
	 * the flags without any error.
	 */
	public Sport(int id, String name, double met, boolean hasGps, boolean hasDistance) {
		this.id = id;
		this.name = name;
		this.met = met;
		this.hasDistance = hasDistance;
		this.hasGps = hasGps;
	}
	
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public double getMet() {
		return met;
	}
	public boolean isHasDistance() {
		return hasDistance;
	}
	public boolean isHasGps() {
		return hasGps;
	}
	
	/**
	 * Two sports with different ids but the same name, MET and flags are equal. The getClass test
	 * keeps subclasses from equalling a Sport. This object's name must be non-null, or the
	 * comparison throws.
	 */
	public boolean equals(Object o) {
		if(o!=null) {
		if(o.getClass()==this.getClass()) {
			Sport s = (Sport)o;
			if(hasDistance==s.hasDistance&&
					hasGps== s.hasGps&&
					name.equals(s.name)&&
					met== s.met)
			return true;
			else 
				return false;
		}
		else
			return false;
		}
		else
			return false;
	}
}
