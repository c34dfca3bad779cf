package com.fendetro.runalyze;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fendetro.sportalyze.util.Formatter;

/**
 * Completes a tracked training: the row made at its start ("trainId") gets the duration, the
 * distance (from the GPS points, or typed in when it is -1), the notes and the kcal, and its
 * details are shown.
 */
public class SaveTrainingActivity extends SherlockActivity {
	
	private Training training;
	private int trainId;
	private boolean hasGpsData;
	private EditText editDistance;
	private EditText editNotes;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.savetraining);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		Bundle extras = getIntent().getExtras();
		trainId = extras.getInt("trainId");
		hasGpsData = extras.getBoolean("hasGpsData");
		training = new Training();
		training.setFromString(extras.getString("training"));
		
		((TextView) findViewById(R.id.saveSport)).setText(training.getSport().getName());
		((TextView) findViewById(R.id.saveDuration)).setText(Formatter.getDurationString(training.getDuration()));
		editDistance = (EditText) findViewById(R.id.saveDistance);
		editNotes = (EditText) findViewById(R.id.saveNotes);
		
		// -1 asks for the distance; 0 (a sport without distance) and a GPS distance are shown only.
		if (training.getDistance() != -1) {
			editDistance.setText(String.valueOf(training.getDistance()));
			editDistance.setEnabled(false);
		}
	}
	
	private void saveTraining() {
		if (hasGpsData) {
			training.getDistFromGpsData(trainId);
		} else if (training.getDistance() == -1) {
			try {
				training.setDistance(Float.parseFloat(editDistance.getText().toString()));
			} catch (NumberFormatException e) {
				Toast.makeText(this, R.string.trainingFillout, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		training.setNotes(editNotes.getText().toString());
		training.getWeight();
		training.calcKcal();
		training.updateDb(trainId);
		
		Toast.makeText(this, R.string.trainingSaved, Toast.LENGTH_SHORT).show();
		
		Intent intent = new Intent(this, TrainingDetailsActivity.class);
		intent.putExtra("id", (long) trainId);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.edit_trainingmenu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home || item.getItemId() == R.id.done) {
			saveTraining();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// The training is already stopped, so back saves it too; with a bad distance the screen
		// stays open.
		saveTraining();
	}
}
