/*
 * Lists the training plans to choose from, unless a plan is already running. The running plan is
 * read from the "personal_trainer" preferences as start and end times in milliseconds plus a plan
 * id, which is handed on to PersonalTrainerDayActivity.
 */
package com.fendetro.runalyze;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fendetro.sportalyze.plan.PlanAdapter;
import com.fendetro.sportalyze.plan.PlanBeginner;
import com.fendetro.sportalyze.plan.Trainingsplan;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class PersonalTrainerSetupActivity extends SherlockListActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_trainer_setup);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		SharedPreferences sp = getSharedPreferences("personal_trainer", MODE_PRIVATE);
		long startDay = sp.getLong("start", 0);
		long endDay = sp.getLong("end", 0);
		int planId = sp.getInt("plan", -1);
		
		GregorianCalendar g = new GregorianCalendar();
		long today = g.getTimeInMillis();

		// A plan counts as running when both bounds are set, now lies inside them inclusively and
		// an id was stored; e.g. start 1000, end 5000, now 3000 and plan 0 forwards, while plan -1
		// (the default) or now 6000 shows the list.
		if (startDay != 0 && endDay != 0 && today <= endDay && today >= startDay && planId > -1) {
			Intent intent = new Intent(this, PersonalTrainerDayActivity.class);
			intent.putExtra("plan", planId);
			startActivity(intent);
			// finish takes effect only after onCreate returns, so createList below still runs.
			finish();
		}
		
		createList();
	}
	
	private void createList() {
		GregorianCalendar greg = new GregorianCalendar();
		ArrayList<Trainingsplan> plans = new ArrayList<Trainingsplan>();
		// The one plan offered is a beginner plan starting now.
		plans.add(new PlanBeginner(greg.getTimeInMillis(), this));
		
		PlanAdapter adapter = new PlanAdapter(this, R.layout.list_item_plan, plans);
		setListAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.personal_trainer_setup, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
    	}
	}

}
