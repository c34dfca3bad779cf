/*
 * Runs the first-start setup screen, which asks for name, age and gender and stores them in the
 * default shared preferences. One editor is shared between onCreate and the save button's
 * listener. Values put on an incomplete attempt stay pending, and they are written only when both
 * name and age are filled. That attempt commits everything, sets "first" to "1", opens
 * TrainingsplanActivity and finishes this activity.
 */
package com.fendetro.runalyze;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

public class FirstConfigActivity extends SherlockActivity {
	
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.firstconfig);
	    
	    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = settings.edit();
	    
	    final EditText configName = (EditText) findViewById(R.id.configName);
	    final EditText configAge = (EditText) findViewById(R.id.configAge);
	    final RadioButton configM = (RadioButton) findViewById(R.id.configM);
	    		    
	    Button saveConfig = (Button)findViewById(R.id.saveConfig);
	    
	    // Only placed in the editor; it is persisted by the commit in the click handler.
	    editor.putBoolean("usegps_preference", true);
	    
	    saveConfig.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
		      String name = configName.getText().toString();
		      String age = configAge.getText().toString();
		      Boolean isMale = configM.isChecked();
		      // Counts filled text fields; the save goes through only when both are non-empty, i
		      // == 2.
		      int i=0;
		      
		      // Each empty field shows its own toast, so two empty fields show the message twice.
		      if(TextUtils.isEmpty(name)) {showToast();} else {editor.putString("username_preference", name); i++;}
		      if(TextUtils.isEmpty(age)) {showToast();} else {editor.putString("age_preference", age); i++;}
		      
		      Resources res = getResources();
			  String[] gender = res.getStringArray(R.array.gender_values);
		      
		      // Index 0 of gender_values is used when the male button is checked, and index 1
		      // otherwise.
		      if(isMale)
		    	  editor.putString("gender_preference", gender[0]);
		      else 
		    	  editor.putString("gender_preference", gender[1]);
		      
		      if(i==2){
		    	  editor.putString("first", "1");
		    	  // Commits everything put since onCreate, including values from earlier
		    	  // incomplete attempts.
		    	  editor.commit();
		    	  Intent intent = new Intent(FirstConfigActivity.this,TrainingsplanActivity.class);
		    	  startActivity(intent);
		    	  FirstConfigActivity.this.finish();
		      }
	    	}
	    });
	    
	  }
	  
	  private void showToast(){
		  Toast toast = Toast.makeText(this,R.string.configFillout, Toast.LENGTH_SHORT);
		  toast.show();
	  }
}
