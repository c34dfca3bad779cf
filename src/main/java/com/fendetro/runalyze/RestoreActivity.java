/*
 * Replaces all stored trainings and measures with those read from a backup once the user confirms.
 * Every resume shows the confirmation; OK starts one background task that loads both lists from
 * the "/Backup" location, clears the database, writes each entry back while a progress dialog
 * counts, and then closes the activity whether or not anything was restored.
 */
package com.fendetro.runalyze;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.fendetro.sportalyze.domain.Measure;
import com.fendetro.sportalyze.service.BackupMeasureService;
import com.fendetro.sportalyze.service.BackupTrainingService;
import com.fendetro.sportalyze.service.StandardMeasureService;
import com.fendetro.sportalyze.service.StandardTrainingService;

import java.util.List;

public class RestoreActivity extends SherlockActivity {
	private StandardTrainingService trainingService;
	private StandardMeasureService measureService;
	private BackupTrainingService backupTrainingService;
	private BackupMeasureService backupMeasureService;
	/**
	 * Set on the first confirmed restore and never cleared, which blocks a second run.
	 */
	private RestoreBackupTask task;
	
	/**
	 * Third progress value, which picks the dialog message; any other value, such as -1, shows the
	 * generic text.
	 */
	private static final int PROGRESS_TRAININGS = 0;
	private static final int PROGRESS_MEASURES = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		backupTrainingService = new BackupTrainingService(this, "/Backup");
		backupMeasureService = new BackupMeasureService(this, "/Backup");
		
		trainingService = new StandardTrainingService(this);
		measureService = new StandardMeasureService(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Cancel only closes the prompt and leaves the activity open.
		builder.setTitle(R.string.title_restore_backup)
		       .setMessage(R.string.text_restore_backup)
		       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	restoreBackup();
	                }
	            })
		       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	dialog.dismiss();
	                }
	            });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void restoreBackup() {
		// One restore at a time: the prompt comes back on every resume, also while one runs.
		if (task == null) {
			task = new RestoreBackupTask();
			task.execute();
		}
	}
	
	private class RestoreBackupTask extends AsyncTask<Void, Integer, Void> {
		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(RestoreActivity.this);
			dialog.setTitle(R.string.title_restore_backup);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setMessage(getString(R.string.text_restore));
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Shows the generic message with an empty bar while the backup is read.
			publishProgress(0, 0, -1);
			// Load trainings
			List<com.fendetro.sportalyze.domain.Training> trainings = backupTrainingService.getTrainings();
			List<Measure> measures = backupMeasureService.getMeasures();
			// A missing, empty or unreadable backup leaves the stored data as it is.
			if (trainings.isEmpty() && measures.isEmpty() || trainings.contains(null) || measures.contains(null))
				return null;

			// Delete database entries
			trainingService.deleteAllTrainings();
			measureService.deleteAllMeasures();
			
			int t = trainings.size();
			
			if (t > 0) {
				for (int i = 0; i < t; i++) {
					// Progress counts from one, so 3 trainings show 1/3, 2/3, 3/3; the measures
					// then restart the bar at 1 with their own total.
					publishProgress(i+1, t, PROGRESS_TRAININGS);
					trainingService.saveTraining(trainings.get(i));
				}
			}
			
			int m = measures.size();
			
			if (m > 0) {
				for (int i = 0; i < m; i++) {
					publishProgress(i+1, m, PROGRESS_MEASURES);
					measureService.createMeasure(measures.get(i));
				}
			}
		
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Also reached after the early return, so an unusable backup still closes the activity
			// and leaves the data unchanged.
			dialog.dismiss();
			RestoreActivity.this.finish();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// values holds position, total and phase, in the order publishProgress sends them.
			dialog.setProgress(values[0]);
			dialog.setMax(values[1]);
			if (values[2] == PROGRESS_TRAININGS) 
				dialog.setMessage(getString(R.string.text_restore_trainings));
			else if (values[2] == PROGRESS_MEASURES)
				dialog.setMessage(getString(R.string.text_restore_measures));
			else
				dialog.setMessage(getString(R.string.text_restore));
			
		}
		
	}
	
}
