/*
 * Lets the user pick a sport, shows that sport's stored statistics, and starts a tracked training
 * for it. The sport spinner, the GPS dialog and onResume all drive the manual-distance checkbox,
 * which ends up checked and locked whenever GPS is off in the settings or the sport has none.
 * Starting needs a recorded body weight: without one a measure dialog is shown, and the pressed
 * flag keeps the start pending. A start saves an empty training, writes the tracking state to the
 * "running_training" preferences, where the last sport is also read from, and opens
 * RunningTrainingActivity.
 */
package com.fendetro.runalyze;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.fendetro.sportalyze.domain.Sport;
import com.fendetro.sportalyze.fragments.NewMeasureDialogFragment;
import com.fendetro.sportalyze.gui.SportAdapter;
import com.fendetro.sportalyze.service.SportService;
import com.fendetro.sportalyze.service.StandardSportService;

import java.util.GregorianCalendar;
import java.util.List;

public class NewTrainingActivity extends SherlockFragmentActivity {
	
	/**
	 * Currently selected sport; it is replaced on every spinner selection and used by both start
	 * paths.
	 */
	Sport sport;
	ArrayAdapter<Sport> adapter;
	Spinner spinnerSports;
	CheckBox gpsCheck;
	TextView sportAvgDuration, sportSumDuration, sportSumKcal, sportAvgKcal;
	TextView sportSumDistance, sportAvgDistance, sportAvgPace, sportAvgSpeed;
	Stats stats;
	Resources res;
	/**
	 * Copy of the GPS setting; the buttons of the no-GPS dialog change it for the rest of this
	 * activity's life.
	 */
	Boolean useGps;
	/**
	 * True only until the first onResume ends, so that resume skips the GPS check.
	 */
	Boolean first = true;
	/**
	 * Set by the start button and cleared once a training really starts, so a start blocked by a
	 * missing weight is retried in onResume.
	 */
	Boolean pressed = false;
	Boolean getBack = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newtraining);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		SharedPreferences sp = getSharedPreferences("running_training", Context.MODE_PRIVATE);
		// Falls back to sport id 0 when no sport has been started before.
		int sportId = sp.getInt("lastSport", 0);
		
		res = getResources();
		stats = new Stats();
		
		// Get sports
		SportService sportService = new StandardSportService(this); 
		sport = sportService.getSport(sportId);
		List<Sport> sports = sportService.getSports();
		// The sport and the list are used after the service is closed.
		sportService.close();

		useGps = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("usegps_preference", false);
		
		sportAvgDuration = (TextView) findViewById(R.id.sportAvgDuration);
		sportSumDuration = (TextView) findViewById(R.id.sportSumDuration);
		sportAvgKcal = (TextView) findViewById(R.id.sportAvgKcal);
		sportSumKcal = (TextView) findViewById(R.id.sportSumKcal);
		sportAvgDistance = (TextView) findViewById(R.id.sportAvgDistance);
		sportSumDistance = (TextView) findViewById(R.id.sportSumDistance);
		sportAvgSpeed = (TextView) findViewById(R.id.sportAvgSpeed);
		sportAvgPace = (TextView) findViewById(R.id.sportAvgPace);
		
		// Fills the statistics before the spinner is set up; the spinner selection refreshes them
		// again.
		updateText(sport);
		
		// This box stands for manual distance: its checked state is passed as "manualDist" and
		// stored as "manual_dist".
		gpsCheck = (CheckBox) findViewById(R.id.manualDistanceCheck);
		
		Button startTraining = (Button) findViewById(R.id.startTrainingButton);
		startTraining.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pressed = true;
				GregorianCalendar cal = new GregorianCalendar();
				// A Training built for now with zero values is used here only to read the weight
				// and to create the database row; a weight of -1 means none is recorded.
				Training training = new Training(sport.getId(), cal, 0, 0, res);
				
				if (training.getWeight() == -1) {
					// pressed stays true, so onResume starts the training once a weight exists.
					newMeasureAlert();
				} else {
					pressed = false;
					Intent intent = new Intent(NewTrainingActivity.this, RunningTrainingActivity.class);
					intent.putExtra("sport", Sportart.getString(sport));
					intent.putExtra("manualDist", gpsCheck.isChecked());
					
					// Create empty database entry
					long tId = training.saveEmpty();
					
					// Save default training values to shared preferences
					SharedPreferences sp = getSharedPreferences("running_training", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					
					// Set current sport and provide it for the time when tracking is finished
					editor.putBoolean("manual_dist", gpsCheck.isChecked());
					editor.putInt("sport", sport.getId());
					editor.putInt("lastSport", sport.getId());
					
					// Values to pause and resume GPS tracking
					editor.putLong("start", SystemClock.elapsedRealtime());
					// The long row id is narrowed to int for storage.
					editor.putInt("id", (int) tId);
					editor.remove("distanceService");
					editor.putLong("distanceService", 0);
					editor.putBoolean("hasTracked", false);
					// commit writes synchronously, so the values are stored before the next
					// activity starts and reads them.
					editor.commit();
					
					startActivity(intent);
				}
			}
		});
		
		// Sports Spinner
		spinnerSports = (Spinner) findViewById(R.id.sportsSpinner);
		adapter = new SportAdapter(this, R.layout.simple_spinner_item, sports);
		spinnerSports.setAdapter(adapter);
		spinnerSports.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {       
				// Also fires for the initial setSelection below, so the statistics and GPS state
				// come from the remembered sport.
				sport = adapter.getItem(pos);
				updateText(sport);
				checkGps();
				// With GPS off in the settings or a sport without GPS, distance has to be entered
				// by hand, so the box is forced on and locked.
				if (!useGps || !sport.isHasGps()) {
					gpsCheck.setChecked(true);
					gpsCheck.setEnabled(false);
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Falls back to the first sport in the list.
				spinnerSports.setSelection(0);
			}
		});
		// Selecting the remembered sport triggers onItemSelected above.
		spinnerSports.setSelection(adapter.getPosition(sport));
	}
	
	private void updateText(Sport s) {
		sportAvgDuration.setText(stats.getAvgDuration(s.getId()));
		sportSumDuration.setText(stats.getSumDuration(s.getId()));
		sportAvgKcal.setText(stats.getAvgKcal(s.getId())+"");
		sportSumKcal.setText(stats.getSumKcal(s.getId())+"");
		// Sports without distance show fixed placeholders instead of distance, speed and pace
		// statistics.
		if (s.isHasDistance()) {
			sportAvgDistance.setText(stats.getAvgDistance(s.getId())+" km");
			sportSumDistance.setText(stats.getSumDistance(s.getId())+" km");
			sportAvgSpeed.setText(stats.getAvgSpeed(s.getId())+"");
			sportAvgPace.setText(stats.getAvgPace(s.getId()));
		} else {
			sportAvgDistance.setText("0.0");
			sportSumDistance.setText("0.0");
			sportAvgSpeed.setText("0.0");
			sportAvgPace.setText("0:00");
		}
	}
	
	private void newMeasureAlert() {
	   	NewMeasureDialogFragment newMeasureDialog = new NewMeasureDialogFragment(new GregorianCalendar());
	   	newMeasureDialog.show(getSupportFragmentManager(), "DIALOG_MEASURE");
	}
	
	private void checkGps() {
		LocationManager locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
		boolean isGPS = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
		
		// Does nothing while GPS is off in the settings; the callers lock the box themselves in
		// that case.
		if (useGps) {
			if (!isGPS) {
	            // The dialog cannot be dismissed without a choice: the settings button keeps GPS
	            // in use and opens the location settings, cancel drops GPS for this screen and
	            // forces manual distance.
	            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	            dialog.setTitle(getString(R.string.alertNoGps))
	                    .setMessage(getString(R.string.alertPleaseSetGps))
	                    .setCancelable(false)
	                    .setPositiveButton(getString(R.string.locationSettings),
	                            new DialogInterface.OnClickListener() {
	                                public void onClick(final DialogInterface dialog, final int id) {
	                                	useGps = true;
	                                    final Intent intent = new Intent(
	                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                                    startActivity(intent);
	                                }
	                            }).setNegativeButton(getString(R.string.cancel),
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(final DialogInterface dialog, final int id) {
	                        	useGps = false;
	                        	gpsCheck.setChecked(true);
	                        	gpsCheck.setEnabled(false);
	                            dialog.cancel();
	                        }
	                    });
	            dialog.show();
	        } else {
		        // With the provider on, the box becomes editable only for sports that track by
		        // GPS.
		        if (sport.isHasGps()) {
		        	gpsCheck.setEnabled(true);
		        } else {
		        	gpsCheck.setEnabled(false);
		        	gpsCheck.setChecked(true);
		        }
	        }
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Later resumes, for instance after returning from the location settings, check again
		// whether the provider was switched on.
		if (!first)
			checkGps();
		first = false;
		
		// Applies the lock again, since the dialog may have set useGps to false.
		if (!useGps || !sport.isHasGps()) {
			gpsCheck.setChecked(true);
			gpsCheck.setEnabled(false);
		}
		
		// Repeats the start logic from the button: after the user enters a measure and comes back,
		// the training starts without a second press. pressed is reset once a training starts.
		if (pressed) {
			GregorianCalendar cal = new GregorianCalendar();
			Training training = new Training(sport.getId(), cal, 0, 0, res);
			
			// Without a weight, pressed stays set and the start remains pending.
			if (training.getWeight() != -1) {
				pressed = false;
				Intent intent = new Intent(this, RunningTrainingActivity.class);
			
				// Create empty database entry
				long tId = training.saveEmpty();
				
				// Save default training values to shared preferences
				SharedPreferences sp = getSharedPreferences("running_training", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				
				// Set current sport and provide it for the time when tracking is finished
				editor.putBoolean("manual_dist", gpsCheck.isChecked());
				editor.putInt("sport", sport.getId());
				editor.putInt("lastSport", sport.getId());
				
				// Values to pause and resume GPS tracking
				editor.putLong("start", SystemClock.elapsedRealtime());
				editor.putInt("id", (int) tId);
				editor.remove("distanceService");
				editor.putLong("distanceService", 0);
				editor.putBoolean("hasTracked", false);
				editor.commit();
				
				startActivity(intent);
			}
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the statistics source created in onCreate.
		stats.close();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home:
	            Intent intent = new Intent(this, TrainingsplanActivity.class);
	            // CLEAR_TOP returns to an existing plan screen by closing the activities above it
	            // instead of stacking a new one.
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
}
