/*
 * Shows ProFragment as the whole content of an otherwise empty activity, with no up button or
 * menu.
 */
package com.fendetro.runalyze;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class ProActivity extends SherlockFragmentActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_pro_container);
		
		getSupportFragmentManager().beginTransaction()
								   .replace(R.id.pro_fragment_container, new ProFragment())
								   .commit();
	}

}
