package com.fendetro.sportalyze.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fendetro.sportalyze.domain.SimpleTraining;
import com.fendetro.sportalyze.domain.Sport;
import com.fendetro.sportalyze.util.Formatter;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * This class handles the database interaction for instances of SimpleTraining.
 */
public class DatabaseSimpleTrainingDao implements SimpleTrainingDao {
	
	/**
	 * Kept so sport lookups and cascading deletes can open their own DAOs.
	 */
	private Context context;
	
	/**
	 * Protected so subclasses such as the statistics DAO can query the same connection.
	 */
	protected SQLiteDatabase db;
	
	/**
	 * Constructor to create a database training data access object.
	 * 
	 * @param context
	 *            The context of the caller.
	 */
	public DatabaseSimpleTrainingDao(Context context) {
		this.context = context;
		this.db = context.openOrCreateDatabase("trainingDb",
				Context.MODE_PRIVATE, null);
	}
	
	/**
	 * Gets a training with a specific id.
	 * 
	 * @param id
	 *            An id of a stored training.
	 * @return The trainings instance that belongs to that id. If there is no
	 *         such training stored in the database, a null pointer is returned.
	 */
	@Override
	public SimpleTraining getTraining(long id) {
		SimpleTraining training = null;
		
		String[] columns = new String[] { "_id",
				"duration",
				"distance",
				"kcal",
				"date",
				"time",
				"sport",
				"notes" };
		
		// The long id is concatenated directly, so no SQL text can be injected through it.
		String selection = "_id" + " = " + id;
		
		Cursor c = db.query("trainings", columns, selection,
				null, null, null, null);
		
		if (c.moveToFirst()) {
			training = this.cursorToTraining(c);
			c.close();
		} else
			c.close();
		
		return training;
	}
	
	/**
	 * Gets all trainings of a day.
	 * 
	 * @return A list containing all trainings without waypoints of a specific
	 *         day.
	 */
	@Override
	public List<SimpleTraining> getTrainingsByDay(GregorianCalendar date) {
		List<SimpleTraining> trainings = new ArrayList<SimpleTraining>();
		
		String[] columns = new String[] { "_id",
				"duration",
				"distance",
				"kcal",
				"date",
				"time",
				"sport",
				"notes" };
		
		String dateString = Formatter.getDatabaseDateString(date);
		
		// Exact match on the stored date string, so only trainings of that calendar day are
		// returned, in no defined order.
		String selection = "date" + " = '"
				+ dateString + "'";
		
		Cursor c = db.query("trainings", columns, selection,
				null, null, null, null);
		
		while (c.moveToNext()) {
			SimpleTraining training = cursorToTraining(c);
			trainings.add(training);
		}
		c.close();
		
		return trainings;
	}
	
	/**
	 * Gets all trainings fulfilling a SQL query
	 * @param selection an selection main statement
	 * @param selectionArgs the selection arguments
	 * @param orderBy the order statement
	 * @param limit the limit statement
	 * @return List of matching Trainings (without waypoints)
	 */
	public List<SimpleTraining> queryTrainings(String selection, String[] selectionArgs, String orderBy, String limit) {
		List<SimpleTraining> trainings = new ArrayList<SimpleTraining>();
		
		String[] columns = new String[] { "_id",
				"duration",
				"distance",
				"kcal",
				"date",
				"time",
				"sport",
				"notes" };
		
		Cursor c = db.query("trainings", columns, selection,
				selectionArgs, null, null, orderBy, limit);
		
		while (c.moveToNext()) {
			SimpleTraining training = cursorToTraining(c);
			trainings.add(training);
		}
		c.close();
		
		return trainings;
	}
	
	/**
	 * Gets all trainings.
	 * 
	 * @return A list containing all trainings without waypoints.
	 */
	@Override
	public List<SimpleTraining> getTrainings() {
		List<SimpleTraining> trainings = new ArrayList<SimpleTraining>();
		
		String[] columns = new String[] { "_id",
				"duration",
				"distance",
				"kcal",
				"date",
				"time",
				"sport",
				"notes" };
		
		// Sorts by date only, so trainings on the same day come back in no defined order.
		Cursor c = db.query("trainings", columns, null, null,
				null, null, "date" + " DESC");
		
		while (c.moveToNext()) {
			SimpleTraining training = cursorToTraining(c);
			trainings.add(training);
		}
		c.close();
		
		return trainings;
	}
	
	/**
	 * Creates a new training and returns the new created instance.
	 * 
	 * @param training
	 *            An instance of SimpleTraining that shall be inserted. The ID
	 *            of this instance will be ignored.
	 * @return The created training with an id. If there is no such training created, a null pointer is returned.
	 */
	@Override
	public SimpleTraining saveTraining(SimpleTraining training) {
		SimpleTraining savedTraining = null;
		
		String dateString = Formatter
				.getDatabaseDateString(training.getDate());
		
		String timeString = Formatter
				.getDatabaseTimeString(training.getDate());
		
		ContentValues cv = new ContentValues();
		cv.put("duration", training.getDuration());
		cv.put("distance", training.getDistance());
		cv.put("kcal", training.getKcal());
		cv.put("date", dateString);
		cv.put("time", timeString);
		// Only the sport's id is stored; unlike DatabaseTrainingDao.saveTraining, a custom sport
		// is not created here if it is missing.
		cv.put("sport", training.getSport().getId());
		cv.put("notes", training.getNotes());
		
		long id = db.insert("trainings", null, cv);
		
		// insert returns -1 on failure; the row is then not reread and null is returned.
		if (id != -1L)
			savedTraining = getTraining(id);
		
		return savedTraining;
	}
	
	/**
	 * Updates an existing training. The id of the training corresponds the id
	 * of an existing training.
	 * 
	 * @param training
	 *            A training with the id of an existing trainings and other data
	 *            for update. Waypoints of this training will be ignored.
	 * @return An training with the updated data. (Data equals the parameter but no
	 *         waypoints!)
	 */
	@Override
	public SimpleTraining updateTraining(SimpleTraining training) {
		String where = "_id" + " = "
				+ training.getId();
		
		String dateString = Formatter
				.getDatabaseDateString(training.getDate());
		
		String timeString = Formatter
				.getDatabaseTimeString(training.getDate());
		
		ContentValues cv = new ContentValues();
		cv.put("duration", training.getDuration());
		cv.put("distance", training.getDistance());
		cv.put("kcal", training.getKcal());
		cv.put("date", dateString);
		cv.put("time", timeString);
		cv.put("sport", training.getSport().getId());
		cv.put("notes", training.getNotes());
		
		// The update count is ignored; an unknown id shows up as a null return from the reread.
		db.update("trainings", cv, where, null);
		
		return getTraining(training.getId());
		
	}
	
	/**
	 * Deletes a training from the database.
	 * 
	 * @param training
	 *            The training that shall be deleted. Only the ID is used.
	 */
	@Override
	public void deleteTraining(SimpleTraining training) {
		// Removes the training row first and then its GPS rows keyed by "tid"; there is no
		// transaction, so a failure between the two can leave orphaned GPS rows.
		db.delete("trainings",
				"_id" + " = " + training.getId(),
				null);
		
		db.delete("gps", "tid"
				+ " = " + training.getId(), null);
	}
	
	/**
	 * Deletes all trainings of a specific sport.
	 * 
	 * @param sport
	 *            The sport which shall be used to delete trainings. Only the ID
	 *            is used.
	 */
	@Override
	public void deleteBySport(Sport sport) {
		// Delegated to DatabaseTrainingDao so the per-training GPS cleanup happens as well; the
		// temporary DAO opens and closes its own connection.
		TrainingDao dao = new DatabaseTrainingDao(context);
		dao.deleteBySport(sport);
		dao.close();
	}
	
	@Override
	public void close() {
		db.close();
	}
	
	/**
	 * Private method to create a Training instance from a cursor that delivers
	 * the needed data.
	 * 
	 * @param c
	 *            The cursor with the correct data.
	 * @return The new training instance.
	 */
	protected SimpleTraining cursorToTraining(Cursor c) {
		long id = c.getLong(c
				.getColumnIndex("_id"));
		
		long duration = c.getLong(c
				.getColumnIndex("duration"));
		
		double distance = c.getDouble(c
				.getColumnIndex("distance"));
		
		int sport = c.getInt(c
				.getColumnIndex("sport"));
		
		String notes = c.getString(c
				.getColumnIndex("notes"));
		
		int kcal = c
				.getInt(c.getColumnIndex("kcal"));
		
		String dateString = c.getString(c
				.getColumnIndex("date"));
		
		String timeString = c.getString(c
				.getColumnIndex("time"));
		
		String[] dateArray = dateString.split("-");
		String[] timeArray = timeString.split(":");
		
		GregorianCalendar date = new GregorianCalendar();
		// Seconds and milliseconds keep the values of the current time from new
		// GregorianCalendar(), so two reads of the same row can differ below the minute.
		date.set(Integer.parseInt(dateArray[0]),
				Integer.parseInt(dateArray[1]),
				Integer.parseInt(dateArray[2]),
				Integer.parseInt(timeArray[0]),
				Integer.parseInt(timeArray[1]));
		
		// A new sport DAO, and so a new connection, is opened for every row, which makes large
		// result lists cost one extra open and close per training.
		SportDao sportDao = new DatabaseSportDao(this.context);
		Sport trainingSport = sportDao.getSport(sport);
		sportDao.close();
		
		return new SimpleTraining(id, trainingSport, distance, duration, kcal,
				notes, date);
		
	}
	
}
