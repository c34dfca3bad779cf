package com.fendetro.runalyze;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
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
 * Service that receives location updates and stores them for the running training.
 * Activities bind to it through the internal LocalBinder class.
 */
public class LocationService extends Service {

	private final boolean isDev = false;
	


	private boolean isLogging = false;
	private boolean isRunning = false;
	
	private final DecimalFormat sevenSigDigits = new DecimalFormat("0.#######");
	private final DateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	

	private int lastStatus = 0;

	private long trainId = -1;		
	private Location newestLocation = null;
	private Location prev = null;
	
	private float distance = 0, speed = 0, pace = 0;
	private boolean connected = false;
	private boolean firstLocation = true;
	private int minAccuracyMeters = 1000;

	/*
	 * Custom methods
	 */
	

	public void startLoggerService(){
		if (!isLogging){

			// The training id is read with getInt under the key "id", while onCreate reads a long
			// under "trainId"; either can leave trainId at -1.
			long id = this.getSharedPreferences("running_training", Context.MODE_PRIVATE).getInt("id", -1 );
			// Without a running training nothing is logged and no wake lock is taken.
			if (id == -1) {
				isRunning = false;
				isLogging = false;
			} else {
				trainId = id;
				isRunning = true;
				isLogging = true;

				/**
				 * Keep the CPU awake while logging.
				 * We don't want the GPS to be sleeping ...
				 */
				if (wl != null){
					wl.acquire();
				} else {
					PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
					wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake");
					wl.acquire();
				}
			}
		} 
	}

	public void shutdownLoggerService(){
		isLogging = false;
		// Releases the lock taken in startLoggerService, if it holds one; isRunning and trainId are
		// left as they are.
		if (wl != null && wl.isHeld()){
			wl.release();
		}

	}

	private SQLiteDatabase db;
	
	/**
	 * Stores one accepted fix as a row in the gps table and updates distance, speed and pace.
	 */
	private void locationChanged(Location loc){	    

		if (loc != null) {
			try {
				/*
				 * Only accept fixes that are accurate enough
				 */
				if (loc.hasAccuracy() && ( loc.getAccuracy() <= minAccuracyMeters) )
				{
					if (firstLocation){
						connected = true;
					}

					newestLocation = loc;

					// Shifts the current local time back by the zone offset, so the stored time is
					// UTC; e.g. at UTC+2 the offset is 7200000 ms, giving -7200 seconds.
					GregorianCalendar greg = new GregorianCalendar();
					TimeZone tz = greg.getTimeZone();
					greg.add(Calendar.SECOND, tz.getOffset(System.currentTimeMillis())/1000 * -1);

					/*
					 * altitude can not be null, that's why -100 by default
					 */
					double altitude;
					if (loc.hasAltitude())
						altitude = loc.getAltitude();
					else altitude = -100;

					// The first accepted fix, or one with no previous point, is stored with both
					// differences as 0.
					int distancedif = 0;
					long timedif = 0;
					if (prev != null && firstLocation == false){
						distancedif = Math.round(prev.distanceTo(loc));
						timedif = loc.getTime() - prev.getTime();
					}

					StringBuffer queryBuf = new StringBuffer();
					queryBuf.append("INSERT INTO gps (time,tid,latitude,longitude, altitude, distancedif, timedif) VALUES ('" + timestampFormat.format(greg.getTime()) + "'," + trainId + "," + loc.getLatitude() + "," + loc.getLongitude() + "," + altitude + "," + distancedif + "," + timedif + ");");

					/* 
					 * distancedif = distance to the previous point in meters
					 * timedif = time since the previous point in milliseconds
					  */
					
					db = this.openOrCreateDatabase("trainingDb", Context.MODE_PRIVATE, null);
					db.execSQL(queryBuf.toString());
					
					// Must run before firstLocation is cleared, because updateValues resets the
					// totals while firstLocation is still true.
					updateValues();
					firstLocation = false;
			
				}
			}catch (Exception e){
				Log.e("gps service", e.toString());
			} finally {
				if (db != null && db.isOpen()) {
					db.close();
				}
			}

		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake");


		// The id -1 means no training is running.
		long trainId = this.getSharedPreferences("running_training", Context.MODE_PRIVATE).getLong("trainId", -1);

		if (trainId == -1) {
			isRunning = false;
		}else{
			this.trainId = trainId;
			isRunning = true;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system restart the service with a null intent, which has no extras.
		Bundle extras = intent != null ? intent.getExtras() : null;
		if (extras != null) {
			Location locFromIntent = (Location) extras
					.getParcelable("com.google.android.location.LOCATION");

			// Fixes that arrive before startLoggerService, or after shutdownLoggerService, are
			// ignored.
			if (locFromIntent != null && isLogging) {
				// If this is the very first fix, firstLocation is set back to true after it is
				// handled, so the next fix is treated as the first again.
				boolean firstFix = false;
				if (firstLocation && prev == null) firstFix = true;
				locationChanged(locFromIntent);
				if (firstFix) firstLocation = true;
			}

		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	/**
	 * Local binder such that we can bind to the sevice from the activity.
	 *
	 */
	public class LocalBinder extends Binder {
		LocationService getService() {
			return LocationService.this;
		}
	}
	private PowerManager.WakeLock wl;

	/**
	 * Our internal binder, binds the IBinder object to the local binder.
	 */
	private final IBinder mBinder = new LocalBinder();

	/*
	 * Status of the location service
	 */
	public long getId(){
		return this.trainId;
	}
	public Location getLocation(){
		return newestLocation;
	}

	/**
	 * Take the current values and store/compute them
	 */
	public void updateValues(){
		if (!firstLocation) {
			// Fixes not newer than the reference point are skipped, which also prevents division
			// by zero below.
			if (prev != null && newestLocation != null && newestLocation.getTime() > prev.getTime()) {
				// The distance is cut to whole meters before being converted to km; e.g. 12.7 m
				// adds 0.012.
				float dif = (int) prev.distanceTo(newestLocation)/1000.0f;
				distance += dif;
				// Meters times 3600 divided by milliseconds gives km/h; e.g. 10 m in 3000 ms is 12
				// km/h.
				speed = prev.distanceTo(newestLocation)*3600.0f;
				speed /= (newestLocation.getTime() - prev.getTime());
				if (speed != 0) {
					// 3600 / km/h gives seconds per km; e.g. 12 km/h gives 300 s, which is 5:00
					// per km.
					pace = 3600.0f/speed;	//GIVES SECONDS PER KM
				} else
					pace = 0;
				
			    
				
					prev = newestLocation;
			}
		} else {
			distance = 0;
			speed = 0;
			pace = 0;
			prev = newestLocation;
		} if (prev == null && newestLocation != null) prev = newestLocation;
	}		

	/**
	 * @return the distance
	 */
	public float getDistance() {
		return distance;
	}

	/**
	 * @return the currentSpeed
	 */
	public float getCurrentSpeed() {
		return speed;
	}	

	/**
	 * @return the pace in seconds per km
	 */
	public int getPace() {
		return Math.round(pace);
	}
	/**
	 * @return whether the GPS is connected
	 */
	public boolean isGpsConnected() {
		return connected;
	}
}
