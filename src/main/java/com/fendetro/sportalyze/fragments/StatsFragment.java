/*
 * Shows the user name from the default shared preferences and a statistics panel for one period.
 * The panel comes from a chain: the statistic service gives its statistic, narrows it to the
 * period and returns its values, and the extension service turns those values into a view. The
 * same chain runs on creation and in refresh, which the stats activity calls when another period
 * is chosen. The period is kept in the instance state, so a recreated fragment shows the same one.
 */
package com.fendetro.sportalyze.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.fendetro.runalyze.R;
import com.fendetro.runalyze.StatsActivity;
import com.fendetro.sportalyze.domain.StatisticPeriod;
import com.fendetro.sportalyze.extension.service.ExtensionService;
import com.fendetro.sportalyze.extension.service.StandardExtensionService;
import com.fendetro.sportalyze.service.StandardStatisticService;
import com.fendetro.sportalyze.service.StatisticService;

public class StatsFragment extends SherlockFragment implements StatsActivity.StatisticRefreshable {

	/**
	 * Period shown until a saved state or refresh changes it.
	 */
	private StatisticPeriod range =  StatisticPeriod.ALL;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.stats, container, false);
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String userName = preferences.getString("username_preference", "");		
		TextView outName = (TextView) rootView.findViewById(R.id.outName);
		outName.setText(userName);
		
		ExtensionService eService = new StandardExtensionService(getActivity());
		StatisticService service = new StandardStatisticService(getActivity());
		
		LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.details_container);
		layout.removeAllViews();
		
		// The period is restored before the panel is built, so a rotation keeps it.
		if(savedInstanceState != null && savedInstanceState.containsKey("range"))
			range = (StatisticPeriod) savedInstanceState.getSerializable("range");
		
		layout.addView(
				eService.getView(
					service.getValues(
							service.getSimple(
									service.getStatistic(), range))));

		// Each build opens its own service and closes it right after the view is made.
		service.close();
		
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("range", range);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void refresh(StatisticPeriod range) {
		
		// Ignored until the fragment is attached and has a view; only then is the period stored
		// and the panel replaced.
		if(getActivity() != null && getView() != null){
			this.range = range;			
			ExtensionService eService = new StandardExtensionService(getActivity());
			StatisticService service = new StandardStatisticService(getActivity());
			
			LinearLayout layout = (LinearLayout) getView().findViewById(R.id.details_container);
			layout.removeAllViews();
			layout.addView(
					eService.getView(
						service.getValues(
								service.getSimple(
										service.getStatistic(), range))));
	
			service.close();
		}
	}
	
}
