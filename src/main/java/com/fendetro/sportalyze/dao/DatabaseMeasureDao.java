package com.fendetro.sportalyze.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fendetro.sportalyze.domain.Measure;
import com.fendetro.sportalyze.util.Formatter;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Data access for rows of the "measures" table in the shared "trainingDb" database; each instance
 * opens its own connection, which close() must release.
 */
public class DatabaseMeasureDao implements MeasureDao {
	
	private Context context;
	
	private SQLiteDatabase db;
	
	/**
	 * Constructor to create a database measure data access object.
	 * 
	 * @param context
	 *            The context of the caller.
	 */
	public DatabaseMeasureDao(Context context) {
		this.context = context;
		// MODE_PRIVATE keeps the file private to the app; every DAO in this package opens the same
		// "trainingDb" file, so the tables they use must coexist in it.
		db = this.context.openOrCreateDatabase("trainingDb",
				Context.MODE_PRIVATE, null);
	}
	
	/**
	 * Gets a measure with a specific id.
	 * 
	 * @return The desired measure.
	 */
	@Override
	public Measure getMeasure(long id) {
		Measure measure = null;
		String[] columns = new String[] { "_id",
				"height",
				"weight",
				"date" };
		// The id is a long, so concatenating it into the selection cannot inject SQL text.
		String selection = "_id" + " = " + id;
		
		Cursor c = db.query("measures", columns, selection,
				null, null, null, null);
		
		// At most one row is expected for an _id; null is returned when none matches.
		if (c.moveToNext()) {
			measure = this.cursorToMeasure(c);
			c.close();
		} else
			c.close();
		
		return measure;
	}
	
	/**
	 * Gets the newest measure.
	 * 
	 * @return The newest measure that is stored in the database. If there is no
	 *         measure, a null pointer is returned.
	 */
	@Override
	public Measure getLatestMeasure() {
		Measure measure = null;
		String[] columns = new String[] { "_id",
				"height",
				"weight",
				"date" };
		// The limit of "1" plus a descending date order yields the newest row; dates compare as
		// text, so this relies on the stored date strings sorting chronologically.
		String orderBy = "date" + " DESC";
		
		Cursor c = db.query("measures", columns, null, null,
				null, null, orderBy, "1");
		if (c.moveToNext()) {
			measure = this.cursorToMeasure(c);
			c.close();
		} else
			c.close();
		
		return measure;
	}
	
	/**
	 * Gets all measures.
	 * 
	 * @return A list containing all stored measures.
	 */
	@Override
	public List<Measure> getMeasures() {
		List<Measure> measures;
		String[] columns = new String[] { "_id",
				"height",
				"weight",
				"date" };
		
		Cursor c = db.query("measures", columns, null, null,
				null, null, "date" + " DESC");
		
		measures = new ArrayList<Measure>();
		
		while (c.moveToNext()) {
			measures.add(cursorToMeasure(c));
		}
		c.close();
		
		return measures;
	}

	/**
	 * Gets the average measure for a date. The ID will be -1 since the measure is not a record in the database.
	 * @param date A GregorianCalendar instance with date information. Only year, month and day of month will be taken.
	 * @return  The average measure for the day. Null if there is no data for this day.
	 */
	@Override
	public Measure getAverageMeasure(GregorianCalendar date) {
		Measure measure = null;
		String[] columns = new String[] { "_id",
				"height",
				"weight",
				"date" };
		
		// Matches the exact stored date string, so the result covers every measure recorded on
		// that calendar day.
		String selection = "date" + " = '" + Formatter.getDatabaseDateString(date) + "'";
		
		Cursor c = db.query("measures", columns, selection, null,
				null, null, "date" + " DESC");
		
		List<Measure> measuresList = new ArrayList<Measure>();
		
		while (c.moveToNext()) {
			measuresList.add(cursorToMeasure(c));
		}
		c.close();
		
		// An empty day returns null instead of dividing by zero.
		if (measuresList.size() != 0) {
			int height = 0;
			double weight = 0;
			for (Measure m : measuresList) {
				height += m.getHeight();
				weight += m.getWeight();
			}
			// Height is summed and divided as int, so the average is truncated, e.g. heights 180
			// and 181 give 361 / 2 = 180, while weight keeps its fraction.
			height = height / measuresList.size();
			weight = weight / measuresList.size();
			
			// Id -1 marks an aggregate that has no database row; the caller's calendar object is
			// reused as the date.
			measure = new Measure(-1, height, weight, date);
		}
		
		return measure;
	}
	
	/**
	 * Creates a new measure.
	 * 
	 * @param measure
	 *            The instance of Measure that one wants to create.
	 * @return The created measure. If there is no such measure created, a null
	 *         pointer is returned.
	 */
	@Override
	public Measure createMeasure(Measure measure) {
		Measure createdMeasure = null;
		
		ContentValues cv = new ContentValues();
		cv.put("height", measure.getHeight());
		cv.put("weight", measure.getWeight());
		cv.put("date",
				Formatter.getDatabaseDateString(measure.getDate()));
		
		// SQLiteDatabase.insert returns -1 on failure, in which case null is returned instead of a
		// reread row.
		long id = db.insert("measures", null, cv);
		
		if (id != -1)
			createdMeasure = getMeasure(id);
		
		return createdMeasure;
	}
	
	/**
	 * Updates a measure identified by its id.
	 * 
	 * @param measure
	 *            The measure with new data that one wants to update.
	 * @return The new measure. Data of this measure will be the same as the
	 *         parameter of this method. If there is no such measure updated, a
	 *         null pointer is returned.
	 */
	@Override
	public Measure updateMeasure(Measure measure) {
		Measure updatedMeasure = null;
		
		ContentValues cv = new ContentValues();
		cv.put("height", measure.getHeight());
		cv.put("weight", measure.getWeight());
		cv.put("date",
				Formatter.getDatabaseDateString(measure.getDate()));
		
		// The number of rows updated is ignored, so an unknown id is only detected by the reread
		// returning null.
		db.update("measures", cv, "_id"
				+ " = " + measure.getId(), null);
		
		// An id of -1 (an unsaved or aggregate measure) skips the reread and yields null.
		if (measure.getId() != -1)
			updatedMeasure = getMeasure(measure.getId());
		
		return updatedMeasure;
	}
	
	/**
	 * Deletes a measure identified by its id.
	 * 
	 * @param measure
	 *            The measure which has to be deleted.
	 */
	@Override
	public void deleteMeasure(Measure measure) {
		db.delete("measures", "_id"
				+ " = " + measure.getId(), null);
	}

	/**
	 * Gets measures fulfilling an SQL query
	 * @param selection An SQL selection statement
	 * @param selectionArgs SQL selection arguments, as described at Android doc (:?)
	 * @param sortOrder An SQL sort order statement
	 * @param limit An SQL limit statement
	 * @return A List of measures
	 */
	public List<Measure> queryMeasures(String selection, String[] selectionArgs, String sortOrder, String limit) {
		List<Measure> measures = new ArrayList<Measure>();
		String[] columns = new String[] { "_id",
				"height",
				"weight",
				"date" };
		
		Cursor c = db.query("measures", columns, selection, selectionArgs, null, null, sortOrder, limit);
		while (c.moveToNext()) {
			Measure measure = cursorToMeasure(c);
			measures.add(measure);
		}

		c.close();
		return measures;
	}
	
	/**
	 * Closes the database connection.
	 */
	@Override
	public void close() {
		db.close();
	}
	
	/**
	 * Expects the cursor to be positioned on a row containing _id, height, weight and date.
	 */
	private Measure cursorToMeasure(Cursor c) {
		int id = c.getInt(c.getColumnIndex("_id"));
		int height = c.getInt(c.getColumnIndex("height"));
		double weight = c.getDouble(c.getColumnIndex("weight"));
		
		String dateString = c.getString(c.getColumnIndex("date"));
		// The date string is split on "-" as year, month and day; the middle part is passed
		// straight to GregorianCalendar, whose month is zero-based, so it must be stored in that
		// same form by Formatter.
		String[] dateArray = dateString.split("-");
		GregorianCalendar date = new GregorianCalendar(Integer.parseInt(dateArray[0]), Integer.parseInt(dateArray[1]), Integer.parseInt(dateArray[2]));
		
		return new Measure(id, height, weight, date);
	}
	
}
