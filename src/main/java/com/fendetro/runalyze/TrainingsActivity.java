/*
 * Hosts the trainings list fragment and its options menu: up navigation to the training plan,
 * starting a manual training, CSV export in the background, receiving over Bluetooth, and deleting
 * every stored training after confirmation. Deletion works directly on the private trainingDb
 * database rather than through a service, and finishes the screen afterwards.
 */
package com.fendetro.runalyze;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fendetro.sportalyze.fragments.TrainingsFragment;

public class TrainingsActivity extends SherlockFragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.trainings_fragment_container);

        // Places a TrainingsFragment created with false into the container, replacing any fragment
        // already there.
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.fragment_container,new TrainingsFragment(false)).commit();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.trainings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        
        // Up goes to the training plan screen, clearing activities above an existing instance of
        // it.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, TrainingsplanActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            returnValue = true;
        } else if (item.getItemId() == R.id.new_manual_training) {
            openNewManualTraining();
            returnValue = true;
        } else if (item.getItemId() == R.id.export_trainings) {
            new ExportCsvTask().execute();
            returnValue = true;
        } else if (item.getItemId() == R.id.delete_all_trainings) {
            deleteAllTrainings();
            returnValue = true;
        } else if (item.getItemId() == R.id.bluetooth_receiver) {
            // Starts BluetoothActivity without a "data" extra, whereas the details screen passes
            // the bytes to send.
            Intent intentBt = new Intent(this, BluetoothActivity.class);
            startActivity(intentBt);
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        
        return returnValue;
    }
    
    private void deleteAllTrainings() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog
        .setTitle(getString(R.string.delete_all_trainings))
        .setMessage(getString(R.string.reallyDeleteAllTrainings))
        .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Removes every row of the trainings table in the private trainingDb database,
                // since a null where clause matches all rows. The activity then finishes and
                // leaves the emptied list.
                SQLiteDatabase trainDb = openOrCreateDatabase("trainingDb", Context.MODE_PRIVATE, null);
                trainDb.delete("trainings", null, null);
                trainDb.close();
                
                Toast toast = Toast.makeText(TrainingsActivity.this, R.string.trainingsDeleted,Toast.LENGTH_SHORT);
                toast.show();
                
                TrainingsActivity.this.finish();
            }
        })
        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    private void openNewManualTraining() {
        Intent intent = new Intent(this, NewManualTrainingActivity.class);

        startActivity(intent);
        
    }

    /**
     * Runs the CSV export off the main thread and returns a string resource id for the result,
     * which onPostExecute shows as a toast before it dismisses the progress dialog.
     */
    private class ExportCsvTask extends AsyncTask<Void, Void, Integer> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(TrainingsActivity.this);
            dialog.setMessage(getString(R.string.exporting));
            dialog.show();
            
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            ExportCsv csv = new ExportCsv();
            Boolean success = csv.export();
            
            int ret;
            // Maps the export result to the success or the error message resource.
            if (success)
                ret = R.string.trainingsExported;
            else
                ret = R.string.exportError;
            return ret;
        }
        
        @Override
        protected void onCancelled() {
            // On cancellation onPostExecute is skipped, so the error toast and the dialog
            // dismissal happen here instead.
            Toast toast = Toast.makeText(TrainingsActivity.this, R.string.exportError,Toast.LENGTH_SHORT);
            toast.show();
            
            dialog.dismiss();
        }

        @Override
        protected void onPostExecute(Integer param) {
            Toast toast = Toast.makeText(TrainingsActivity.this, param,Toast.LENGTH_SHORT);
            toast.show();
            
            dialog.dismiss();
        }
    }
}
