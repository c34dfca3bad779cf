/*
 * Builds the home screen from the inflated main_new layout. A greeting is picked from the days
 * since the last training reported by Stats, and a random tip is drawn from a string array. The
 * view that StandardExtensionService builds for the training extension is appended, and a banner
 * ad is added only when the app_name resource reads "Sportalyze". onResume then writes the hello
 * line from the stored username preference, using the view built in onCreateView. onDestroy
 * releases adView when one was created.
 */
package com.fendetro.sportalyze.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fendetro.runalyze.R;
import com.fendetro.runalyze.Stats;
import com.fendetro.sportalyze.extension.datasource.ExtensionDataSource;
import com.fendetro.sportalyze.extension.datasource.TrainingExtensionDataSource;
import com.fendetro.sportalyze.extension.service.ExtensionService;
import com.fendetro.sportalyze.extension.service.StandardExtensionService;

import java.util.Random;

public class OverviewFragment extends Fragment {

	private AdView adView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.main_new, container, false);

		Stats stats = new Stats();
		
		
		
		//Textuelles Anschreiben
		TextView anrede = (TextView) rootView.findViewById(R.id.text_anrede);
		// With no trainings, getDaysOfLastTraining is not consulted at all and the no-training
		// greeting is used.
		if(stats.getTrainingCount()!=0){ //Es existieren Trainings
			int pauseTime = stats.getDaysOfLastTraining();
			// Pause thresholds: 0 to 2 days gives the short text, 3 to 6 the medium text, and 7 or
			// more the long text, so a pause of 5 days lands in the middle branch.
			if(pauseTime<3){
				anrede.setText(getString(R.string.anrede_short));
			}
			else if(pauseTime<7){
				anrede.setText(getString(R.string.anrede_medium));
			}
			else if(pauseTime>=7){
				anrede.setText(getString(R.string.anrede_long));
			}
		}
		else //noch keine Eingaben vorhanden
			anrede.setText(getString(R.string.anrede_no_training));
		
		
		
		//Tipps
		TextView hinweis = (TextView) rootView.findViewById(R.id.text_hinweis);
		Resources res = getResources();
	    String[] tipps = res.getStringArray(R.array.tipps_array);
	    Random rand = new Random();
	    // nextInt(length) yields an index from 0 to length-1, so every tip can appear; an empty
	    // tipps_array would make nextInt throw IllegalArgumentException.
	    hinweis.setText(getString(R.string.tipp) + ": " + tipps[rand.nextInt(tipps.length)]);
		
		//execute Extensions
		ExtensionDataSource trainingSource= new TrainingExtensionDataSource(getActivity());
		// The extension is read and its view built while the source is open; close happens only
		// after getView has consumed the extension.
		trainingSource.open();
		ExtensionService extensionService = new StandardExtensionService(getActivity());
		View cardTraining = extensionService.getView(trainingSource.getExtension());
		trainingSource.close();
		LinearLayout extensionContainer = (LinearLayout) rootView.findViewById(R.id.extension_container);
		extensionContainer.addView(cardTraining);
		
		
		
		//AD
		if(getString(R.string.app_name).equals("Sportalyze")){
			adView = new AdView(getActivity());			
			adView.setAdUnitId("YOUR_AD_UNIT_ID"); //PUB-ID
		    adView.setAdSize(AdSize.BANNER);
		    FrameLayout adContainer = (FrameLayout) rootView.findViewById(R.id.ad_container);
		    adContainer.setVisibility(View.VISIBLE);
		    LinearLayout l = (LinearLayout) rootView.findViewById(R.id.adLayout);
		    l.addView(adView);
	
		    // The emulator is registered as a test device for this request.
		    AdRequest request = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		    adView.loadAd(request);
		}

		
		return rootView;
	}
	
	@Override
	public void onDestroy() {
	    // adView is null whenever the ad block was skipped, so destroy runs only for a created
	    // banner.
	    if (adView != null) {
	      adView.destroy();
	    }
	    super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only the first space-separated word is kept: "first second" becomes "first". An unset
		// preference gives "", whose split still has element 0, and a leading space such as " x"
		// yields an empty first word, so both fall to the plain greeting.
		String userName = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("username_preference", "").split(" ")[0];
		TextView helloUser = (TextView) getView().findViewById(R.id.text_hello_user);
		if (!userName.isEmpty())
			helloUser.setText(getString(R.string.hello)+ " " + userName + "!");
		else
			helloUser.setText(getString(R.string.hello)+"!");
	}

}
