package com.fendetro.runalyze;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Bound service that logs GPS fixes for the training whose id sits in the "running_training"
 * preferences, holding a partial wake lock from creation to destruction. Each fix with accuracy of
 * at most 25 m is inserted into the gps table with a UTC-shifted timestamp and its distance and
 * time difference to the previous fix. updateValues then adds up distance and derives speed and
 * pace, which bound clients read through the getters. A zero-accuracy manual point is logged at
 * start, when nothing was tracked yet, and at shutdown. Distance is saved on shutdown and restored
 * on the next start, so the sum carries over.
 */
public class GpsService extends Service {
	
    /**
     * Passed to requestLocationUpdates: no minimum interval and a 3 m minimum move; fixes less
     * accurate than minAccuracyMeters are dropped in the listener.
     */
    private static long minTimeMillisGps = 0;
    private static long minDistanceMeters = 3;
    private static float minAccuracyMeters = 25;
    
    private final boolean isDev = false;
    private final DecimalFormat sevenSigDigits = new DecimalFormat("0.#######");
    private final DateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    
    private LocationManager lm;
    private LocationListener locationListener;
    
    /**
     * The last GPS fix known before the service started, offered to clients through getLastBefore.
     */
    private Location lastBeforeLocation;
    private int lastStatus = 0;
 
    /**
     * Stays -1 when no id was stored, and every gps row is then written with that value.
     */
    private int trainId = -1;
    
    /**
     * Latest accepted fix; prev is the fix from which the next distance and time differences are
     * measured.
     */
    private Location newestLocation = null;
    private Location prev = null;
    
    /**
     * Whole meters, each step rounded before it is added.
     */
    private long distance = 0;
    
    private float speed = 0;
    private float pace = 0;
    
    private boolean connected = false;
    private boolean hasTracked = false;
    /**
     * True from start until the first accepted fix; that fix gets zero differences, becomes prev
     * and sets connected.
     */
    private boolean firstLocation = false;
    /**
     * Set when a fix with real differences arrives and cleared by getLocation, so each new fix is
     * flagged once.
     */
    private boolean hasNewLocation = false;
    private boolean hasLastBefore = false;
    
    private PowerManager.WakeLock wl;
    
    private SQLiteDatabase db;
    
    private final IBinder mBinder = new LocalBinder();
    
    public class LocalBinder extends Binder {
    	
    	/**
    	 * Hands bound clients this instance so they can call its getters directly.
    	 */
    	GpsService getService() {
            return GpsService.this;
        }
    }
    
    private void startLoggerService() {
    	SharedPreferences sp = getSharedPreferences("running_training", MODE_PRIVATE);
    	// Restores state saved by shutdownLoggerService, so a restarted service keeps adding to
    	// the same training's distance.
    	trainId = sp.getInt("id", -1);
    	distance = sp.getLong("distanceService", 0);
    	hasTracked = sp.getBoolean("hasTracked", false);
    	
    	
    	lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);    	
    	
    	lastBeforeLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    	if(lastBeforeLocation!=null) hasLastBefore = true;
    	
    	locationListener = new MyLocationListener();
    	
    	if(!hasTracked) {
    		// Accuracy 0 lets the manual point pass the accuracy filter; it is stored with zero
    		// differences and becomes prev.
    		Location startLocation = new Location("manual");
	    	startLocation.setAccuracy(0);
	    	startLocation.setTime(new GregorianCalendar().getTimeInMillis());
	    	locationListener.onLocationChanged(startLocation);
    	}
    	
    	// Set after the manual start point, so the first real fix replaces it as prev without
    	// adding the distance from it.
    	firstLocation = true;
    	
    	lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMillisGps, minDistanceMeters, locationListener);
    }
    
	private void shutdownLoggerService() {
		
		// Logs an end point at the current time: a manual point when no fix was accepted,
		// otherwise the last position, which adds zero distance and the time since that fix.
		if(newestLocation==null) {
			Location endLocation = new Location("manual");
			endLocation.setAccuracy(0);
			endLocation.setTime(new GregorianCalendar().getTimeInMillis());
			locationListener.onLocationChanged(endLocation);
		} else {
			// A copy, because newestLocation is also prev, which the end point's differences count
			// from.
			Location endLocation = new Location(newestLocation);
			endLocation.setTime(new GregorianCalendar().getTimeInMillis());
			locationListener.onLocationChanged(endLocation);
		}
    	
    	// Persisted so a later start resumes from these values.
    	SharedPreferences sp = getSharedPreferences("running_training", MODE_PRIVATE);
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putBoolean("hasTracked", hasTracked);
    	editor.putLong("distanceService", distance);
    	editor.commit();
    	
    	lm.removeUpdates(locationListener);
    	// Pairs with the acquire in onCreate.
    	wl.release();
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	    // A partial wake lock keeps the CPU running with the screen off, so fixes keep being
	    // logged.
	    wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake");
	    wl.acquire();
	    this.startLoggerService();
	}

	@Override
	public void onDestroy() {
		this.shutdownLoggerService();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	public int getId(){
		return trainId;
	}
	   
	public Location getLocation() {
		// Reading the location clears hasNewLocation, so clients can poll for unseen fixes.
		hasNewLocation=false;
		return newestLocation;
	}
 
	public Location getLastBefore() {
		return lastBeforeLocation;
	}
	
	/**
	 * Moves prev forward and updates totals only when the newest fix is later; with prev at 0 ms
	 * and a fix 50 m away at 10000 ms, distance grows by 50, speed is 50*3600/10000 = 18 km/h and
	 * pace is 3600/18 = 200 s per km.
	 */
	public void updateValues(){
    	if(!firstLocation){
    		if(prev!=null){
    			if(newestLocation!=null){
            		if(newestLocation.getTime()>prev.getTime()){
            			int dif = Math.round(prev.distanceTo(newestLocation));
                		distance += dif;
                		// km/h from meters per millisecond
                		speed = (prev.distanceTo(newestLocation) * 3600);
                		speed = speed / (float) (newestLocation.getTime() - prev.getTime());
                		if(speed!=0) pace = 3600/speed; else pace = 0;
                		prev=newestLocation;
            		}
            	}
    		}
    	} else {
    		// On the first fix, prev is reset without adding distance.
    		prev=newestLocation;
    	}
    	
    	// Makes the first accepted fix prev when nothing was there yet.
    	if(prev==null){
    		if(newestLocation!=null)
    			prev = newestLocation;
    	}
	}
	
	public float getDistance() {
		// Meters to kilometers, so 2500 becomes 2.5.
		return (float)distance/1000f;
	}
	
	public float getCurrentSpeed() {
		return speed;  
	}
	
	public int getPace(){
		// Pace in seconds per kilometer, rounded; 0 while speed is 0.
		return Math.round(pace);
	}
   
	public boolean isGpsConnected() { 
		return connected;
	}
	
	public boolean hasNewLocation(){
		return hasNewLocation;
	}
	
	public boolean hasLastBeforeLocation(){
		return hasLastBefore;
	}
	
	public class MyLocationListener implements LocationListener {
	    
	    @Override
	    public void onLocationChanged(Location loc) {
	        if(loc!=null){
	        	// Any exception drops the fix and is logged; the finally block closes the database
	        	// either way.
	        	try {
		            if (loc.hasAccuracy() && loc.getAccuracy() <= minAccuracyMeters){
		            	
		            	if(firstLocation) {connected = true;}
		            	
		            	newestLocation = loc;
		            	// timestamp stored in UTC
		                GregorianCalendar greg = new GregorianCalendar();
						TimeZone tz = greg.getTimeZone();
						// Subtracts the zone offset from local time, so at an offset of one hour
						// 3600 s are taken off.
						greg.add(Calendar.SECOND, ((tz.getOffset(System.currentTimeMillis()) / 1000) * -1));
		
						double altitude;
						if (loc.hasAltitude()) {
							altitude = loc.getAltitude();
						} else {
							// -100 marks a fix without altitude.
							altitude = -100;
						}
						
						int distancedif;
						long timedif;
						if (prev != null && !firstLocation) {
							distancedif = Math.round(prev.distanceTo(loc));
							timedif = (loc.getTime() - prev.getTime());
							
							hasNewLocation=true;
						} else {
							distancedif = 0;
							timedif = 0;
						}
		
						StringBuffer queryBuf = new StringBuffer();
						queryBuf.append("INSERT INTO gps (time,tid,latitude,longitude, altitude, distancedif, timedif) VALUES ('"
										+ timestampFormat.format(greg.getTime())
										+ "',"
										+ trainId
										+ ","
										+ loc.getLatitude()
										+ ","
										+ loc.getLongitude()
										+ ","
										+ altitude
										+ ","	
										+ distancedif
										+ ","
										+ timedif
										+ ");");
						
						// Opened for each fix and closed in the finally block below.
						db = openOrCreateDatabase("trainingDb", MODE_PRIVATE, null);
						db.execSQL(queryBuf.toString());
						
						// Runs before firstLocation is cleared, so updateValues still sees the
						// first-fix case.
						updateValues();
						
						firstLocation=false;
		            }
				} catch (Exception e) {
					Log.e("gps service", e.toString());
				} finally {
					if(db!=null && db.isOpen()) db.close();
				}
	        }
	    }
	 
	    @Override
	    public void onProviderDisabled(String provider) 
	    {
	    	// Reported by isGpsConnected; it is set true again only by the first fix after start.
	    	connected=false;
	    }
	 
	    @Override
	    public void onProviderEnabled(String provider) 
	    {
	    }
	 
	    @Override
	    public void onStatusChanged(String provider, int status, Bundle extras){
	    	lastStatus=status;
	    }
	}
}
