/*
 * Edits the height and weight of one stored measure. onCreate loads the measure named by the
 * intent's "id" extra through a StandardMeasureService and fills the form. updateMeasure parses
 * the form, writes it back with the original date and closes the screen. The Done item and the
 * back key both lead to updateMeasure, while the up button returns to MeasuresActivity without
 * saving. The service opened in onCreate is held until onDestroy closes it.
 */
package com.fendetro.runalyze;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fendetro.sportalyze.domain.Measure;
import com.fendetro.sportalyze.service.MeasureService;
import com.fendetro.sportalyze.service.StandardMeasureService;

import java.util.GregorianCalendar;

public class EditMeasuresActivity extends SherlockActivity {
	
	/**
	 * Opened in onCreate and closed in onDestroy; both the load and the update on this screen go
	 * through it.
	 */
	MeasureService service;
	/**
	 * Read from the int "id" extra. It stays 0 when the extra is absent, and updateMeasure still
	 * uses it to look up the date.
	 */
	long measureId;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.editmeasure);
		
		// add back button
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		service = new StandardMeasureService(this);

		// Without the extra, or when no measure matches, the fields keep whatever the layout gives
		// them.
		if (getIntent().hasExtra("id")) {
	    	measureId = getIntent().getExtras().getInt("id");
	    	Measure measure = service.getMeasure(measureId);
	    	if (measure!=null) {
	    		EditText height = (EditText) findViewById(R.id.editHeight);
		    	height.setText(String.valueOf(measure.getHeight()));
		    	EditText weight = (EditText) findViewById(R.id.editWeight);
		    	weight.setText(String.valueOf(measure.getWeight()));
		    	String dateOutput = getString(R.string.measureDate)+
		    			" "+android.text.format.DateFormat.format("dd.MM.yyyy", measure.getDate());
		    	TextView dateOutputView = (TextView) findViewById(R.id.measuresDateOutput);
		    	dateOutputView.setText(dateOutput);
	    	}
	    }
		
	}
	
	 public boolean onCreateOptionsMenu(Menu menu) {
			MenuInflater inflater = getSupportMenuInflater();
	        inflater.inflate(R.menu.edit_measuremenu, menu);
	        return true;
	    }
	 
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // back
	        if (item.getItemId()==android.R.id.home) {
	        	// CLEAR_TOP returns to an existing MeasuresActivity instead of stacking a new one;
	        	// nothing is saved on this path.
	        	Intent intent = new Intent(this, MeasuresActivity.class);
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent);
	            
	        // done
	        } else if (item.getItemId()==R.id.done) {
		        updateMeasure();
	        	
	        } else {
	        	return super.onOptionsItemSelected(item);
	        }
	        return true;
	    }
	    
	    private void updateMeasure() {
    		
		    EditText height = (EditText) findViewById(R.id.editHeight);
	    	EditText weight = (EditText) findViewById(R.id.editWeight);
	    	
	    	String heightStr = height.getText().toString();
	    	String weightStr = weight.getText().toString();
	    	
			int heightInt;			
			float weightFloat;			
			
	    	try {
	    		heightInt = Integer.parseInt(heightStr);
	    		// Weight is rounded to one decimal: 72.46 becomes 724.6, rounds to 725, and
	    		// divides back to 72.5.
	    		weightFloat = Math.round(Float.parseFloat(weightStr)*10);
	    		weightFloat = weightFloat / 10;
	    		// The success toast appears as soon as both numbers parse, before the update is
	    		// written.
	    		Toast toast = Toast.makeText(EditMeasuresActivity.this, R.string.measureUpdated, Toast.LENGTH_SHORT);
	    	 	toast.show();
	    	} catch (NumberFormatException e) {
	    		Toast toast = Toast.makeText(EditMeasuresActivity.this, R.string.measureFillout, Toast.LENGTH_SHORT);
	    	 	toast.show();
	    		// On bad input nothing is saved, and updateMeasure itself leaves the screen open.
	    		return;
	    	}
			// The date cannot be edited here, so it is copied from the stored measure into the
			// replacement.
			final GregorianCalendar date = service.getMeasure(measureId).getDate();
			final Measure newMeasure = new Measure((int)measureId, heightInt, weightFloat, date);
			service.updateMeasure(newMeasure);
			
			finish();
	    }
	
	@Override
	public void onBackPressed() {
		// Back saves first; super.onBackPressed still runs even when updateMeasure returned early
		// on bad input.
		updateMeasure();
		super.onBackPressed();
	}
	
	public void onDestroy() {
		service.close();
	    super.onDestroy();
	}
}
