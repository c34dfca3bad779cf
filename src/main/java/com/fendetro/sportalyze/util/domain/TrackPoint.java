/*
 * Holds one parsed trkpt as fixed values, with getters and no setters. GpxParser fills latitude
 * and longitude from the trkpt's attributes and uses 0 for any elevation or time it lacks.
 */
package com.fendetro.sportalyze.util.domain;

/**
 * One point of a GPX track; time in epoch milliseconds.
 */
public class TrackPoint {
	private double latitude;
	private double longitude;
	private double elevation;
	private long time;

	public TrackPoint(double latitude, double longitude, double elevation, long time) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.elevation = elevation;
		this.time = time;
	}

	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public double getElevation() {
		return elevation;
	}
	public long getTime() {
		return time;
	}
}
