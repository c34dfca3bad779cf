// Stand-in for Google Play services maps: a support Fragment showing a plain grey placeholder
// instead of a map; its GoogleMap records what it is given. A tap on the placeholder is handed to
// the map's click listener with the camera target.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		view.setBackgroundColor(0xFFD6D6D6);
		if (map == null)
			map = new GoogleMap(view);
		map.view = view;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (map.getOnMapClickListener() != null)
					map.getOnMapClickListener().onMapClick(map.getCameraPosition().target);
			}
		});
		return view;
	}

	/** The map of this fragment, or null before its view is created. */
	public final GoogleMap getMap() {
		return map;
	}
}
