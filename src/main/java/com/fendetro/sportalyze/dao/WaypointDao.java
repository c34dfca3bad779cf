package com.fendetro.sportalyze.dao;

import com.fendetro.sportalyze.domain.Waypoint;

import java.util.Collection;
import java.util.List;

/**
 * Contract for waypoints stored per training id; the boolean results tell whether a single insert
 * or a whole batch succeeded.
 */
public interface WaypointDao {
	List<Waypoint> getWaypoints(long trainingId);
	boolean createWaypoint(Waypoint waypoint);
	boolean createWaypoints(Collection<? extends Waypoint> waypoints);
	void close();
	
}
