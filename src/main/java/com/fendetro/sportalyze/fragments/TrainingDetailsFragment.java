/*
 * Shows the details of one training, taken from the hosting TrainingDetailsActivity, as ten text
 * values. The values come either from the saved state or from GetStringTask. That task queries the
 * training service in the background and formats the result with getStrings. The array's index
 * order is shared by getStrings, both setText sequences and the saved state. One build also places
 * a banner ad under the details, and onDestroy releases it.
 */
package com.fendetro.sportalyze.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fendetro.runalyze.R;
import com.fendetro.runalyze.TrainingDetailsActivity;
import com.fendetro.sportalyze.domain.Training;
import com.fendetro.sportalyze.domain.TrainingInfo;
import com.fendetro.sportalyze.service.StandardTrainingService;
import com.fendetro.sportalyze.service.TrainingService;
import com.fendetro.sportalyze.util.Formatter;

public class TrainingDetailsFragment extends SherlockFragment {
	public static final String ARG_SECTION_NUMBER = "section_number";
	private Training training;
	private TextView dKcal;
	private TextView dDuration;
	private TextView dDistance;
	private TextView dSpeed;
	private TextView dPace;
	private TextView dNotes;
	private TextView dMaxSpeed;
	private TextView dAscending;
	private TextView dDescending;
	private TextView dMaxHeight;
	/**
	 * Ten display texts, indexed as getStrings fills them: 0 kcal, 1 duration, 2 distance, 3
	 * speed, 4 pace, 5 notes, 6 max speed, 7 ascending, 8 descending, 9 max height.
	 */
	private String[] strings;

	private AdView adView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.trainingdetails, container,
				false);
		      
		// The training comes from the hosting activity, so this fragment must sit in a
		// TrainingDetailsActivity or the cast fails.
		training = ((TrainingDetailsActivity)getActivity()).getTraining();
		
		// Trainings that use GPS get a different caption for the duration row.
		if (((TrainingDetailsActivity)getActivity()).getService().usesGps(training)) {
			TextView text = (TextView) rootView.findViewById(R.id.text_title_duration);
			text.setText(R.string.durationGps);
		}
		
		this.dKcal = (TextView) rootView.findViewById(R.id.dKcal);
		this.dDuration = (TextView) rootView.findViewById(R.id.dDuration);
		this.dDistance = (TextView) rootView.findViewById(R.id.dDistance);
		this.dSpeed = (TextView) rootView.findViewById(R.id.dSpeed);
		this.dPace = (TextView) rootView.findViewById(R.id.dPace);
		this.dNotes = (TextView) rootView.findViewById(R.id.dNotes);
		this.dMaxSpeed = (TextView) rootView.findViewById(R.id.dMaxSpeed);
		this.dAscending = (TextView) rootView.findViewById(R.id.dAscending);
		this.dDescending = (TextView) rootView.findViewById(R.id.dDescending);
		this.dMaxHeight = (TextView) rootView.findViewById(R.id.dMaxHeight);
		
		// Restored text skips the database query and puts all ten values back.
		if (savedInstanceState != null && savedInstanceState.containsKey("strings")
				&& savedInstanceState.getStringArray("strings") != null) {
			this.strings = savedInstanceState.getStringArray("strings");
			
			this.dKcal.setText(strings[0]);
	    	this.dDuration.setText(strings[1]);
	    	this.dDistance.setText(strings[2]);
	    	this.dSpeed.setText(strings[3]);
	    	this.dPace.setText(strings[4]);
	    	this.dNotes.setText(strings[5]);
	    	this.dMaxSpeed.setText(strings[6]);
	    	this.dAscending.setText(strings[7]);
	    	this.dDescending.setText(strings[8]);
	    	this.dMaxHeight.setText(strings[9]);
		} else {
			// The task fills the views later; until then they show whatever the layout gives them.
			new GetStringTask().execute();
		}
		
		// Banner ads
		if (getString(R.string.app_name).equals("Sportalyze")) {
			adView = new AdView(getActivity());
		    adView.setAdUnitId("YOUR_AD_UNIT_ID");
		    adView.setAdSize(AdSize.BANNER);
		    
		    AdRequest adRequest = new AdRequest.Builder()
		    		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		    		.build();

		    // Start loading the ad in the background.
		    adView.loadAd(adRequest);
			
		    FrameLayout adContainer = (FrameLayout) rootView.findViewById(R.id.ad_container);
		    adContainer.setVisibility(View.VISIBLE);
		    
		    LinearLayout adLayout = (LinearLayout) rootView.findViewById(R.id.adLayout);
		    adLayout.addView(adView);

		    // Start loading the ad in the background.
		    adView.loadAd(adRequest);
		}
		
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}
	
	private String[] getStrings(TrainingInfo info) {
		String[] strings = new String[10];
		for (int i=0; i<strings.length; ++i)
			strings[i] = "";
		
		// A null training or a null info gives back null instead of an array.
		if (training != null && info != null) {
			strings[0] = Long.toString(info.getKcal());
			
			long time = info.getDuration();
			strings[1] = Formatter.getDurationString(time);
			
			if (training.getSport().isHasDistance()) {
				// Distance is rounded to two decimals: 10.456 becomes 1045.6, which rounds to 1046
				// and then gives 10.46.
				strings[2] = String.valueOf(Math.round(info.getDistance()*100.0)/100.0);
				
				// Elevation values
				strings[7] = String.valueOf(info.getAscending());
				strings[8] = String.valueOf(info.getDescending());
				strings[9] = String.valueOf(info.getMaxHeight());
				
				// A zero duration writes zero speed, zero max speed and zero pace instead of
				// computing them.
				if (time != 0) {
					// Speed is held in tenths so that one rounding gives one decimal place: an
					// average of 12.34 becomes 123.4 and is shown as "12.3".
					double speed = info.getAvgSpeed()*10;
					strings[3] = Double.toString(Math.round(speed)/10.0);
					strings[6] = String.valueOf(Math.round(info.getMaxSpeed()*10.0)/10.0);
					
					// If speed = 0, ignore pace - prevent 0/0 = Infinity
					if (speed != 0) {
						// 36000 divided by the speed in tenths equals 3600 seconds divided by the
						// speed, which is the seconds per unit of distance; at 123.4 that is
						// 291.7, which rounds to 292 and is shown as "4:52".
						long secondsPace = Math.round(36000.0/speed);

						int minutes = Math.round(secondsPace / 60);
						int seconds = (int) (secondsPace % 60);
						String secondsText;
						// Seconds below ten get a leading zero to keep two digits, so 305 seconds
						// shows as "5:05".
						if (seconds < 10) {
							secondsText = "0" + seconds; 
						} else {
							secondsText = "" + seconds;
						}

						strings[4] = minutes + ":" + secondsText;
					} else {
						strings[4] = "0:00";
					}
				} else {
					strings[3] = "0.0";
					strings[4] = "0:00";
					strings[6] = "0.0";
				}
			} else {
				// Sports without a distance show "-" for every distance, speed, pace and elevation
				// value.
				strings[2] = "-";
				strings[3] = "-";
				strings[4] = "-";
				strings[6] = "-";
				strings[7] = "-";
				strings[8] = "-";
				strings[9] = "-";
			}
			
			// Empty notes are shown as "-".
			if (info.getNotes().equals("")) {
				strings[5] = "-";
			} else {
				strings[5] = info.getNotes();
			}
		} else {
			strings = null;
		}
		
		return strings;
	}
	
	private class GetStringTask extends AsyncTask<Void, Void, String[]> {
		// Taken on the UI thread, as the activity may be gone while the task runs.
		private Context context = getActivity();
		
	    @Override
	    protected void onPostExecute(String[] strings) {
	    	// Stored so that onSaveInstanceState can keep the texts and a rebuilt view can skip
	    	// the query.
	    	TrainingDetailsFragment.this.strings = strings;
	    	
	    	TrainingDetailsFragment.this.dKcal.setText(TrainingDetailsFragment.this.strings[0]);
	    	TrainingDetailsFragment.this.dDuration.setText(TrainingDetailsFragment.this.strings[1]);
	    	TrainingDetailsFragment.this.dDistance.setText(TrainingDetailsFragment.this.strings[2]);
	    	TrainingDetailsFragment.this.dSpeed.setText(TrainingDetailsFragment.this.strings[3]);
	    	TrainingDetailsFragment.this.dPace.setText(TrainingDetailsFragment.this.strings[4]);
	    	TrainingDetailsFragment.this.dNotes.setText(TrainingDetailsFragment.this.strings[5]);
	    	TrainingDetailsFragment.this.dMaxSpeed.setText(TrainingDetailsFragment.this.strings[6]);
	    	TrainingDetailsFragment.this.dAscending.setText(TrainingDetailsFragment.this.strings[7]);
	    	TrainingDetailsFragment.this.dDescending.setText(TrainingDetailsFragment.this.strings[8]);
	    	TrainingDetailsFragment.this.dMaxHeight.setText(TrainingDetailsFragment.this.strings[9]);
	    }
	    
	    @Override
	    protected String[] doInBackground(Void... params) {
	    	// The service is opened and closed within the background work.
	    	TrainingService service = new StandardTrainingService(context);
	    	TrainingInfo info = service.getInfo(training);
	    	service.close();
	    	
	    	return TrainingDetailsFragment.this.getStrings(info);
	    }
	}
	
	// Banner ads
	@Override
	public void onDestroy() {
		// adView exists only when the banner branch in onCreateView has run.
		if (adView != null) {
			adView.destroy();
		}
		
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Before the task has finished, strings is null; onCreateView then finds a null array and
		// runs the query again.
		outState.putStringArray("strings", strings);
		
		super.onSaveInstanceState(outState);
	}

}
