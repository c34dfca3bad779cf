package com.fendetro.runalyze;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Entry screen with no layout. It starts either the first-run setup or the plan, then finishes so
 * Back never returns here.
 */
public class StartActivity extends SherlockActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Deklariere Intent
		Intent intent;
		
		// Prüfe, ob App das erste mal gestartet wurde
		if (checkFirst()) {
			// Erzeuge den Intent um in FirstConfigActivity zu wechseln
			intent = new Intent(this, FirstConfigActivity.class);
		} else {
			// Erzeuge den Intent um in TrainingsplanActivity zu wechseln
			intent = new Intent(this, TrainingsplanActivity.class);
		}
		
		// Starte die entsprechende Activity
		startActivity(intent);
		// Beende StartActivity
		finish();
	}
	
	private Boolean checkFirst() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Only a missing "first" key counts as a first start. Any stored string, even an empty
		// one, counts as already set up.
		String first = sp.getString("first", null);
		// Im ersten Start wird der Key "first" nicht gefunden..
		return (first == null) ? true : false;
	}
}
