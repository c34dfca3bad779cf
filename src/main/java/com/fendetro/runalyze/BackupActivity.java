/*
 * Asks the user to confirm, then copies every stored training and measure into the backup services
 * off the UI thread while a horizontal progress dialog counts them. The two standard services are
 * the source and the two backup services are the target. All four are opened in onCreate before
 * the dialog is shown and closed in onDestroy. The activity finishes either when the user cancels
 * or when the task completes. The order is fixed: the backup folder is cleared, then trainings are
 * copied, then measures.
 */
package com.fendetro.runalyze;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.fendetro.sportalyze.domain.Measure;
import com.fendetro.sportalyze.domain.Training;
import com.fendetro.sportalyze.service.BackupMeasureService;
import com.fendetro.sportalyze.service.BackupTrainingService;
import com.fendetro.sportalyze.service.StandardMeasureService;
import com.fendetro.sportalyze.service.StandardTrainingService;

import java.util.List;

/**
 * Replaces the backup in the "/Backup" location with all stored trainings and measures after the
 * user confirms; RestoreActivity reads it back.
 */
public class BackupActivity extends SherlockActivity {
	private StandardTrainingService trainingService;
	private StandardMeasureService measureService;
	private BackupTrainingService backupTrainingService;
	private BackupMeasureService backupMeasureService;
	
	/**
	 * Phase codes sent as the third progress value; onProgressUpdate uses them to choose the
	 * dialog message.
	 */
	private static final int PROGRESS_TRAININGS = 0;
	private static final int PROGRESS_MEASURES = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both backup services get the same type directory, so trainings and measures end up in
		// one folder.
		backupTrainingService = new BackupTrainingService(this, "/Backup");
		backupMeasureService = new BackupMeasureService(this, "/Backup");
		
		trainingService = new StandardTrainingService(this);
		measureService = new StandardMeasureService(this);
		
		// Not cancelable, so the user has to choose; cancel finishes the activity, and onDestroy
		// still closes the services opened above.
		new AlertDialog.Builder(this)
		       .setTitle(R.string.title_backup)
		       .setMessage(R.string.text_backup_confirm)
		       .setCancelable(false)
		       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	new BackupTask().execute();
	                }
	            })
		       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	finish();
	                }
	            })
		       .show();
	}
	
	@Override
	protected void onDestroy() {
		// All four services are closed here, so any path that ends the activity releases them.
		trainingService.close();
		measureService.close();
		backupTrainingService.close();
		backupMeasureService.close();
		super.onDestroy();
	}
	
	/**
	 * Writes the backup off the UI thread and reports progress as (current, total, phase).
	 */
	private class BackupTask extends AsyncTask<Void, Integer, Void> {
		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(BackupActivity.this);
			dialog.setTitle(R.string.title_backup);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setMessage(getString(R.string.text_backup_trainings));
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Clearing runs before anything is written, so no files from an earlier backup are
			// left among the new ones.
			backupTrainingService.deleteBackupFolder();
			
			List<Training> trainings = trainingService.getTrainings();
			// With no trainings nothing is published, and the dialog keeps its first message at
			// progress 0. The same holds for measures below.
			for (int i = 0; i < trainings.size(); i++) {
				// Sends the 1-based position, for example 1 of 3 before the first of three
				// trainings is saved, so the bar reads 3 of 3 while the last one is written.
				publishProgress(i+1, trainings.size(), PROGRESS_TRAININGS);
				backupTrainingService.saveTraining(trainings.get(i));
			}
			
			List<Measure> measures = measureService.getMeasures();
			for (int i = 0; i < measures.size(); i++) {
				publishProgress(i+1, measures.size(), PROGRESS_MEASURES);
				backupMeasureService.createMeasure(measures.get(i));
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// values[0] is the current item, values[1] the total and values[2] the phase code. The
			// maximum is set on every update because it changes when the measure phase begins.
			dialog.setProgress(values[0]);
			dialog.setMax(values[1]);
			dialog.setMessage(getString(values[2] == PROGRESS_TRAININGS ?
					R.string.text_backup_trainings : R.string.text_backup_measures));
		}
		
		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			BackupActivity.this.finish();
		}
	}
}
