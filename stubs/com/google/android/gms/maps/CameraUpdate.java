// Stand-in for Google Play services maps: a camera move that GoogleMap applies to its recorded
// camera position (no rendering).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	private final LatLng target;
	private final float zoom;	// NaN keeps the current zoom
	private final LatLngBounds bounds;
	private final int width, height, padding;	// width 0: the size of the map's view

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = null;
		this.width = this.height = this.padding = 0;
	}

	CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
		this.target = null;
		this.zoom = Float.NaN;
		this.bounds = bounds;
		this.width = width;
		this.height = height;
		this.padding = padding;
	}

	/** Fits bounds into the area as a Mercator map of 256 px at zoom 0, doubling per level. */
	CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight) {
		if (bounds == null)
			return new CameraPosition(target, Float.isNaN(zoom) ? current.zoom : zoom);
		int w = width, h = height;
		if (w == 0) {
			if (mapWidth == 0 || mapHeight == 0)
				throw new IllegalStateException("Map size is 0: not laid out yet");
			w = mapWidth;
			h = mapHeight;
		}
		double south = mercator(bounds.southwest.latitude), north = mercator(bounds.northeast.latitude);
		double lngPart = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
		double latPart = (north - south) / (2 * Math.PI);
		double z = Math.min(log2(Math.max(1, w - 2 * padding) / 256.0 / lngPart),
				log2(Math.max(1, h - 2 * padding) / 256.0 / latPart));
		LatLng center = new LatLng(Math.toDegrees(Math.atan(Math.sinh((south + north) / 2))),
				(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
		return new CameraPosition(center, (float) Math.max(2, Math.min(21, z)));
	}

	private static double mercator(double latitude) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
	}

	private static double log2(double x) {
		return Math.log(x) / Math.log(2);
	}
}
