/*
 * Lets the user enter a training by hand for the sport whose id arrives in the launching intent: a
 * duration in hours, minutes and seconds, an optional distance, notes, a date and time, and an
 * optional manual kcal value. The date and time fields cannot be typed into. A tap or focus opens
 * a picker dialog, whose listener stores the picked values in mYear through mMinute and shows
 * them, and getDate builds the training's calendar from those fields. Unchecking the manual kcal
 * box fills the kcal field from the training service using the current inputs. The done menu item
 * runs saveTraining, which validates the input, saves through the service and returns to
 * TrainingsActivity.
 */
package com.fendetro.runalyze;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fendetro.sportalyze.domain.Sport;
import com.fendetro.sportalyze.domain.Training;
import com.fendetro.sportalyze.fragments.NewMeasureDialogFragment;
import com.fendetro.sportalyze.service.StandardSportService;
import com.fendetro.sportalyze.service.StandardTrainingService;
import com.fendetro.sportalyze.service.TrainingService;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ManualTrainingSettingsActivity extends SherlockFragmentActivity {

	private EditText inputHours;
	private EditText inputMinutes;
	private EditText inputSeconds;
	private EditText inputDistance;
	private EditText inputTime;
	private EditText inputNotes;
	private EditText inputDate;
	private EditText inputKcal;
	private CheckBox manualKcal;
	TrainingService service;
	Sport sport;

	/**
	 * Hour of day (0 to 23), set from the current time in onCreate and later from the time dialog;
	 * read by getDate and used to seed the time dialog.
	 */
	private int mHour;
	private int mMinute;
	/**
	 * Passed to showDialog and matched in onCreateDialog.
	 */
	static final int TIME_DIALOG_ID = 1;

	private int mYear;
	/**
	 * Zero-based, as Calendar returns it (January is 0), so every display adds 1 while getDate and
	 * the date dialog use it unchanged.
	 */
	private int mMonth;
	private int mDay;
	static final int DATE_DIALOG_ID = 0;
	
    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener =
    new DatePickerDialog.OnDateSetListener() {
        // Shows the date as day.month.year with day and month padded to two digits; for example,
        // monthOfYear 2 and dayOfMonth 5 give "05.03." followed by the year.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            String sMonth;
            if (mMonth+1 < 10){
            	sMonth = "0" + (mMonth+1);
            }
            else{
            	sMonth = "" + (mMonth+1);
            }
            
            mDay = dayOfMonth;
            String sDay;
            if (mDay < 10){
            	sDay = "0" + mDay;
            }
            else{
            	sDay = "" + mDay;
            }
            inputDate.setText(sDay +"."+ sMonth +"."+ mYear);
        }
    };
	
    // the callback received when the user "sets" the time in the dialog
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {
            // The hour is not padded but the minute is, so hour 7 and minute 5 show as "7:05".
            public void onTimeSet(TimePicker view, int hour, int minute) {
            	mHour = hour;
                mMinute = minute;
                String sMinute;
                if (mMinute < 10){
                	sMinute = "0" + mMinute;
                }
                else{
                	sMinute = "" + mMinute;
                }
                inputTime.setText(mHour +":"+ sMinute);
            }
        };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manualtrainingsettings);
 
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	        
		// Kept for the activity's lifetime; both the kcal checkbox listener and saveTraining use
		// it.
		service = new StandardTrainingService(this);
        
		//retrieve selected sport
		int sportId = getIntent().getExtras().getInt("sport");
		// Needs an int extra "sport" in the intent, and the lookup must return a sport because its
		// name is read at once; the sport service is closed right after this single lookup.
		StandardSportService sss = new StandardSportService(this);
		sport = sss.getSport(sportId);
		sss.close();
		
		TextView sportOutput = (TextView) findViewById(R.id.mSportOutput);
		sportOutput.setText(sport.getName());
	   
		inputHours = (EditText) findViewById(R.id.inputHours);
		inputMinutes = (EditText) findViewById(R.id.inputMinutes);
		inputSeconds = (EditText) findViewById(R.id.inputSeconds);
		inputNotes = (EditText) findViewById(R.id.inputNotes);
		
		inputDate = (EditText) findViewById(R.id.inputDate);
		inputDate.setClickable(true);
		// TYPE_NULL keeps the keyboard from editing the field, so it changes only through the
		// dialog. The focus listener is needed because a first tap on an unfocused field gives
		// focus instead of a click.
		inputDate.setInputType(InputType.TYPE_NULL);
		inputDate.setOnClickListener( new OnClickListener() {
		    @Override
		    public void onClick( View v ) {
		        showDialog(DATE_DIALOG_ID);
		    }
		});
		inputDate.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					showDialog(DATE_DIALOG_ID);
			}
		});
		// get the current date
        final Calendar c = Calendar.getInstance();
        // Seeds the fields with the current date so that getDate has valid values even if the
        // dialog is never opened.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        String sMonth;
        if (mMonth+1 < 10){
        	sMonth = "0" + (mMonth+1) ;
        }
        else{
        	sMonth = "" + (mMonth+1);
        }
        mDay = c.get(Calendar.DAY_OF_MONTH);
        String sDay;
        if (mDay < 10){
        	sDay = "0" + (mDay);
        }
        else{
        	sDay = "" + (mDay);
        }
        inputDate.setText(sDay +"."+ sMonth +"."+ mYear);
        
        inputTime = (EditText) findViewById(R.id.inputTime);
		inputTime.setClickable(true);
		inputTime.setInputType(InputType.TYPE_NULL);
		inputTime.setOnClickListener( new OnClickListener() {
		    @Override
		    public void onClick( View v ) {
		        showDialog(TIME_DIALOG_ID);
		    }
		});
		inputTime.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					showDialog(TIME_DIALOG_ID);
			}
		});
		// get the current time
        
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        String sMinute;
        if (mMinute < 10){
        	sMinute = "0" + (mMinute);
        }
        else{
        	sMinute = "" + (mMinute);
        }
        inputTime.setText(mHour +":"+ sMinute);

        
	    inputDistance = (EditText) findViewById(R.id.inputDistance);
	    // A sport without distance leaves the field disabled and unfocusable, and saveTraining
	    // then stores a distance of 0.
	    inputDistance.setEnabled(sport.isHasDistance());
	    inputDistance.setFocusable(sport.isHasDistance());
	    if(!sport.isHasDistance()) {			//blank hint when the sport has no distance
	    	inputDistance.setHint("     ");
	    }
	
	    
	   	inputKcal = (EditText) findViewById(R.id.inputKcal);
	   	// The kcal field is editable only while the manual box is checked; the checkbox listener
	   	// toggles this.
	   	inputKcal.setEnabled(false);
	    
	   	manualKcal = (CheckBox) findViewById(R.id.manualKcalCheck);
	   	manualKcal.setChecked(false);
	   	manualKcal.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton c, boolean isChecked) {
				inputKcal.setEnabled(isChecked);
				
				// On unchecking, empty duration fields fall back to their hint text, which must
				// parse as an integer. An empty or invalid distance for a distance sport makes the
				// parse fail, and the field then shows "-".
				if(!isChecked) {
					String hours = inputHours.getText().toString();
					String minutes = inputMinutes.getText().toString();
					String seconds = inputSeconds.getText().toString();
					String distance = "";
					if(sport.isHasDistance()) {
						distance = inputDistance.getText().toString();
					}
					
					if(hours.equals(""))
						hours = inputHours.getHint().toString();
					if(minutes.equals(""))
						minutes = inputMinutes.getHint().toString();
					if(seconds.equals(""))
						seconds = inputSeconds.getHint().toString();
					
					int h = 0, min = 0, s = 0;
					float dist = 0;
					Boolean worked = false;
					try{
						if(sport.isHasDistance())
							dist = Float.parseFloat(distance);
						h = Integer.parseInt(hours);
						min = Integer.parseInt(minutes);
						s =  Integer.parseInt(seconds);
						worked = true;
					} catch (NumberFormatException ex){
					}
					if (worked){
						// Duration in seconds; 1 h 30 min 15 s gives 3600 + 1800 + 15 = 5415.
						int duration = h*60*60 + min*60 + s;
						Training training = new Training(-1L, sport, dist, duration, 0L, null, getDate(), null);

						training = service.getKcal(training);
						
						// The service returns the training with kcal filled in, and -1 from it is
						// shown as "-".
						if(training.getKcal() == -1) {
							inputKcal.setText("-");
						}
						else
							inputKcal.setText(""+training.getKcal());
					} else {
						inputKcal.setText("-");
					}
				}
			}
	    });
	}

	
	/**
	 * Before it reads any input, it asks the service for kcal on a placeholder training with the
	 * chosen date. If the result is -1, it opens a NewMeasureDialogFragment for that date and
	 * saves nothing.
	 */
	public void saveTraining(){
		GregorianCalendar date = this.getDate();
		GregorianCalendar today = new GregorianCalendar();
		if(date.getTimeInMillis() > today.getTimeInMillis()){
	
		}
		Training training = new Training(-1L, sport, 0.0, 1L, 0L, null, getDate(), null);
		//Z- WARNING: false training created just to get kcal! 
		if(service.getKcal(training).getKcal() == -1){
			new NewMeasureDialogFragment(getDate()).show(getSupportFragmentManager(), "DIALOG_MEASURE");
		}
		else{
			String hours = inputHours.getText().toString();
			String minutes = inputMinutes.getText().toString();
			String seconds = inputSeconds.getText().toString();
			// Read for every sport but parsed only when the sport has a distance.
			String distance = inputDistance.getText().toString();
			String sKcal = inputKcal.getText().toString();
			
			if(hours.equals(""))
				hours = inputHours.getHint().toString();
			if(minutes.equals(""))
				minutes = inputMinutes.getHint().toString();
			if(seconds.equals(""))
				seconds = inputSeconds.getHint().toString();
			
			int h = 0, min = 0, s = 0;
			float dist = 0;
			long kcal = 0;
			Boolean worked = false;
			try{
				//check duration
				h = Integer.parseInt(hours);
				min = Integer.parseInt(minutes);
				s =  Integer.parseInt(seconds);	
				//round distance to 2 decimal places
				if (sport.isHasDistance()){
					dist = Float.parseFloat(distance);
					// Rounds to two decimals; 5.678 becomes 567.8, then 568, then 5.68.
					dist = dist * 100;
					dist = Math.round(dist);
					dist = dist / 100;
				} else {
					dist = 0;
				}
				
				// A checked box requires an integer in the kcal field, so text such as "-" left by
				// the automatic fill fails here and shows the trainingFillout toast.
				if(manualKcal.isChecked())
					kcal = Integer.parseInt(sKcal);
				else
					kcal = 0;
				
				worked = true;
			} catch (NumberFormatException ex){
				Toast.makeText(this, R.string.trainingFillout, Toast.LENGTH_SHORT).show();
			}
			if (worked){
				//minutes and seconds must be below 60
				if(min >= 60 || s >= 60){
					Toast.makeText(this, R.string.trainingCorrectDuration, Toast.LENGTH_SHORT).show();
				} else {
					int duration = h*60*60 + min*60 + s;
					if (duration == 0){
						Toast.makeText(this, R.string.trainingCorrectDuration, Toast.LENGTH_SHORT).show();
					} else {
						String notes = inputNotes.getText().toString();
						training = new Training(-1L, sport, dist, duration, kcal, notes, getDate(), null);
						
						
						// Kcal is always 0 when the box is unchecked, so the service computes it
						// in that case only; a checked box keeps the typed value, even 0.
						if(kcal == 0 && !manualKcal.isChecked())
							training = service.getKcal(training);
						
						//save to database
						service.saveTraining(training);
						
						Toast toast = Toast.makeText(this, R.string.trainingSaved, Toast.LENGTH_SHORT);
						toast.show();
						
						Intent intent = new Intent(this, TrainingsActivity.class);
						// CLEAR_TOP reuses an existing TrainingsActivity and drops the activities
						// above it, and finish then removes this screen as well.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						this.finish();
					}
				}
			}
		}
	}

	/**
	 * Returns a new calendar on each call, in the default time zone with seconds set to 0, built
	 * from the fields that onCreate and the dialog listeners keep up to date.
	 */
	public GregorianCalendar getDate(){
		GregorianCalendar ret = new GregorianCalendar(mYear, mMonth, mDay, mHour, mMinute);
		return ret;
	}
	
	//inflate the menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.new_manualtrainingmenu, menu);
		return true;	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		int menuItemId = item.getItemId();
		//done: save training entry to database
		if (menuItemId == android.R.id.home){
			// The home button returns to NewManualTrainingActivity without saving.
			Intent intent = new Intent(this,NewManualTrainingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (menuItemId == R.id.done) {
			this.saveTraining();
		} else
			ret = super.onOptionsItemSelected(item);
		return ret;
	}
	

	/**
	 * The activity creates and caches one dialog per id through this method, so the seed values
	 * apply when a dialog is first built. The time picker uses 24-hour mode, and an unknown id
	 * yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id){
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			dialog = new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, true);
			break;
		}
		return dialog;
	}
	
}
