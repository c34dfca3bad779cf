/*
 * Lists custom sports from a SportService and opens activities to create or edit one. The list is
 * rebuilt in onResume, so changes made in those activities show on return; a tapped row passes its
 * sport id as the "id" extra to EditSportActivity. The service is created in onCreate and closed
 * in onDestroy.
 */
package com.fendetro.runalyze;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fendetro.sportalyze.domain.Sport;
import com.fendetro.sportalyze.gui.SportAdapter;
import com.fendetro.sportalyze.service.SportService;
import com.fendetro.sportalyze.service.StandardSportService;

public class SportsActivity extends SherlockListActivity {
	ArrayAdapter<Sport> adapter;
	SportService service;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		service = new StandardSportService(this);
		setContentView(R.layout.list);
	}
	
	@Override
    protected void onResume() {
		// Rebuilding here rather than in onCreate reloads sports added or edited while this
		// activity was in the background.
		createList();
        super.onResume();
    }
	
	private void createList() {
		// The adapter is kept in a field because onListItemClick reads the tapped Sport from it.
		adapter = new SportAdapter(this, R.layout.simple_list_item, service.getCustomSports());
		setListAdapter(adapter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.sports_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
		
		// Home returns to TrainingsplanActivity with CLEAR_TOP; the new_sport item opens
		// NewSportActivity; anything else goes to the superclass.
		if (item.getItemId() == android.R.id.home) {
			// Erzeuge den Intent um in TrainingsplanActivity zu wechseln
			Intent intent = new Intent(this, TrainingsplanActivity.class);
			// Setze Flags
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Starte Activity
			startActivity(intent);
		}
		else if (item.getItemId() == R.id.new_sport) {
			//Erzeuge Intent
			Intent newsport = new Intent(this, NewSportActivity.class);
			//Starte Activity
			startActivity(newsport);
        }
		else {
			processed = super.onOptionsItemSelected(item);
		}
		
		return processed;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intent = new Intent(this, EditSportActivity.class);
		intent.putExtra("id", adapter.getItem(position).getId());
		startActivity(intent);
	}
	
	@Override
	public void onDestroy() {
		// Closes the service before the superclass teardown.
		service.close();
		super.onDestroy();
	}
}
