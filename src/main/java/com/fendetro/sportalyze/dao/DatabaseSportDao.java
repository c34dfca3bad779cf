package com.fendetro.sportalyze.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fendetro.sportalyze.domain.Sport;

import java.util.ArrayList;
import java.util.List;

/**
 * The implementation of SportDao that stores sport in a database.
 */
public class DatabaseSportDao implements SportDao {
	
	private Context context;
	
	private SQLiteDatabase db;
	
	/**
	 * Constructor to create a database sport data access object.
	 * 
	 * @param context
	 *            The context of the caller.
	 */
	public DatabaseSportDao(Context context) {
		this.context = context;
		this.db = this.context.openOrCreateDatabase("trainingDb",
				Context.MODE_PRIVATE, null);
	}
	
	/**
	 * Gets a sport with an id.
	 * 
	 * @param id
	 *            The id of a sport.
	 * @return An instance of Sport with an id.
	 */
	@Override
	public Sport getSport(long id) {
		Sport sport;
		
		// check if the sport with the id is a predefined sport
		if (id < 100) {
			CodeSportDao codeSportDao = new CodeSportDao(this.context);
			sport = codeSportDao.getSport(id);
			codeSportDao.close();
		}
		
		else {
			String[] columns = new String[] { "sid",
					"name",
					"met",
					"hasgps",
					"hasdistance" };
			
			String selection = "sid" + " = " + id;
			
			Cursor c = db.query("sports", columns, selection,
					null, null, null, null);
			
			if (c.moveToNext()) {
				sport = cursorToSport(c);
				c.close();
			} else {
				c.close();
				// An unknown custom id falls back to predefined sport 0 rather than returning
				// null, so callers always get a sport.
				sport = getSport(0);
			}
		}
		
		return sport;
	}
	
	/**
	 * Get all predefined and custom sports.
	 * 
	 * @return A list of every sport which is stored in the database. Predefined sports will have ids that are lower than 100.
	 */
	@Override
	public List<Sport> getSports() {
		List<Sport> sports = new ArrayList<Sport>();
		
		CodeSportDao codeSportDao = new CodeSportDao(context);
		sports.addAll(codeSportDao.getSports());
		sports.addAll(getCustomSports());
		
		codeSportDao.close();
		
		return sports;
	}
	
	/**
	 * Gets a list of all custom sports.
	 * 
	 * @return A list of all custom sports.
	 */
	@Override
	public List<Sport> getCustomSports() {
		List<Sport> sports = new ArrayList<Sport>();
		
		String[] columns = new String[] { "sid",
				"name",
				"met",
				"hasgps",
				"hasdistance" };
		
		Cursor c = db.query("sports", columns, null, null,
				null, null, null);
		
		while (c.moveToNext()) {
			Sport sport = cursorToSport(c);
			sports.add(sport);
		}
		c.close();
		
		return sports;
	}
	
	/**
	 * Creates a new sport and saves it to the database.
	 * 
	 * @param sport
	 *            A sport without any id (sport.id will be ignored). Other
	 *            information will be saved to the database.
	 * @return The new instance of Sport with the new created id. Other
	 *         information will be the same as the parameter.
	 */
	@Override
	public Sport createSport(Sport sport) {
		
		int iGps;
		if (sport.isHasGps())
			iGps = 1;
		else
			iGps = 0;
		
		int iDistance;
		if (sport.isHasDistance())
			iDistance = 1;
		else
			iDistance = 0;
		
		ContentValues cv = new ContentValues();
		cv.put("sid", this.getNextId());
		cv.put("name", sport.getName());
		cv.put("met", sport.getMet());
		cv.put("hasgps", iGps);
		cv.put("hasdistance", iDistance);
		
		long id = db.insert("sports", null, cv);
		
		// insert returns -1 on failure; no row has that _id, so the query finds nothing and null
		// is returned.
		Cursor c = db.query("sports", new String[] { "sid" }, "_id" + " = " + id, null, null, null, null);
		
		Sport createdSport;
		
		if (c.moveToNext()) {
			createdSport = getSport(c.getInt(c.getColumnIndex("sid")));
			c.close();
			return createdSport;
		} else {
			c.close();
			return null;
		}
	}
	
	/**
	 * Updates an old sport.
	 * 
	 * @param sport
	 *            A sport with the old id (sport.id) and other data new. Info
	 *            with the id will not be updated.
	 * @return An instance of Sport with the same data that were given as a
	 *         parameter to this method.
	 */
	@Override
	public Sport updateSport(Sport sport) {
		
		int iGps;
		if (sport.isHasGps())
			iGps = 1;
		else
			iGps = 0;
		
		int iDistance;
		if (sport.isHasDistance())
			iDistance = 1;
		else
			iDistance = 0;
		
		ContentValues cv = new ContentValues();
		cv.put("name", sport.getName());
		cv.put("met", sport.getMet());
		cv.put("hasgps", iGps);
		cv.put("hasdistance", iDistance);
		
		// The row is matched on sid, not _id; the sport's id itself is never changed.
		db.update("sports", cv, "sid"
				+ " = " + sport.getId(), null);
		
		return getSport(sport.getId());
		
	}
	
	/**
	 * Deletes a sport.
	 * 
	 * @param sport
	 *            The sport that should be deleted.
	 */
	@Override
	public void deleteSport(Sport sport) {
		// Deleting a sport also deletes all its trainings and their GPS rows through
		// DatabaseTrainingDao.
		db.delete("sports", "sid"
				+ " = " + sport.getId(), null);
		
		TrainingDao dao = new DatabaseTrainingDao(context);
		dao.deleteBySport(sport);
		dao.close();
	}
	
	/**
	 * Closes database connection.
	 */
	@Override
	public void close() {
		db.close();
	}
	
	/*
	 * Returns an integer that can be used as id for a new custom sport.
	 */
	private int getNextId() {
		// The next sid is derived from the highest _id, e.g. highest _id 4 gives 4 + 101 = 105; an
		// empty table gives 101, so custom ids always stay above 100.
		Cursor c = db.query("sports",
				new String[] { "_id" }, null, null,
				null, null, "_id" + " DESC", "1");
		
		c.moveToFirst();
		
		int ret;
		
		if (c.getCount() == 0)
			ret = 101;
		else
			ret = c.getInt(0) + 101;
		
		c.close();
		
		return ret;
		
	}
	
	private Sport cursorToSport(Cursor c) {
		int sid = c.getInt(c.getColumnIndex("sid"));
		
		boolean hasGps;
		
		// Only the stored value 1 counts as true; any other number reads as false.
		if (c.getInt(c.getColumnIndex("hasgps")) == 1)
			hasGps = true;
		else
			hasGps = false;
		
		boolean hasDistance;
		
		if (c.getInt(c
				.getColumnIndex("hasdistance")) == 1)
			hasDistance = true;
		else
			hasDistance = false;
		
		double met = c.getDouble(c
				.getColumnIndex("met"));
		
		String name = c.getString(c
				.getColumnIndex("name"));
		
		return new Sport(sid, name, met, hasGps, hasDistance);
	}
	
}
