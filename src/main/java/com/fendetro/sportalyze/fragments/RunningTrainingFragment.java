/*
 * Live dashboard for a running training. onCreateView inflates the layout, caches the text views,
 * marks GPS status red, fills zero placeholders and starts the chronometer from the "start" time
 * in the "running_training" preferences. The stop button calls stopAlert on the host activity. The
 * public setters let the host push formatted values; each does nothing until the views exist.
 * After setNoGps, the distance, speed and pace setters show "-" instead of the value passed in.
 */
package com.fendetro.sportalyze.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.fendetro.runalyze.R;
import com.fendetro.runalyze.RunningTrainingActivity;

public class RunningTrainingFragment extends SherlockFragment {

	private Chronometer elapsedTime;
	private TextView textKcal;
	private TextView textDistance;
	private TextView textSpeed;
	private TextView textAvgSpeed;
	private TextView textPace;
	private TextView textAvgPace;
	private TextView gpsStatus;
	/**
	 * Only setNoGps assigns this field, setting it to false; nothing here sets it back to true.
	 */
	private boolean gps = true;
	
	private long base = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void onDestroyView() {

		// Stopping here is safe to undo: the next onCreateView restarts the chronometer from the
		// stored base, so elapsed time stays continuous.
		stopElapsedTime();
		
		super.onPause();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.runningtraining, container, false);
		
		elapsedTime = (Chronometer) rootView.findViewById(R.id.elapsedTime);
		
		textKcal = (TextView) rootView.findViewById(R.id.outCalories);
		textDistance = (TextView) rootView.findViewById(R.id.outDistance);
		textSpeed = (TextView) rootView.findViewById(R.id.outSpeed);
		textAvgSpeed = (TextView) rootView.findViewById(R.id.outAvgSpeed);
		textPace = (TextView) rootView.findViewById(R.id.outPace);
		textAvgPace = (TextView) rootView.findViewById(R.id.outAvgPace);
		
		gpsStatus = (TextView) rootView.findViewById(R.id.gpsStatus);
		gpsStatus.setBackgroundColor(Color.rgb(255, 68, 68));
		
		// Placeholders go through the setters, so a view recreated after setNoGps shows "-" right
		// away.
		setDistance("0.00");
		setSpeed("0.0");
		setAvgSpeed("0.0");
		setPace("0:00");
		setAvgPace("0:00");
		
		
		Button stopTraining = (Button)rootView.findViewById(R.id.stopTrainingButton);
		stopTraining.setOnClickListener(new OnClickListener() {
			// The cast requires the host to be a RunningTrainingActivity; any other host throws
			// ClassCastException on click.
			@Override
			public void onClick(View v) {
				((RunningTrainingActivity)getActivity()).stopAlert();
			}
		});
		
		SharedPreferences sp = getActivity().getSharedPreferences("running_training", Context.MODE_PRIVATE);
		// Chronometer shows elapsedRealtime minus base; a base stored 60,000 ms ago displays
		// 01:00. When no value is stored, 0 is used.
		base = sp.getLong("start", 0);
		
		elapsedTime.setBase(base);
		startElapsedTime();
		
		return rootView;
	}
	
	
	public void setCalories(String calories) {
		if(textKcal!=null)
			textKcal.setText(calories);
	}
	
	/**
	 * Without braces, the else binds to the inner if(gps), so a null view skips both branches.
	 */
	public void setDistance(String distance) {
		if(textDistance!=null)
			if(gps)
				textDistance.setText(distance);
			else
				textDistance.setText("-");
	}
	
	public void setSpeed(String speed) {
		if(textSpeed != null)
			if(gps)
				textSpeed.setText(speed);
			else
				textSpeed.setText("-");
	}
	
	public void setAvgSpeed(String speed) {
		if(textAvgSpeed != null)
			if(gps)
				textAvgSpeed.setText(speed);
			else
				textAvgSpeed.setText("-");
	}
	
	public void setPace(String pace) {
		if(textPace != null)
			if(gps)
				textPace.setText(pace);
			else
				textPace.setText("-");
	}
	
	public void setAvgPace(String pace) {
		if(textAvgPace != null)
			if(gps)
				textAvgPace.setText(pace);
			else
				textAvgPace.setText("-");
	}
	
	public void startElapsedTime() {
		
		if(elapsedTime!=null)
			elapsedTime.start();
	}
	
	/**
	 * Changes the displayed time without starting or stopping the chronometer.
	 */
	public void setBase(long millis) {
		if(elapsedTime!=null)
			elapsedTime.setBase(millis);
	}
	
	public void stopElapsedTime() {
		if(elapsedTime!=null)
			elapsedTime.stop();
	}
	
	public void setGpsConnected() {
		if(gpsStatus!=null)
			gpsStatus.setBackgroundColor(Color.rgb(153, 204, 0));
	}
	
	/**
	 * Affects only later setter calls; texts already shown keep their values.
	 */
	public void setNoGps(){
		gps = false;
	}
}
