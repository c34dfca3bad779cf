/*
 * Builds a semicolon-separated CSV export of every training, newest first, and writes it to a
 * timestamped file in a Runalyze folder on external storage. Each row holds the date as
 * day.month.year, the sport name, the duration split into hours, minutes and seconds, distance,
 * kcal, the average weight measured on that date and the notes. A localized header row comes
 * first. When the default locale's language is German, decimal points become commas. The database
 * opened at construction is closed at the end of export.
 */
package com.fendetro.runalyze;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ExportCsv {
	/**
	 * Opened when the instance is created and closed at the end of export, so each instance serves
	 * one export call.
	 */
	SQLiteDatabase trainDb = ContextApplication.getContext().openOrCreateDatabase("trainingDb", SQLiteDatabase.OPEN_READWRITE, null);
	/**
	 * Starts with a newline; since the header already ends with one, a blank line separates the
	 * header from the first row.
	 */
	String exportData = "\n";
	String exportColumnNames;
	String exportString;

	/**
	 * Returns true only when the file was written and closed; false when there are no trainings,
	 * external storage is not writable or the file cannot be created or written.
	 */
	public Boolean export() {
		Boolean complete = false;

		// Sorted by the stored date string, descending, so rows come out newest first.
		Cursor training = trainDb.query("trainings", new String[] {"duration", "distance", "kcal", "sport", "date", "notes", "_id"}, null, null, null, null,	"date DESC");

		if(training.getCount()>0){
			int colDur = training.getColumnIndex("duration");
			int colDist = training.getColumnIndex("distance");
			int colKcal = training.getColumnIndex("kcal");
			int colSport = training.getColumnIndex("sport");
			int colDate = training.getColumnIndex("date");
			int colNotes = training.getColumnIndex("notes");

			exportColumnNames = col(R.string.eDate)+";"+col(R.string.eSport)+";"+col(R.string.eDurationH)+";"+col(R.string.eDurationMin)+";"+col(R.string.eDurationS)+";"+col(R.string.eDistance)+";"+col(R.string.eKcal)+";"+col(R.string.eWeight)+";"+col(R.string.eNotes)+"\n";

			for(int i=0;i<training.getCount();i++){
				training.moveToPosition(i);

				// stored month is zero-based
				String year = training.getString(colDate).split("-")[0];
				// The stored month is raised by one and both parts are zero-padded; a stored month
				// 0 and day 5 become "05.01." before the year.
				int imonth = Integer.parseInt(training.getString(colDate).split("-")[1])+1;
				int iday = Integer.parseInt(training.getString(colDate).split("-")[2]);
				String month, day;

				if(imonth<10) month = "0"+imonth; else month = ""+imonth;
				if(iday<10) day = "0"+iday; else day = ""+iday;

				exportData += day+"."+month+"."+year+";";

				// The sport column holds a numeric id; Sportart maps it to a display name through
				// the app resources.
				Sportart sport = new Sportart(Integer.parseInt(training.getString(colSport)),ContextApplication.getContext().getResources());
				exportData += sport.getName()+";";

				// Duration is stored in seconds, and null counts as zero; 3725 gives minsec 125, h
				// 1, s 5, min 2, written as "1;2;5;".
				int dur = 0;
				if(training.getString(colDur)!=null) {dur = Integer.parseInt(training.getString(colDur));}
				int minsec = dur%3600;
				int h = (dur-minsec)/3600;
				int s = minsec%60;
				int min = (minsec-s)/60;
				exportData += h+";";
				exportData += min+";";
				exportData += s+";";

				// Only the decimal point changes; the stored digits are kept as they are.
				if(Locale.getDefault().getLanguage().equals(Locale.GERMAN.getLanguage())) {
					String distString = ""+training.getString(colDist);
					distString = distString.replace(".", ",");
					exportData += distString+";";
				} else
					exportData += training.getString(colDist)+";";
				exportData += training.getString(colKcal)+";";

				// Joins on the exact date string of the training, so every measure row with that
				// date counts toward the average.
				Cursor m = trainDb.query("measures", new String[] {"weight", "height"}, "date = ?", new String[] {training.getString(colDate)}, null, null, null);

				if(m.getCount()!=0){
					float weightsum = 0;
					for(int j=0;j<m.getCount();j++){
						m.moveToPosition(j);
						weightsum += m.getFloat(0);
					}
					// average weight rounded to one decimal
					weightsum = Math.round(10*(weightsum/m.getCount())); weightsum = weightsum/10;
					if(Locale.getDefault().getLanguage().equals(Locale.GERMAN.getLanguage())) {
						String weightString = ""+weightsum;
						weightString = weightString.replace(".", ",");
						exportData += weightString+";";
					} else
						exportData += weightsum+";";
				} else {
					// A dash stands in the weight column when no measure shares the training's
					// date.
					exportData += "-;";
				}
				m.close();

				// Notes close the row with a newline and no trailing semicolon.
				exportData += training.getString(colNotes)+"\n";
			}

			exportString = exportColumnNames + exportData;

			File root = Environment.getExternalStorageDirectory();

			// If storage is not writable, nothing is written and the result stays false.
			if(root.canWrite()){
				File dir = new File(root+"/Runalyze");
				dir.mkdirs();

				// The timestamp reaches down to the second, so exports made in different seconds
				// get separate files.
				String dateFile = (String) DateFormat.format("yyyy-MM-dd-kk-mm-ss",new GregorianCalendar().getTime());
				File file = new File(dir, "Runalyze "+dateFile+".csv");
				FileOutputStream out = null;

				try {
					// When the file cannot be opened, out stays null and the write is skipped.
					out = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if(out!=null){
					try {
						// getBytes uses the platform default charset.
						out.write(exportString.getBytes());
						complete = true;
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						out.close();
					} catch (IOException e) {
						// A failed close turns the result false even when the write succeeded.
						complete = false;
						e.printStackTrace();
					}
				}

			}
		}
		training.close();
		trainDb.close();

		return complete;
	}
	
	/**
	 * Resolves a string resource through the application context; used for the localized header
	 * names.
	 */
	private String col(int id){
		return ContextApplication.getContext().getString(id);
	}
}
