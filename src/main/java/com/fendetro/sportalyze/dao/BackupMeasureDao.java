/*
 * Stores measures as one serialized file each and reuses BackupTrainingDao's static helpers for
 * listing ids, finding the next id, and reading and writing objects. Every query reads all the
 * files again from disk in ascending id order. This includes the latest measure and the daily
 * average, so the cost grows with the number of files. Nothing stays open, which is why close does
 * nothing.
 */
package com.fendetro.sportalyze.dao;

import android.content.Context;
import android.os.Environment;

import com.fendetro.sportalyze.domain.Measure;
import com.fendetro.sportalyze.util.Formatter;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Keeps measures as serialized files named "<id>.measure" beside the backed-up trainings of
 * BackupTrainingDao.
 */
public class BackupMeasureDao implements MeasureDao {
	private static final String SUFFIX = ".measure";
	private File directory;

	public BackupMeasureDao(Context context, String typeDirectory) {
		// The path is the external storage root, then GpxTrainingDao.FILE_DIRECTORY, then the type
		// directory. BackupTrainingDao builds the same path for the same type.
		directory = new File(Environment.getExternalStorageDirectory() + GpxTrainingDao.FILE_DIRECTORY + typeDirectory);
		directory.mkdirs();
	}

	@Override
	public Measure getMeasure(long id) {
		// Returns null when the file is missing or cannot be deserialized.
		return (Measure) BackupTrainingDao.readObject(new File(directory, id + SUFFIX));
	}

	@Override
	public List<Measure> getMeasures() {
		List<Measure> measures = new ArrayList<Measure>();
		for (long id : BackupTrainingDao.ids(directory, SUFFIX))
			measures.add(getMeasure(id));
		return measures;
	}

	@Override
	public Measure getLatestMeasure() {
		Measure latest = null;
		for (Measure m : getMeasures()) {
			// The date must be strictly later to replace the current pick, so among equal dates
			// the lowest id wins. With no files the result is null.
			if (latest == null || m.getDate().after(latest.getDate()))
				latest = m;
		}
		return latest;
	}

	/**
	 * Averages the measures of that day as the database does; null when there is none.
	 */
	@Override
	public Measure getAverageMeasure(GregorianCalendar date) {
		String day = Formatter.getDatabaseDateString(date);
		int count = 0, height = 0;
		double weight = 0;
		for (Measure m : getMeasures()) {
			if (Formatter.getDatabaseDateString(m.getDate()).equals(day)) {
				count++;
				height += m.getHeight();
				weight += m.getWeight();
			}
		}
		// Height is averaged with integer division, so heights of 180 and 181 give 180, while
		// weight keeps its fraction. The result has id -1 and the date that was asked for.
		return count == 0 ? null : new Measure(-1, height / count, weight / count, date);
	}

	/**
	 * Stores the measure under the next free id; the id it carries is ignored.
	 */
	@Override
	public Measure createMeasure(Measure measure) {
		// The new id is one more than the highest existing id. With files 1 and 3 it is 4, and
		// freed gaps are never reused.
		int id = (int) BackupTrainingDao.nextId(directory, SUFFIX);
		BackupTrainingDao.writeObject(new File(directory, id + SUFFIX),
				new Measure(id, measure.getHeight(), measure.getWeight(), measure.getDate()));
		// The measure is read back from the file, so the caller gets what was actually stored, or
		// null if the write failed.
		return getMeasure(id);
	}

	@Override
	public Measure updateMeasure(Measure measure) {
		File file = new File(directory, measure.getId() + SUFFIX);
		// Only an existing file is updated. Otherwise nothing is written and null is returned.
		if (!file.isFile())
			return null;
		BackupTrainingDao.writeObject(file, measure);
		return getMeasure(measure.getId());
	}

	@Override
	public void deleteMeasure(Measure measure) {
		// Deleting a file that does not exist has no effect.
		new File(directory, measure.getId() + SUFFIX).delete();
	}

	@Override
	public void close() {
	}
}
