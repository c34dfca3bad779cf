// Stand-in for Google Play services maps: a line recorded on a map, copied from its options when
// added; remove() takes it off the map's list.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final List<LatLng> points;
	private final int color;
	private final List<Polyline> map;

	/** Adds the line to map, the list of lines of a GoogleMap. */
	public Polyline(PolylineOptions options, List<Polyline> map) {
		this.points = new ArrayList<LatLng>(options.points);
		this.color = options.color;
		this.map = map;
		map.add(this);
	}

	public void remove() {
		map.remove(this);
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}
}
