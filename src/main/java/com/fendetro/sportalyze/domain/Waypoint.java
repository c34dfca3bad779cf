package com.fendetro.sportalyze.domain;

import java.io.Serializable;

/**
 * One GPS sample: position, altitude, owning training id, distance and time since the previous
 * sample, and a timestamp string. The training id is the only field that can change after
 * construction, so a point built with -1 can be assigned to a training later.
 */
public class Waypoint implements Serializable{
	private static final long serialVersionUID = -1573924746687953129L;
	private double latitude;
	private double longitude;
	private double altitude;
	private long trainingId;
	/**
	 * When built by GpxTrainingDao, distancedif holds whole meters and timedif a point-time
	 * difference truncated to int.
	 */
	private int distancedif;
	private int timedif;
	/**
	 * Points read from GPX files carry this time formatted as yyyyMMddHHmmss.
	 */
	private String time;
	
	public Waypoint(double latitude, double longitude, double altitude, long trainingId, int distancedif, int timedif, String time) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.trainingId = trainingId;
		this.distancedif = distancedif;
		this.timedif = timedif;
		this.time = time;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public double getAltitude() {
		return altitude;
	}
	public long getTrainingId() {
		return trainingId;
	}
	public int getDistancedif() {
		return distancedif;
	}
	public int getTimedif() {
		return timedif;
	}
	public String getTime() {
		return time;
	}
	public void setTrainingId(long trainingId) {
		this.trainingId = trainingId;
	}
}
