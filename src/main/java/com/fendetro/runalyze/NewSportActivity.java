/*
 * Form for creating a sport with a name, an effort slider and GPS and distance checkboxes. The GPS
 * box can be ticked only while distance is ticked. On "done" with a non-empty name, saveSport
 * converts effort to a MET value and stores the sport through the service. It then either opens
 * the training screen given by the "back" extra, passing the sport as a semicolon-separated
 * string, or finishes. The service is open from onCreate to onDestroy.
 */
package com.fendetro.runalyze;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fendetro.sportalyze.domain.Sport;
import com.fendetro.sportalyze.service.SportService;
import com.fendetro.sportalyze.service.StandardSportService;

public class NewSportActivity extends SherlockActivity
{

	private EditText sportName;
	private SeekBar effortBar;
	private CheckBox checkGps;
	private CheckBox checkDistance;
	private SportService service;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsport);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		service = new StandardSportService(this);

		// výchozí nastavení
		sportName = (EditText) findViewById(R.id.sportName);
		effortBar = (SeekBar) findViewById(R.id.effortBar);
		// The starting progress of 50 gives a MET of 9.0 in saveSport.
		effortBar.setProgress(50);
		checkGps = (CheckBox) findViewById(R.id.checkSportGps);
		checkGps.setChecked(false);
		// Distance starts unticked, so GPS starts disabled as well.
		checkGps.setEnabled(false);
		checkDistance = (CheckBox) findViewById(R.id.checkSportDistance);
		checkDistance.setChecked(false);

		checkDistance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Unticking distance also clears GPS, so GPS is never left ticked without
				// distance.
				if (!isChecked)
				{
					checkGps.setChecked(isChecked);
				}
				checkGps.setEnabled(isChecked);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.new_sportmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			Intent intent = new Intent(this, SportsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}
		else if (item.getItemId() == R.id.done)
		{
			// Only an empty name is rejected; a name made of spaces passes.
			if (sportName.getText().toString().equals(""))
			{
				Toast toast = Toast.makeText(this, R.string.sportFillout, Toast.LENGTH_SHORT);
				toast.show();
			}
			else
			{
				saveSport();
			}
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}

	private void saveSport()
	{
		String name = sportName.getText().toString();
		int effort = effortBar.getProgress();
		// MET is 4 plus a tenth of the progress: 0 gives 4.0, 50 gives 9.0.
		double met = 4d + (effort / 10.0);
		boolean hasGps = checkGps.isChecked();
		boolean hasDistance = checkDistance.isChecked();
		Sport sport = new Sport(-1, name, met, hasGps, hasDistance);
		// The service's returned Sport is kept, so makeString encodes the id it assigned.
		sport = service.createSport(sport);
		Toast toast = Toast.makeText(this, R.string.sportSaved, Toast.LENGTH_SHORT);
		toast.show();

		// návrat do aktivity, ze které byl sport vytvářen
		Bundle extras = this.getIntent().getExtras();
		if (extras != null)
		{
			// getBoolean returns false when "back" is missing, so only an explicit true leads to
			// NewTrainingActivity.
			if (extras.getBoolean("back"))
			{
				Intent intent = new Intent(this, NewTrainingActivity.class);
				intent.putExtra("sport", makeString(sport));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(this, NewManualTrainingActivity.class);
				intent.putExtra("sport", makeString(sport));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
		else
		{
			// Without extras, the screen just closes and returns to whatever opened it.
			finish();
		}
	}

	@Override
	public void onDestroy()
	{
		service.close();
		super.onDestroy();
	}

	private String makeString(Sport sport)
	{
		// Fields are joined with ";" as id;name;met;hasGps;hasDistance. For example, id 3 with
		// effort 50, no GPS and distance gives "3;<name>;9.0;false;true".
		return sport.getId() + ";" + sport.getName() + ";" + sport.getMet() + ";" + sport.isHasGps() + ";" + sport.isHasDistance();
	}
}
