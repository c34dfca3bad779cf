/*
 * Runs as a started and bound service that keeps a notification for the running training. onCreate
 * reads the training id from the "running_training" preferences, and onStartCommand builds and
 * posts the notification. Bound clients obtain the instance through LocalBinder and call
 * updateText to show elapsed time and kcal. updateText relies on onStartCommand having run first,
 * since it reuses the builder and manager set there. All posts and the cancel in onDestroy share
 * notifyID, so only one notification exists.
 */
package com.fendetro.runalyze;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class TimeService extends Service{

	private NotificationManager mNM;
	@Override
	public void onCreate() {
		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Holds -1 when no running training id has been stored.
		SharedPreferences settings = TimeService.this.getSharedPreferences("running_training", MODE_PRIVATE);
        trainId = settings.getInt("id", -1);
	}
	
	@Override
	public void onDestroy() {
		mNotificationManager.cancel(notifyID);
	}

	
	/**
	 * One fixed id makes each notify call replace the same notification, and lets onDestroy remove
	 * it.
	 */
	private int notifyID = 1308;
    private void showNotification() {
     	
    	Intent notificationIntent = new Intent(this, RunningTrainingActivity.class);
    	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	
    	// The cancel intent below has its own request code, so FLAG_UPDATE_CURRENT leaves this
    	// intent's extras alone.
    	PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
       
    	Intent cIntent = new Intent(this, RunningTrainingActivity.class);
    	cIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	cIntent.putExtra("cancel", true);
    	PendingIntent.getActivity(this, 1, cIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    	mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    	// setOnlyAlertOnce keeps the frequent updates from updateText from alerting again. Both
    	// the content and the action open the running-training activity.
    	mNotifyBuilder = new NotificationCompat.Builder(this)
		    .setContentTitle(getText(R.string.local_service_started))
		    .setContentText("...")
    		.setSmallIcon(R.drawable.ic_notification)  
    		.setOnlyAlertOnce(true)     
    		.setContentIntent(contentIntent)
    		.addAction(R.drawable.ic_notification, getText(R.string.open), contentIntent);
    	

    	// Send the notification.
    	mNotificationManager.notify(notifyID, mNotifyBuilder.build());
    }
	
	@SuppressWarnings("deprecation")
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		showNotification();
		// START_STICKY makes the system restart the service after it is killed, which calls
		// onStartCommand again and reposts the notification.
		return START_STICKY;
	}

	   // This is the object that receives interactions from clients.
    private final IBinder mBinder = new LocalBinder();

    /**
     * Class for clients to access.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with
     * IPC.
     */
    
    public class LocalBinder extends Binder {
    	/**
    	 * Returns the running instance directly, which works because binder and service share one
    	 * process.
    	 */
    	TimeService getService() {
            return TimeService.this;
        }
    }

    private int trainId;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mNotifyBuilder;

    public int getTrainId(){
    	return trainId;
    }

	@SuppressLint("NewApi")
	public void updateText(int counter, int kcal) {
		int h = (counter - counter%3600)/3600;
		counter = counter%3600;
		int m = (counter-counter%60)/60;
		counter = counter%60;
		int s = counter;
		String time  = h + ":" + (m < 10 ? "0" : "") + m + ":" + (s < 10 ? "0" : "") + s;
		mNotifyBuilder.setContentText(time);
		NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
		bigStyle.setBigContentTitle(getText(R.string.local_service_started));
		bigStyle.bigText(time + "\n" + kcal + " kcal");
		mNotifyBuilder.setStyle(bigStyle);
		mNotificationManager.notify(notifyID, mNotifyBuilder.build());
	}
}
