package com.fendetro.sportalyze.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fendetro.sportalyze.domain.Sport;
import com.fendetro.sportalyze.domain.Training;
import com.fendetro.sportalyze.domain.Waypoint;
import com.fendetro.sportalyze.util.Formatter;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * This class handles the database interaction for instances of Training.
 */
public class DatabaseTrainingDao implements TrainingDao {

    Context context;

    SQLiteDatabase db;

    /**
     * Constructor to create a database training data access object.
     *
     * @param context
     *            The context of the caller.
     */
    public DatabaseTrainingDao(Context context) {
        this.context = context;
        this.db = context.openOrCreateDatabase("trainingDb",
                Context.MODE_PRIVATE, null);
    }

    /**
     * Gets a training with a specified id.
     *
     * @param id
     *            The id of a training in database.
     * @return The stored training.
     */
    @Override
    public Training getTraining(long id) {
        Training training = null;

        String[] columns = new String[] { "_id",
                "duration",
                "distance",
                "kcal",
                "date",
                "time",
                "sport",
                "notes" };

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
     * @param date
     *            An instance of GregorianCalendar with date information (year,
     *            month, day of month).
     */
    @Override
    public List<Training> getTrainingsByDay(GregorianCalendar date) {
        List<Training> trainings = new ArrayList<Training>();

        String[] columns = new String[] { "_id",
                "duration",
                "distance",
                "kcal",
                "date",
                "time",
                "sport",
                "notes" };

        String dateString = Formatter.getDatabaseDateString(date);

        String selection = "date" + " = " + "'"
                + dateString + "'";

        Cursor c = db.query("trainings", columns, selection,
                null, null, null, null);

        while (c.moveToNext()) {
            Training training = cursorToTraining(c);
            trainings.add(training);
        }
        c.close();

        return trainings;
    }

    /**
     * Get all trainings.
     *
     * @return A list of every training that is saved in the database.
     */
    @Override
    public List<Training> getTrainings() {
        List<Training> trainings = new ArrayList<Training>();

        String[] columns = new String[] { "_id",
                "duration",
                "distance",
                "kcal",
                "date",
                "time",
                "sport",
                "notes" };

        Cursor c = db.query("trainings", columns, null, null,
                null, null, "date" + " DESC");

        while (c.moveToNext()) {
            Training training = cursorToTraining(c);
            trainings.add(training);
        }
        c.close();

        return trainings;
    }

    /**
     * Creates a new training and returns the new created training.
     *
     * @param training
     *            An instance of Training that shall be inserted. The ID of this
     *            instance will be ignored.
     * @return The new instance of Training with the newly created ID. If there is no such training created, a null pointer will be returned.
     */
    @Override
    public Training saveTraining(Training training) {
        Training savedTraining = null;

        String dateString = Formatter.getDatabaseDateString(training.getDate());

        String timeString = Formatter.getDatabaseTimeString(training.getDate());

        Sport sport = training.getSport();

        // Only custom sports (id above 99) are checked against the database; a custom sport not
        // yet stored is created first, so the training references a sid that actually exists.
        if (sport.getId() > 99) {
            SportDao sportDao = new DatabaseSportDao(context);

            List<Sport> sports = sportDao.getCustomSports();

            // contains and indexOf depend on Sport.equals. If createSport fails, sport becomes
            // null and the getId call below throws.
            if (!sports.contains(sport))
                sport = sportDao.createSport(sport);
            else
                sport = sports.get(sports.indexOf(sport));

            sportDao.close();

        }

        ContentValues cv = new ContentValues();
        cv.put("duration", training.getDuration());
        cv.put("distance", training.getDistance());
        cv.put("kcal", training.getKcal());
        cv.put("date", dateString);
        cv.put("time", timeString);
        cv.put("sport", sport.getId());
        cv.put("notes", training.getNotes());

        // A failed insert returns -1, yet the waypoints below are still stored with a training id
        // of -1.
        long id = db.insert("trainings", null, cv);

        if (training.getPoints() != null && !training.getPoints().isEmpty()) {
            WaypointDao waypointDao = new DatabaseWaypointDao(context);

            List<Waypoint> points = training.getPoints();

            // Each waypoint is changed in place to carry the new training id, which also alters
            // the caller's objects.
            for (Waypoint p : points)
                p.setTrainingId(id);

            waypointDao.createWaypoints(points);
            waypointDao.close();
        }
        if (id != -1L)
            savedTraining = getTraining(id);

        return savedTraining;
    }

    /**
     * Updates an existing training. The id of the training corresponds the id of an existing training.
     *
     * @param training
     *            A training with the id of an existing training and other data
     *            for update. Waypoints of this training are ignored.
     * @return An training with the updated data as stored in the database.
     */
    @Override
    public Training updateTraining(Training training) {
        String where = "_id" + " = "
                + training.getId();

        String dateString = Formatter.getDatabaseDateString(training.getDate());

        String timeString = Formatter.getDatabaseTimeString(training.getDate());

        ContentValues cv = new ContentValues();
        cv.put("duration", training.getDuration());
        cv.put("distance", training.getDistance());
        cv.put("kcal", training.getKcal());
        cv.put("date", dateString);
        cv.put("time", timeString);
        cv.put("sport", training.getSport().getId());
        cv.put("notes", training.getNotes());

        // Only the training row is updated; the stored waypoints are left unchanged.
        db.update("trainings", cv, where, null);

        return getTraining(training.getId());

    }

    /**
     * Deletes a training from the database. Other trainings are not affected
     * (especially it is not possible to remove a sport with deleting a
     * training).
     *
     * @param training
     *            The training that has to be deleted. Only id is used.
     */
    @Override
    public void deleteTraining(Training training) {
        db.delete("trainings",
                "_id" + " = " + training.getId(),
                null);

        // GPS rows reference the training through "tid" and are deleted along with it, without a
        // transaction.
        db.delete("gps", "tid"
                + " = " + training.getId(), null);

    }

    /**
     * Deletes all trainings of a specific sport.
     *
     * @param sport
     *            The sport that is referenced in trainings. This sport defines
     *            which trainings will be deleted. Only the id is used.
     */
    @Override
    public void deleteBySport(Sport sport) {
        String[] columns = new String[] { "_id",
                "duration",
                "distance",
                "kcal",
                "date",
                "time",
                "sport",
                "notes" };

        String selection = "sport" + " = "
                + sport.getId();

        Cursor c = db.query("trainings", columns, selection,
                null, null, null, null);

        // Every matching row is fully loaded, including its waypoints and sport, only so that its
        // id can be passed to deleteTraining.
        while (c.moveToNext()) {
            Training training = cursorToTraining(c);
            deleteTraining(training);
        }
        c.close();
    }

    /**
     * Closes the database connection.
     */
    @Override
    public void close() {
        db.close();
    }

    /**
     * Private method to create a Training instance from a cursor that delivers the needed data.
     *
     * @param c The cursor with the correct data.
     * @return The new training instance.
     */
    private Training cursorToTraining(Cursor c) {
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
        // Month is used as stored, without adjustment for the zero-based Calendar month; seconds
        // and milliseconds keep the current time's values.
        date.set(Integer.parseInt(dateArray[0]),
                Integer.parseInt(dateArray[1]),
                Integer.parseInt(dateArray[2]),
                Integer.parseInt(timeArray[0]),
                Integer.parseInt(timeArray[1]));

        // Two extra connections are opened for every row, so loading n trainings makes 2n opens
        // and closes.
        WaypointDao waypointDao = new DatabaseWaypointDao(context);

        SportDao sportDao = new DatabaseSportDao(context);

        List<Waypoint> waypoints = waypointDao.getWaypoints(id);

        Sport trainingSport = sportDao.getSport(sport);

        waypointDao.close();
        sportDao.close();

        return new Training(id, trainingSport, distance, duration, kcal, notes,
                date, waypoints);
    }

}
