/*
 * Home screen. It places OverviewFragment in the container the first time the activity is created,
 * then maps each menu item to the activity class it starts. Any menu id not in that mapping goes
 * to the default handling.
 */
package com.fendetro.runalyze;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fendetro.sportalyze.fragments.OverviewFragment;

/**
 * Home screen: shows the overview and opens every other screen from its menu. The up buttons of
 * the other screens return here.
 */
public class TrainingsplanActivity extends SherlockFragmentActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trainings_fragment_container);
		
		// After a configuration change the fragment manager restores the old fragment. Adding it
		// only when there is no saved state keeps a second OverviewFragment from being added on
		// top.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, new OverviewFragment()).commit();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.trainingsplan_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Class<?> screen;
		
		// Each known item sets the class to start and falls through to the shared startActivity
		// call below.
		switch (item.getItemId()) {
			case R.id.new_training: screen = NewTrainingActivity.class; break;
			case R.id.trainings: screen = TrainingsActivity.class; break;
			case R.id.measures: screen = MeasuresActivity.class; break;
			case R.id.sports: screen = SportsActivity.class; break;
			case R.id.statistics: screen = StatsActivity.class; break;
			case R.id.personal_trainer: screen = PersonalTrainerSetupActivity.class; break;
			case R.id.settings: screen = SettingsActivity.class; break;
			case R.id.pro: screen = ProActivity.class; break;
			// Unknown ids return whatever the superclass returns, so the event is not marked as
			// handled here.
			default: return super.onOptionsItemSelected(item);
		}
		
		startActivity(new Intent(this, screen));
		return true;
	}
}
