/*
 * Edits an existing training's duration, distance, calories and notes. onCreate needs a long "id"
 * extra and loads the training through a StandardTrainingService. It then splits the duration into
 * hours, minutes and seconds, formats the date and time, and compares the stored calories with the
 * service's own result to decide whether they were entered by hand. updateTraining validates the
 * form, recalculates calories when they are not manual, saves, and opens TrainingDetailsActivity
 * for the same id. Done and the back key save, the up button returns unsaved, and onDestroy closes
 * the service.
 */
package com.fendetro.runalyze;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fendetro.sportalyze.domain.Sport;
import com.fendetro.sportalyze.domain.Training;
import com.fendetro.sportalyze.service.StandardTrainingService;
import com.fendetro.sportalyze.service.TrainingService;
import com.fendetro.sportalyze.util.Formatter;

import java.util.GregorianCalendar;

public class EditTrainingsActivity extends SherlockActivity {
	
	private TrainingService service;
	private EditText editHours;
	private EditText editMinutes;
	private EditText editSeconds;
	private EditText editKcal;
	private EditText editDistance;
	private EditText editNotes;
	/**
	 * Read with getLong, so the launching intent must carry extras holding a long "id";
	 * getExtras() returns null when there are none.
	 */
	private long trainingId;
	/**
	 * Checked means the text in editKcal is saved as typed; unchecked means updateTraining asks
	 * the service to calculate the calories.
	 */
	private CheckBox manualKcal;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.edittraining);
		
		// add back button
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		service = new StandardTrainingService(EditTrainingsActivity.this);
		
		trainingId = getIntent().getExtras().getLong("id");
		
		editHours = (EditText) findViewById(R.id.editHours);
		editMinutes = (EditText) findViewById(R.id.editMinutes);
		editSeconds = (EditText) findViewById(R.id.editSeconds);
		editKcal = (EditText) findViewById(R.id.editKcal);
		editDistance = (EditText) findViewById(R.id.editDistance);
		editNotes = (EditText) findViewById(R.id.editNotes);
		manualKcal = (CheckBox) findViewById(R.id.editManualKcalCheck);
		
		final Training training = service.getTraining(trainingId);

		if (training!=null) {
			
			// init the input fields //
			
			// duration //
			int dur = (int)training.getDuration();
			// Splits total seconds into parts: 3725 gives minsec 125, so h = 1, s = 5 and min = 2.
			int minsec = dur % 3600;
			int h = (dur-minsec)/3600;
			int s = (minsec)%60;
			int min = ((minsec-s)/60);
			String hours = "" + h;
			String minutes = "" + min;
			String seconds = "" + s;
			
			editHours.setText(hours);
			editMinutes.setText(minutes);
			editSeconds.setText(seconds);
			
			// kcal //
			long kcal = training.getKcal();

		    // date //
		    String dbDate = Formatter.getDatabaseDateString(training.getDate());
			String year = dbDate.split("-")[0];
			// Month and day come from the second and third dash-separated parts of the database
			// string; the month is raised by one for display only.
			int imonth = Integer.parseInt(dbDate.split("-")[1]);
			imonth++;
			int iday = Integer.parseInt(dbDate.split("-")[2]);
			// Today's date in the year-month-day shape built by getDateString, which writes
			// Calendar's zero-based month unshifted.
			String dateString = getDateString();
			String month = "";
			String day = "";
			String dateOutput = "";
			if (imonth<10) {
				month = "0"+imonth;
			} else {
				month = ""+imonth;
			}
			if (iday<10) {
				day = "0"+iday;
			} else {
				day = ""+iday;
			}
			// Picks the label: "today" when the whole string matches, day and month alone when
			// only the year matches, and otherwise day, month and year. For example, day 5 of the
			// third month in the current year becomes "05.03., ".
			if (dateString.equals(dbDate)) {
				dateOutput = getString(R.string.today)+", ";
			} else if (dateString.split("-")[0].equals(dbDate.split("-")[0])) { // same year
				dateOutput = day+"."+month+"., ";
			} else {
				dateOutput = day+"."+month+"."+year+", ";
			}
			// time
			String timeOutput = Formatter.getDatabaseTimeString(training.getDate());
		    
			// output date and time
			TextView dateOutputView = (TextView) findViewById(R.id.trainingsDateOutput);
			TextView timeOutputView = (TextView) findViewById(R.id.trainingsTimeOutput);
		    dateOutputView.setText(dateOutput);
		    timeOutputView.setText(timeOutput);
		    
		    // output sports name
		    TextView sportsName = (TextView) findViewById(R.id.eSportOutput);
		    sportsName.setText(training.getSport().getName());
		    // Sports without distance get a locked distance field; updateTraining then ignores its
		    // text and saves distance 0.
		    if (training.getSport().isHasDistance()) {
		        // distance
			    double dist = training.getDistance();
			    String eDist = "" + dist;
			    editDistance.setText(eDist);
		    } else {
		    	editDistance.setEnabled(false);
		    	editDistance.setFocusable(false);
		    }
		    
		    // Calories equal to the service's result for the unchanged training count as
		    // automatic; any other value is treated as a manual entry.
		    if (kcal == service.getKcal(training).getKcal()) {
		    	// no manual kcal
		    	manualKcal.setChecked(false);
		    	editKcal.setEnabled(false);
		    } else {
		    	// manual kcal
		    	manualKcal.setChecked(true);
		    	editKcal.setEnabled(true);
		    }
		    
		    editKcal.setText("" + kcal);
		    
		    // Registered after the initial checked state is set, so loading the screen does not
		    // trigger a recalculation.
		    manualKcal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					editKcal.setEnabled(isChecked);
					// calculate if not manual
					if (!isChecked) {
						
						String hours = editHours.getText().toString();
						String minutes = editMinutes.getText().toString();
						String seconds = editSeconds.getText().toString();
						
						String distStr = "";
						
						if (training.getSport().isHasDistance()) {
							distStr = editDistance.getText().toString();
						}
						
						// Empty time fields fall back to their hint text, the same rule
						// updateTraining uses.
						if (hours.equals("")) hours = editHours.getHint().toString();
						if (minutes.equals("")) minutes = editMinutes.getHint().toString();
						if (seconds.equals("")) seconds = editSeconds.getHint().toString();
						
						int h = 0;
						int min = 0; 
						int s = 0;
						float dist = 0f;
						Boolean worked = false;

				    	try {
				    		if (training.getSport().isHasDistance())
				    			dist = Float.parseFloat(distStr);
				    		h = Integer.parseInt(hours);
				    		min = Integer.parseInt(minutes);
				    		s = Integer.parseInt(seconds);
				    		worked = true;
				    	} catch (NumberFormatException e) {
				    		worked = false;
				    	}
				    	
				    	if (worked) {
				    		int duration = h*3600+min*60+s;
				    		// A throwaway training with id -1 and zero calories is built only to
				    		// get a calorie value for the current inputs.
				    		Training t = new Training(-1L, training.getSport(), dist, duration, 0L,
				    				null, training.getDate(), null);
				    		t = service.getKcal(t);
					    	// A result of -1 is shown as "-", and so is unparsable input.
					    	if (t.getKcal()==-1L) {
					    		editKcal.setText("-");
					    	} else {
					    		editKcal.setText(""+t.getKcal());
					    	}
				    	} else {			    	
				    		editKcal.setText("-");
				    	}
					}
				}
			});
			editNotes.setText(training.getNotes());
		}
	}
	
	public void updateTraining() {
		String hours = editHours.getText().toString();
		String minutes = editMinutes.getText().toString();
		String seconds = editSeconds.getText().toString();
		String distStr = editDistance.getText().toString();
		String sKcal = editKcal.getText().toString();
		String notes = editNotes.getText().toString();

		if (hours.equals("")) hours = editHours.getHint().toString();
		if (minutes.equals("")) minutes = editMinutes.getHint().toString();
		if (seconds.equals("")) seconds = editSeconds.getHint().toString();
		
		int h = 0;
		int min = 0; 
		int s = 0;
		float dist = 0f;
		long kcal = 0;
		Boolean worked = false;

    	try {
    		h = Integer.parseInt(hours);
    		min = Integer.parseInt(minutes);
    		s = Integer.parseInt(seconds);
    		// The sport comes from the stored training because this screen cannot change it, and
    		// it decides whether the distance text is parsed.
    		Sport sport = service.getTraining(trainingId).getSport();
    		if (sport.isHasDistance()) {
    			dist = Float.parseFloat(distStr);
    			// Distance is rounded to two decimals: 10.456 becomes 1045.6, rounds to 1046, and
    			// divides back to 10.46.
    			dist = Math.round(dist*100);
    			dist = dist/100;
    		} else {
    			dist = 0;
    		}
    		if (manualKcal.isChecked()) {
    			// Manual calories must parse as an int. With the box unchecked, the field is
    			// ignored and 0 marks the calories for calculation.
    			kcal = Integer.parseInt(sKcal);
    		} else {
    			kcal = 0;
    		}
    		worked = true;
    	} catch (NumberFormatException e) {
    		worked = false;
        	Toast toast = Toast.makeText(EditTrainingsActivity.this, R.string.trainingFillout, Toast.LENGTH_SHORT);
        	toast.show();
    	}
    	if (worked) {
    		// Minutes and seconds must stay below 60; hours have no upper limit here.
    		if (!(min>=60) && !(s>=60)) {
		    	int duration = h*3600+min*60+s;
		    	// check if duration = 0
		    	if (duration==0) {
		    		Toast toast = Toast.makeText(EditTrainingsActivity.this, R.string.trainingCorrectDuration, Toast.LENGTH_SHORT);
		        	toast.show();
		    	} else {
		    		Training t = service.getTraining(trainingId);
					// Id, sport, date and points carry over from the stored training; only the
					// edited values change.
					Training n = new Training(t.getId(), t.getSport(), dist,
							duration, kcal, notes, t.getDate(), t.getPoints());
					// Automatic calories are calculated from the new duration and distance, while
					// a manual entry of 0 is kept as 0.
					if (kcal == 0 && (!manualKcal.isChecked()))
						n = service.getKcal(n);
					service.updateTraining(n);

					Toast toast = Toast.makeText(EditTrainingsActivity.this,
							R.string.trainingSaved, Toast.LENGTH_SHORT);
					toast.show();
					
					// Opens the details screen for the same id; CLEAR_TOP returns to an existing
					// instance rather than stacking another.
					Intent intent = new Intent(this, TrainingDetailsActivity.class);
			        intent.putExtra("id", getIntent().getExtras().getLong("id"));
			        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        startActivity(intent);
			        finish();
				}
	    	} else {
	    		Toast toast = Toast.makeText(EditTrainingsActivity.this, R.string.trainingCorrectDuration, Toast.LENGTH_SHORT);
	        	toast.show();
	    	}
    	}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.edit_trainingmenu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // back
        if (item.getItemId() == android.R.id.home) {
        	Intent intent = new Intent(this, TrainingDetailsActivity.class);
            intent.putExtra("id", getIntent().getExtras().getLong("id"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            
        // done
        } else if (item.getItemId()==R.id.done) {
	        updateTraining();
        	
        } else {
        	return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
    @Override
	public void onBackPressed() {
    	// Back saves first; when saving fails, the default back handling still closes the screen.
    	updateTraining();
		super.onBackPressed();
	}
    
    public void onDestroy() {
		service.close();
	    super.onDestroy();
	}
    
    /**
     * Builds today as year-month-day, with Calendar.MONTH left zero-based and month and day padded
     * to two digits; the third month's 7th day gives "-02-07" after the year. onCreate uses it for
     * the today check.
     */
    private String getDateString() {
    	GregorianCalendar now = new GregorianCalendar();
		String year = ""+now.get(GregorianCalendar.YEAR);
		int imonth = now.get(GregorianCalendar.MONTH);
		int iday = now.get(GregorianCalendar.DAY_OF_MONTH);
		String month = "";
		String day = "";
		if (imonth<10) {
			month = "0"+imonth;
		} else {
			month = ""+imonth;
		}
		if (iday<10) {
			day = "0"+iday;
		} else {
			day = ""+iday;
		}
		
		return year+"-"+month+"-"+day;
    }
}
