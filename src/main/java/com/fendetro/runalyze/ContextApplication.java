package com.fendetro.runalyze;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds the application context for the classes that have none of their own, and creates the
 * tables of "trainingDb" on start when they are missing.
 */
public class ContextApplication extends Application {
	private static Context context;
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		
		SQLiteDatabase db = openOrCreateDatabase("trainingDb", MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS trainings (_id INTEGER PRIMARY KEY AUTOINCREMENT, duration INTEGER, distance REAL, kcal INTEGER, date TEXT, time TEXT, sport INTEGER, notes TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS gps (_id INTEGER PRIMARY KEY AUTOINCREMENT, tid INTEGER, latitude REAL, longitude REAL, altitude REAL, distancedif INTEGER, timedif INTEGER, time TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS measures (_id INTEGER PRIMARY KEY AUTOINCREMENT, height INTEGER, weight REAL, date TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS sports (_id INTEGER PRIMARY KEY, sid INTEGER, name TEXT, met REAL, hasgps INTEGER, hasdistance INTEGER);");
		db.close();
	}
	
	public static Context getContext() {
		return context;
	}
}
