/*
 * Shows an ongoing workout whose id, start time, sport and manual-distance flag come from the
 * "running_training" preferences, and closes at once when no id is stored. It shows a stats
 * fragment and a map fragment, either as two tabs over a pager or side by side when the layout has
 * a maps container. It starts and binds a time service, plus a GPS service when the sport allows
 * GPS and distance is not entered by hand. A timer posts Timer_Tick to the UI thread every 500 ms;
 * the tick reads the bound services and refreshes the fragments and the time service's text.
 * Confirming stopAlert builds the training and hands it to SaveTrainingActivity, while confirming
 * a cancel from back or home discards it and returns to NewTrainingActivity.
 */
package com.fendetro.runalyze;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.fendetro.sportalyze.fragments.RunningMapsFragment;
import com.fendetro.sportalyze.fragments.RunningTrainingFragment;
import com.fendetro.sportalyze.gui.SimpleFragmentTabListener;

import java.util.Timer;
import java.util.TimerTask;

public class RunningTrainingActivity extends SherlockFragmentActivity {
	/**
	 * Also reset by stopTraining, which clears hasTracked and distanceService in the same
	 * preferences file.
	 */
	private SharedPreferences mPrefsTraining;
	
	/**
	 * Each flag is set in its connection's onServiceConnected and cleared in
	 * onServiceDisconnected; Timer_Tick reads mService only while mBound is set, and tService only
	 * while tBound is set.
	 */
	boolean mBound = false;
	boolean tBound = false;
	/**
	 * These hold the bindService results, so onDestroy unbinds only the connections whose binding
	 * was requested successfully.
	 */
	private boolean mBinding = false, tBinding = false;
	/**
	 * Stays true until the map camera has been moved once to the service's last-before location,
	 * so that jump happens only on the first tick that has it.
	 */
	private boolean lastBefore = true;
	
	private boolean manualDist;
	private int sportId;
	private int trainId;
	/**
	 * Durations are computed as SystemClock.elapsedRealtime() minus this value, so it must be
	 * stored in that same clock base.
	 */
	private long startTime;
	
	private RunningTrainingFragment runningFragment;
	private RunningMapsFragment mapsFragment;
	
	/**
	 * Filled from the saved state so that, after recreation, the fragments already held by the
	 * fragment manager are found instead of the new instances.
	 */
	private String runningTag = null;
	private String mapsTag = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.running_container);
        
        mPrefsTraining = getSharedPreferences("running_training", Context.MODE_PRIVATE);
        // An id of -1 means no training is in progress, which the check below turns into an
        // immediate finish.
        trainId = mPrefsTraining.getInt("id", -1);
        startTime = mPrefsTraining.getLong("start", 0);
        sportId = mPrefsTraining.getInt("sport", -1);
        manualDist = mPrefsTraining.getBoolean("manual_dist", true);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        
        if (trainId == -1) {
        	Toast.makeText(this, "No running Training", Toast.LENGTH_SHORT).show();
        	finish();
        	return;
        }
        
        runningFragment = new RunningTrainingFragment();
        mapsFragment = new RunningMapsFragment();
        
        // On recreation the fragments created just above are replaced by the ones found under the
        // tags saved in onSaveInstanceState.
        if (savedInstanceState == null) {
        	runningFragment = new RunningTrainingFragment();
            mapsFragment = new RunningMapsFragment();
        } else {
        	if (savedInstanceState.containsKey("runningTag")) {
				runningTag = savedInstanceState.getString("runningTag");
			}
			if (savedInstanceState.containsKey("mapsTag")) {
				mapsTag = savedInstanceState.getString("mapsTag");
			}
			
			runningFragment = (RunningTrainingFragment) getSupportFragmentManager().findFragmentByTag(runningTag);
			mapsFragment = (RunningMapsFragment) getSupportFragmentManager().findFragmentByTag(mapsTag);
        }
        
        boolean twoPane = false;
        // Only the two-pane layout has a maps container, so its presence selects side-by-side
        // fragments instead of tabs over a pager.
        FrameLayout mapsContainer = (FrameLayout) findViewById(R.id.maps_container); 
        if (mapsContainer != null)
        	twoPane = true;
        if (!twoPane) {
        	actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        	ViewPager pager = (ViewPager) findViewById(R.id.pager);
        	RunningTrainingFragmentPagerAdapter adapter = new RunningTrainingFragmentPagerAdapter(getSupportFragmentManager());
        	pager.setAdapter(adapter);
        	
        	// The tab listener moves the pager, and the page-change listener below selects the
        	// matching tab, so both stay in sync whichever one the user touches.
        	for (int i = 0; i < adapter.getCount(); i++) {
        		ActionBar.Tab tab = actionBar.newTab()
        				.setText(adapter.getPageTitle(i))
        				.setTabListener(new SimpleFragmentTabListener(pager));
        		
        		actionBar.addTab(tab);
        	}
        	
        	pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					getSupportActionBar().setSelectedNavigationItem(position);
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) { }
				
				@Override
				public void onPageScrollStateChanged(int state) { }
			});
        } else {
        	// Fragments are added only on first creation; after recreation the fragment manager
        	// restores them together with their tags.
        	if (savedInstanceState == null) {
        		FragmentManager manager = getSupportFragmentManager();
        		FragmentTransaction transaction = manager.beginTransaction();
        		transaction.replace(R.id.fragment_container, runningFragment, "runningFragment");
        		transaction.replace(R.id.maps_container, mapsFragment, "mapsFragment");
        		transaction.commit();
        	}
        }
        
		Resources res = getResources();
		
		Sportart sport = new Sportart(sportId, res);
		setTitle(sport.getName());
		
		// Start and bind TimeService
		Intent time = new Intent(this, TimeService.class);
		// Passes the launching intent's extras on to TimeService.
		time.putExtras(getIntent());
		startService(time);
		tBinding = bindService(time, timeConnection, Context.BIND_AUTO_CREATE);
		
		runningFragment.startElapsedTime();
		
		// Starts at once and repeats every 500 ms on the timer's own thread; updateText hands the
		// work to the UI thread because the tick changes fragment views.
		textTimer = new Timer();
		textTimer.schedule(new TimerTask() {
			@Override
            public void run() {
                updateText();
            }
		}, 0, 500);

		// Start and bind GpsService if GPS is possible and distance is not entered manually
		if (sport.getPossibleGps() && !manualDist) {
            Intent intent = new Intent(this, GpsService.class);
        	startService(intent);
        	mBinding = bindService(intent, gpsConnection, Context.BIND_AUTO_CREATE);
        	runningFragment.setDistance("0.00");
        	runningFragment.setSpeed("0.0");
        	runningFragment.setAvgSpeed("0.0");
        	runningFragment.setPace("0:00");
        	runningFragment.setAvgPace("0:00");
        	mapsFragment.setGps(true);
		} else {
        	// No GPS tracking
			runningFragment.setNoGps();
		}
    }
    
    /**
     * Ends the workout: it stops the clock, takes whole seconds since startTime, fills a Training
     * with a distance chosen by sport and GPS state, and opens SaveTrainingActivity with it.
     */
    private void stopTraining() {
    	runningFragment.stopElapsedTime();
    	
    	textTimer.cancel();
    	
    	long nowMil = SystemClock.elapsedRealtime();
		long duration = nowMil - startTime;
		
		Intent stopTime = new Intent(this, TimeService.class);
		stopService(stopTime);

		// The long quotient is truncated before rounding, e.g. 125900 ms gives 125 s.
		int dursec = Math.round(duration / 1000);
		
		Resources res = getResources();
		
		Training training = new Training(sportId, dursec, res);
		Intent intent = new Intent(this, SaveTrainingActivity.class);
		
		Sportart sport = new Sportart(sportId, res);
		// There are three cases. A sport with no distance gets 0, and a GPS-capable sport entered
		// by hand gets -1. Otherwise stored GPS points are used when the time service is bound and
		// reports them for its training id; if not, the distance is -1. The GPS service is stopped
		// only in that last case.
		if (!sport.getHasDistance()) {
			training.setDistance(0f);
			intent.putExtra("hasGpsData", false);
		} else if (sport.getPossibleGps() && manualDist) {
			training.setDistance(-1f);
			intent.putExtra("hasGpsData", false);
		} else {
			if (!tBound || !training.hasGpsData(tService.getTrainId())) {
				training.setDistance(-1f);
				intent.putExtra("hasGpsData", false);
			} else {
				// Before the GPS service is connected the distance comes from the stored points, as
				// on saving.
				if (mService != null)
					training.setDistance(mService.getDistance());
				else
					training.getDistFromGpsData(trainId);
				intent.putExtra("hasGpsData", true);
			}

			Intent gpsService = new Intent(this, GpsService.class);
			stopService(gpsService);
		}
		
		// Resets the tracking keys so the next training starts with hasTracked false and
		// distanceService 0.
		SharedPreferences.Editor editor = getSharedPreferences("running_training", Context.MODE_PRIVATE).edit();
		editor.putBoolean("hasTracked", false);
		editor.putLong("distanceService", 0);
		editor.commit();
		
		intent.putExtra("trainId", trainId);
		intent.putExtra("training", training.makeString());
		
		startActivity(intent);
		finish();
    }

    @Override
    public void onDestroy() {
    	// Each connection that was bound is unbound, connected or not.
    	if (mBinding) {
    		unbindService(gpsConnection);
    	}
    	if (tBinding)
    		unbindService(timeConnection);
    	
    	if (textTimer != null)
    		textTimer.cancel();
    	
    	super.onDestroy();
    }
    
    /**
     * Back never leaves directly; it asks whether to discard the training.
     */
    @Override
    public void onBackPressed() {
    	cancelAlert();
    }
    
    /**
     * Caches the GpsService from its local binder; on disconnect only mBound is cleared and
     * mService keeps its last value.
     */
    private ServiceConnection gpsConnection = new ServiceConnection() {
    	
    	@Override
    	public void onServiceConnected(ComponentName className,
    			IBinder service) {
    		GpsService.LocalBinder binder = (GpsService.LocalBinder) service;
    		mService = binder.getService();
    		mBound = true;
    	}
    	
    	@Override
    	public void onServiceDisconnected(ComponentName arg0) {
    		mBound = false;
    	}
    };
    
    /**
     * Works like gpsConnection, but for TimeService, through tService and tBound.
     */
    private ServiceConnection timeConnection = new ServiceConnection() {
    	
    	@Override
    	public void onServiceConnected(ComponentName className,
    			IBinder service) {
    		TimeService.LocalBinder binder = (TimeService.LocalBinder) service;
    		
    		tService = binder.getService();
    		tBound = true;
    	}
    	
    	@Override
    	public void onServiceDisconnected(ComponentName arg0) {
    		tBound = false;
    	}
    };
    
    GpsService mService;
    TimeService tService;
    private Timer textTimer;
    
    /**
     * Runs on the UI thread every 500 ms. It builds a fresh Training from the elapsed seconds, and
     * the GPS distance when bound, to compute calories. It then formats all displayed values.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            
            long nowMil = SystemClock.elapsedRealtime();
            long duration = nowMil - startTime;
			int dursec = Math.round(duration / 1000);
			
			Resources res = getResources();
			Sportart calcSport = new Sportart(sportId, res);
			Training calcTraining = new Training(calcSport.getId(), dursec, res);
			calcTraining.getWeight();
			
			// Update GPS values if enabled
            if (mBound) {
            	if (mService.hasNewLocation()) {
            		mapsFragment.addLocation(mService.getLocation());
            	}
            	if (mService.hasLastBeforeLocation() && lastBefore) {
            		lastBefore = false;
            		mapsFragment.setCameraLocation(mService.getLastBefore());
            	}
            	
            	calcTraining.setDistance(mService.getDistance());
            	// Keeps two decimals, e.g. 3.14159 becomes 314.159, rounds to 314, and shows 3.14.
            	float disOut = Math.round(mService.getDistance() * 100)/100f;
            	
            	runningFragment.setDistance("" + disOut);
            	// Keeps one decimal, e.g. 12.46 becomes 124.6, rounds to 125, and shows 12.5.
            	float speedOut = Math.round(mService.getCurrentSpeed() * 10);
            	speedOut = speedOut / 10;
            	runningFragment.setSpeed("" + speedOut);
            	
            	// Calculate avgSpeed
            	float aSpeed = mService.getDistance() * 36000 / dursec;
            	// The extra factor 10 in 36000, with the round and divide by 10, leaves one
            	// decimal: a distance of 5 over 1800 s gives 5*36000/1800 = 100 and shows 10.0.
            	// With dursec 0, float division gives Infinity or NaN rather than throwing.
            	aSpeed = (float) Math.round(aSpeed) / 10;
            	runningFragment.setAvgSpeed("" + aSpeed);
            	
            	// Calculate pace
            	int s = mService.getPace();
            	int min = s / 60;
            	s = s % 60;
            	String st;
            	if (s < 10) {
            		st = "0" + s;
            	} else {
            		st = "" + s;
            	}
            	runningFragment.setPace(min + ":" + st);
            	
            	// Calculate avgPace
            	float fAvgPace = dursec;
            	if (mService.getDistance() > 0)
            		fAvgPace = fAvgPace / mService.getDistance();
            	else
            		fAvgPace = 0f;
            	
            	s = Math.round(fAvgPace);
            	min = s / 60;
            	s = s % 60;
            	if (s < 10)
            		st = "0" + s;
            	else
            		st = "" + s;
            	
            	runningFragment.setAvgPace(min + ":" + st);
            	
            	if (mService.isGpsConnected())
            		runningFragment.setGpsConnected();
            }
            
            // Calculate calories
        	long kcal = calcTraining.calcKcal();
        	runningFragment.setCalories("" + kcal);
        	
        	// Sends the time service the elapsed whole seconds and the calories.
        	if (tBound) {
        		tService.updateText((int)(duration/1000), (int)kcal);
        	}
        }
    };
    
    private void updateText() {
        runOnUiThread(Timer_Tick);
    }
    
    /**
     * The dialog cannot be dismissed by back or outside touch; OK stops the timer and then runs
     * stopTraining.
     */
    public void stopAlert() {
    	AlertDialog.Builder cancelDialog = new AlertDialog.Builder(this);
		cancelDialog.setTitle(getString(R.string.stopTraining));
		cancelDialog.setMessage(R.string.stopTrainingMessage);
		cancelDialog.setCancelable(false);
		cancelDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface cancelDialog, int id) {
				if (textTimer != null)
		        	textTimer.cancel();
				stopTraining();
			}
		});
		cancelDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface cancelDialog, int id) {
				cancelDialog.cancel();
			}
		});
		cancelDialog.show();
    }
    
    /**
     * OK discards the stored training, stops both services and the timer, then opens
     * NewTrainingActivity. With CLEAR_TOP, if that activity is already in the task, the activities
     * above it, this one included, are finished.
     */
    private void cancelAlert() {
    	AlertDialog.Builder cancelDialog = new AlertDialog.Builder(this);
		cancelDialog.setTitle(getString(R.string.cancelTraining));
		cancelDialog.setMessage(R.string.cancelTrainingMessage);
		cancelDialog.setCancelable(false);
		cancelDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface cancelDialog, int id) {
				Training.discard(trainId);
				Intent gpsService = new Intent(RunningTrainingActivity.this, GpsService.class);
				stopService(gpsService);
				
				Intent tService = new Intent(RunningTrainingActivity.this, TimeService.class);
				stopService(tService);
				
				if (textTimer != null)
		        	textTimer.cancel();
				
				// Return to NewTrainingActivity
                Intent intent = new Intent(RunningTrainingActivity.this, NewTrainingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
				
			}
		});
		cancelDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface cancelDialog, int id) {
				cancelDialog.cancel();
			}
		});
		cancelDialog.show();
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The Up button shows the same discard prompt as back.
			case android.R.id.home:
				cancelAlert();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Gives the two pages in tab mode: position 0 is the stats fragment and any other position the
	 * map fragment.
	 */
	private class RunningTrainingFragmentPagerAdapter extends FragmentPagerAdapter {
		
		public RunningTrainingFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public int getCount() {
			return 2;
		}
		
		@Override
		public Fragment getItem(int position) {
			return position == 0 ? runningFragment : mapsFragment;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return position == 0 ? getString(R.string.running_training)
								  : getString(R.string.maps);
		}
	}
	
	/**
	 * Returns the sport id read from preferences in onCreate.
	 */
	public int getTrainingSport() {
		return sportId;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The fragment tags are saved so onCreate can look the fragments up after the activity is
		// recreated.
		super.onSaveInstanceState(outState);
		
		if (runningFragment != null)
			outState.putString("runningTag", runningFragment.getTag());
		if (mapsFragment != null)
			outState.putString("mapsTag", mapsFragment.getTag());
	}

}
