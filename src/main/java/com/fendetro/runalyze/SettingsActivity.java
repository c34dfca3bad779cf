/*
 * Builds the settings screen from the settings XML resource and wires each preference to a
 * listener: text and list preferences show their current value as summary and refresh it on
 * change, while screen entries open the system location settings or the about, backup and restore
 * activities. The GPS checkbox and onResume both call checkGps, which shows a non-cancelable
 * dialog when the box is ticked but the GPS provider is off. The usegpsPreference field is shared
 * by onCreate, checkGps and the dialog buttons, so onCreate must have looked it up before checkGps
 * runs.
 */
package com.fendetro.runalyze;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

public class SettingsActivity extends SherlockPreferenceActivity {

	/**
	 * Held as a field so checkGps and the dialog's cancel handler can read and clear the same
	 * checkbox that onCreate looked up.
	 */
	CheckBoxPreference usegpsPreference;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Loads the preference tree; every findPreference call below depends on it having run
		// first.
		addPreferencesFromResource(R.xml.settings);

		// Shared by the free-text preferences: the summary shows the raw new value, e.g. typing 30
		// as the age makes the summary read 30; returning true lets the preference store the
		// value.
		Preference.OnPreferenceChangeListener change = new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				preference.setSummary(newValue.toString());
				return true;
			}
		};
		
		// List preferences should show the entry label rather than the stored value, so the value
		// is set first, making getEntry return the label of the new choice; until the listener
		// returns, the preference would otherwise still hold the old value.
		Preference.OnPreferenceChangeListener listChange = new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				((ListPreference)preference).setValue(newValue.toString());;
				preference.setSummary(((ListPreference)preference).getEntry());
				return true;
			}
		};
		
		//Namenseinstellung
		EditTextPreference namePreference = (EditTextPreference)findPreference("username_preference");
		// Seeds the summary with the stored value, because the change listener only fires on later
		// edits.
		namePreference.setSummary(namePreference.getText());
		namePreference.setOnPreferenceChangeListener(change);
		//Alterseinstellung
		EditTextPreference agePreference = (EditTextPreference)findPreference("age_preference");
		agePreference.setSummary(agePreference.getText());
		agePreference.setOnPreferenceChangeListener(change);
		//Geschlechtseinstellung
		ListPreference genderPreference = (ListPreference)findPreference("gender_preference");
		// getEntry maps the stored value to its displayed label.
		genderPreference.setSummary(genderPreference.getEntry());
		genderPreference.setOnPreferenceChangeListener(listChange);
		
		//Nur für Runalyze!
		if (!getString(R.string.app_name).equals("Sportalyze")) {
			//aktuelle Fitness
			ListPreference currentFitnessPreference = (ListPreference)findPreference("current_fitness_preference");
			// The fitness, goal, level and rest-day lists are only set up in this branch, taken
			// when the app name string differs from the literal in the check; each follows the
			// same summary pattern as gender.
			currentFitnessPreference.setSummary(currentFitnessPreference.getEntry());
			currentFitnessPreference.setOnPreferenceChangeListener(listChange);
			//Ziel-Fitness
			ListPreference goalFitnessPreference = (ListPreference)findPreference("goal_fitness_preference");
			goalFitnessPreference.setSummary(goalFitnessPreference.getEntry());
			goalFitnessPreference.setOnPreferenceChangeListener(listChange);
			//Wettkampfniveau
			ListPreference sportsLevelPreference = (ListPreference)findPreference("sports_level_preference");
			sportsLevelPreference.setSummary(sportsLevelPreference.getEntry());
			sportsLevelPreference.setOnPreferenceChangeListener(listChange);
			//Regeneration
			ListPreference restDayPreference = (ListPreference)findPreference("rest_day_preference");
			restDayPreference.setSummary(restDayPreference.getEntry());
			restDayPreference.setOnPreferenceChangeListener(listChange);
		}
		
		//Nutze GPS
		usegpsPreference = (CheckBoxPreference)findPreference("usegps_preference");
		// The box is set explicitly before checkGps so that isChecked already reports the new
		// value; otherwise checkGps would read the old state, since the preference only updates
		// after this listener returns true.
		usegpsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				usegpsPreference.setChecked((Boolean)newValue);
				checkGps();
				return true;
			}
		});
		
		//Ortungsdienste öffnen
		PreferenceScreen openLocation = (PreferenceScreen)findPreference("open_location");
		// Opens the system location settings directly, without going through the GPS check.
		openLocation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
				return true;
			}
		});
		
		//Info
		PreferenceScreen about = (PreferenceScreen)findPreference("about");
		about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(SettingsActivity.this, AboutActivity.class);
				startActivity(intent);
				return true;
			}
		});
		
		//Export
		PreferenceScreen export = (PreferenceScreen)findPreference("export");
		export.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(SettingsActivity.this, BackupActivity.class);
				startActivity(intent);
				return true;
			}
		});
		// Import opens RestoreActivity, the counterpart of export's BackupActivity.
		PreferenceScreen importb = (PreferenceScreen)findPreference("import");
		importb.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(SettingsActivity.this, RestoreActivity.class);
				startActivity(intent);
				return true;
			}
		});
	}
	
	//Prüfe, ob GPS aktiviert ist und ob man es haben möchte
	private void checkGps() {
		// The dialog appears only when GPS is wanted (box ticked) and the GPS provider is
		// disabled; every other combination does nothing.
		LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
		boolean isGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		if (usegpsPreference.isChecked() && !isGPS) {
		
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			// Not cancelable, so the user must pick a button: the positive one opens location
			// settings and leaves the box ticked, so onResume checks again on return; the negative
			// one unticks the box.
			dialog.setTitle(getString(R.string.alertNoGps)).setMessage(getString(R.string.alertPleaseSetGps))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.locationSettings), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					 }
				})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						// Unticking here stores the choice, so the dialog does not reappear on the
						// next onResume.
						usegpsPreference.setChecked(false);
						dialog.cancel();
					}
				});
			dialog.show();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
		
		switch (item.getItemId()) {
			// Up navigation starts TrainingsplanActivity with FLAG_ACTIVITY_CLEAR_TOP, so an
			// existing instance in the task is brought forward and the activities above it, this
			// one included, are finished.
			case android.R.id.home: {
				// Erzeuge den Intent um in TrainingsplanActivity zu wechseln
				Intent intent = new Intent(this, TrainingsplanActivity.class);
				// Setze Flags
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Starte Activity
				startActivity(intent);
				break;
			}
			default: {
				// Other items go to the superclass, whose result is returned.
				processed = super.onOptionsItemSelected(item);
				break;
			}
		}
		return processed;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-checks after returning from the system location settings, e.g. if GPS was left off
		// there the dialog shows again.
		checkGps();
	}
}
