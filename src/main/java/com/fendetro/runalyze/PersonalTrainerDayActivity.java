/*
 * Hosts PersonalTrainerDayFragment, which supplies the screen's content, under an action bar with
 * an up button and its own menu.
 */
package com.fendetro.runalyze;

import android.os.Bundle;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fendetro.sportalyze.fragments.PersonalTrainerDayFragment;

public class PersonalTrainerDayActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_trainer_day);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// replace rather than add, so a recreated activity does not stack a second fragment on the
		// restored one.
		getSupportFragmentManager().beginTransaction()
								   .replace(R.id.fragment_container, new PersonalTrainerDayFragment())
								   .commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.personal_trainer_day, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home:
				// Up goes to the parent activity declared for this one in the manifest.
				NavUtils.navigateUpFromSameTask(this);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
    	}
	}

}
