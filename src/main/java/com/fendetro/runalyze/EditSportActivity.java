/*
 * Edits one sport's name, effort and distance/GPS flags, or deletes it after confirmation.
 * onCreate wires the form, and when the intent carries an int "id" it loads that sport through a
 * StandardSportService and maps its MET value onto the effort bar. updateSport maps the bar back
 * and saves. Done and the back key save, the delete item asks first, and the up button returns to
 * SportsActivity without saving. The service is closed in onDestroy.
 */
package com.fendetro.runalyze;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fendetro.sportalyze.domain.Sport;
import com.fendetro.sportalyze.service.SportService;
import com.fendetro.sportalyze.service.StandardSportService;

public class EditSportActivity extends SherlockActivity {
	private SportService service;
	private SeekBar effortBar;
	private EditText sportName;
	private CheckBox checkGps;
	private CheckBox checkDistance;	
	/**
	 * Taken from the "id" extra and used by both saving and deleting; it stays 0 if the extra is
	 * missing.
	 */
	private int sportId;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.newsport);
		
		// add back button
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		sportName = ((EditText)findViewById(R.id.sportName));
		
		effortBar = (SeekBar)findViewById(R.id.effortBar);
		// Default midpoint; with the mapping used in updateSport, progress 50 stands for a MET of
		// 9.0.
		effortBar.setProgress(50);
		
		checkGps = (CheckBox)findViewById(R.id.checkSportGps);
		checkDistance = (CheckBox)findViewById(R.id.checkSportDistance);
		// Keeps GPS dependent on distance: unchecking distance also unchecks GPS, and the GPS box
		// is enabled only while distance is checked.
		checkDistance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// if no distance, then no gps!
				if (!isChecked) {
					checkGps.setChecked(isChecked);
				}
				checkGps.setEnabled(isChecked);
				
			}
		});
		// The listener is already in place, so any state change here, or when the sport is loaded
		// below, updates the GPS box too.
		checkDistance.setChecked(false);
				
		service = new StandardSportService(this);
		
		if (getIntent().hasExtra("id")) {
	    	sportId = getIntent().getExtras().getInt("id");
	    	Sport sport = service.getSport(sportId);
	    	sportName.setText(sport.getName());
	    	// MET maps to bar progress as (MET - 4) * 10, rounded, so a MET of 7.5 gives 35.
	    	double met = sport.getMet()-4.0;
	    	int progress = (int)Math.round(met*10);
	    	effortBar.setProgress(progress);
	    	checkGps.setChecked(sport.isHasGps());
	    	// Distance is set after GPS, so when this call changes its state, the listener decides
	    	// the GPS box last.
	    	checkDistance.setChecked(sport.isHasDistance());
	    }
	}

	private void updateSport() {
		String sportNameStr = sportName.getText().toString();
		int effort = effortBar.getProgress();
		// Inverse of the mapping in onCreate: progress 35 gives 35 / 10.0 + 4.0 = 7.5.
		double met = effort/10.0+4.0;
		boolean withGps = checkGps.isChecked();
		boolean withDistance = checkDistance.isChecked();
		
		Sport sport = new Sport(sportId, sportNameStr, met, withGps, withDistance);
		// No validation is done; whatever the form holds is saved and the screen closes.
		service.updateSport(sport);
	 	Toast toast = Toast.makeText(EditSportActivity.this, R.string.sportSaved, Toast.LENGTH_SHORT);
	 	toast.show();
		
	 	finish();
	}
	
	 public boolean onCreateOptionsMenu(Menu menu) {
			MenuInflater inflater = getSupportMenuInflater();
	        inflater.inflate(R.menu.edit_sportmenu, menu);
	        return true;
	    }
	 
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // back
	        if (item.getItemId()==android.R.id.home) {
	        	Intent intent = new Intent(this, SportsActivity.class);
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent);
	            
	        // done
	        } else if (item.getItemId()==R.id.done) {
	        	updateSport();
	        	
		    // delete
	        } else if (item.getItemId()==R.id.delete_sport) {
	        	deleteSport();
	        } else {
	        	return super.onOptionsItemSelected(item);
	        }
	        return true;
	    }
	    
	    @Override
	    public void onBackPressed() {
	    	// Back saves the sport before the default back handling runs.
	    	updateSport();
	    	super.onBackPressed();
	    }
	    
	private void deleteSport() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.deleteSport);
		builder.setMessage(R.string.alertDeleteSportMessage);
        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {
            	// The service is given a Sport built from sportId; the other constructor values
            	// are not taken from the form.
            	service.deleteSport(new Sport(sportId, null, 0.0, false, false));
            	Toast toast = Toast.makeText(EditSportActivity.this, R.string.sportDeleted, Toast.LENGTH_SHORT);
    		 	toast.show();
            	finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
	}
	
	public void onDestroy() {
		service.close();
	    super.onDestroy();
	}
}
