/*
 * Reads the trainings of one sport on one day from the trainings table, using the database handle
 * inherited from DatabaseSimpleTrainingDao. Each matching row becomes a SimpleTraining through the
 * inherited cursorToTraining.
 */
package com.fendetro.sportalyze.plan.dao;

import android.content.Context;
import android.database.Cursor;

import com.fendetro.sportalyze.dao.DatabaseSimpleTrainingDao;
import com.fendetro.sportalyze.domain.SimpleTraining;
import com.fendetro.sportalyze.domain.Sport;
import com.fendetro.sportalyze.util.Formatter;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class DatabasePlanSimpleTrainingDao extends DatabaseSimpleTrainingDao
	implements PlanSimpleTrainingDao
{
	
	public DatabasePlanSimpleTrainingDao(Context context)
	{
		super(context);
	}

	@Override
	public List<SimpleTraining> getTrainingsBySportAndDay(Sport sport,
			GregorianCalendar date) {
		List<SimpleTraining> trainings = new ArrayList<SimpleTraining>();
		
		String columns[] = new String[] 
				{ "_id", "duration",
				  "distance", "kcal",
				  "date", "time",
				  "sport", "notes" };
		
		// Both values are written straight into the clause text, with no selection arguments. The
		// quoted date must equal exactly the text that Formatter.getDatabaseDateString produces,
		// and a day with no match yields an empty list.
		String selection = "date" + " = '" + 
						   Formatter.getDatabaseDateString(date) + 
						   "' AND " + "sport" + " = " + 
						   sport.getId();
		
		Cursor c = db.query("trainings", 
				columns, 
				selection, 
				null, null, null, null);
		
		while (c.moveToNext())
		{
			SimpleTraining training = cursorToTraining(c);
			trainings.add(training);
		}
		
		// The cursor is closed only after the loop has copied every row into the list.
		c.close();
		
		return trainings;
	}

}
