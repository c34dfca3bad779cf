/*
 * Lets the user pick a sport from a spinner and then opens ManualTrainingSettingsActivity with
 * that sport's id. The last chosen id is stored under "lastSport" in the private
 * "running_training" preferences and preselected the next time. The sport service is used only
 * while loading in onCreate and is closed straight away. The sport field is shared by the spinner
 * listener, which updates it, and the button handler, which reads it.
 */
package com.fendetro.runalyze;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.fendetro.sportalyze.domain.Sport;
import com.fendetro.sportalyze.gui.SportAdapter;
import com.fendetro.sportalyze.service.SportService;
import com.fendetro.sportalyze.service.StandardSportService;

import java.util.List;

public class NewManualTrainingActivity extends SherlockActivity
{

	Spinner spinnerSports;
	ArrayAdapter<Sport> adapter;
	/**
	 * Holds the current choice: first the saved sport, then whatever the spinner selects.
	 */
	Sport sport;
	Resources res;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newmantraining);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		SharedPreferences pref = getSharedPreferences("running_training", MODE_PRIVATE);
		// 0 is read when no sport was saved yet; what getSport returns for that id depends on the
		// service.
		int sportId = pref.getInt("lastSport", 0);
		res = getResources();
		SportService sportService = new StandardSportService(this);
		sport = sportService.getSport(sportId);
		List<Sport> sports = sportService.getSports();
		// The sport and the list are kept in fields, so the service is not needed after this
		// point.
		sportService.close();

		spinnerSports = (Spinner) findViewById(R.id.sportsManSpinner);
		adapter = new SportAdapter(this, R.layout.simple_spinner_item, sports);
		spinnerSports.setAdapter(adapter);
		spinnerSports.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long id)
			{
				sport = adapter.getItem(pos);
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
				// If the selection is lost, the first sport is selected again.
				spinnerSports.setSelection(0);
			}
		});
		// ArrayAdapter.getPosition looks the saved sport up in the list through equals, so the
		// preselection depends on how Sport compares.
		spinnerSports.setSelection(adapter.getPosition(sport));

		Button createTraining = (Button) findViewById(R.id.createTrainingButton);
		createTraining.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(NewManualTrainingActivity.this, ManualTrainingSettingsActivity.class);
				intent.putExtra("sport", sport.getId());
				SharedPreferences pref = getSharedPreferences("running_training", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("lastSport", sport.getId());
				// commit writes the preference synchronously, so the choice is saved before the
				// next screen starts.
				editor.commit();
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// CLEAR_TOP returns to an existing TrainingsActivity in the back stack rather than
				// stacking another copy.
				Intent intent = new Intent(this, TrainingsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
