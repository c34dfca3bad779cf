// Stand-in for Google Play services maps: stores the map's gesture and control settings.
package com.google.android.gms.maps;

public class UiSettings {

	private boolean scrollGestures = true, zoomGestures = true, zoomControls = true;

	UiSettings() {
	}

	/**
	 * The real class also toggles tilt and rotate; this stub keeps neither.
	 */
	public void setAllGesturesEnabled(boolean enabled) {
		scrollGestures = enabled;
		zoomGestures = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGestures = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public boolean isScrollGesturesEnabled() {
		return scrollGestures;
	}

	public boolean isZoomGesturesEnabled() {
		return zoomGestures;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControls;
	}
}
