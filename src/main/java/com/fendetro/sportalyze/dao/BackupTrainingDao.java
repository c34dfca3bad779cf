/*
 * Stores trainings as one serialized object file each, named by id in the backup folder. The id
 * list comes from the file names and is sorted. Saving takes the next id after the highest one,
 * and every query, including the lookups by day and by sport, deserializes all files. The static
 * helpers for ids, next id, reading and writing are shared with BackupMeasureDao, so both DAOs
 * follow the same naming and failure rules: a missing or unreadable file gives null.
 */
package com.fendetro.sportalyze.dao;

import android.content.Context;
import android.os.Environment;

import com.fendetro.sportalyze.domain.Sport;
import com.fendetro.sportalyze.domain.Training;
import com.fendetro.sportalyze.util.Formatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Keeps trainings, with their sport and waypoints, as serialized files named "<id>.training" in
 * a folder on external storage: FILE_DIRECTORY of GpxTrainingDao plus the type directory.
 */
public class BackupTrainingDao implements TrainingDao {
	private static final String SUFFIX = ".training";
	private File directory;

	public BackupTrainingDao(Context context, String typeDirectory) {
		directory = new File(Environment.getExternalStorageDirectory() + GpxTrainingDao.FILE_DIRECTORY + typeDirectory);
		// mkdirs creates any missing parent folders as well. A folder that already exists is left
		// as it is.
		directory.mkdirs();
	}

	public static boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		// A medium mounted read-only also counts, since reading is all that is needed here.
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public File getDirectory() {
		return directory;
	}

	@Override
	public Training getTraining(long id) {
		return (Training) readObject(new File(directory, id + SUFFIX));
	}

	@Override
	public List<Training> getTrainingsByDay(GregorianCalendar date) {
		List<Training> trainings = new ArrayList<Training>();
		// Trainings are compared by their formatted day string, so the time of day does not affect
		// the match.
		String day = Formatter.getDatabaseDateString(date);
		for (Training t : getTrainings()) {
			if (Formatter.getDatabaseDateString(t.getDate()).equals(day))
				trainings.add(t);
		}
		return trainings;
	}

	@Override
	public List<Training> getTrainings() {
		List<Training> trainings = new ArrayList<Training>();
		for (long id : ids(directory, SUFFIX))
			trainings.add(getTraining(id));
		return trainings;
	}

	/**
	 * Stores the training under the next free id; the id it carries is ignored.
	 */
	@Override
	public Training saveTraining(Training training) {
		long id = nextId(directory, SUFFIX);
		// A copy is written with the new id, while every other value is taken from the given
		// training.
		Training saved = new Training(id, training.getSport(), training.getDistance(), training.getDuration(),
				training.getKcal(), training.getNotes(), training.getDate(), training.getPoints());
		writeObject(new File(directory, id + SUFFIX), saved);
		return getTraining(id);
	}

	/**
	 * Like the database, keeps the stored waypoints and changes the other values.
	 */
	@Override
	public Training updateTraining(Training training) {
		// A missing or unreadable stored file means there is no training to update, and null is
		// returned.
		Training stored = getTraining(training.getId());
		if (stored == null)
			return null;
		writeObject(new File(directory, training.getId() + SUFFIX), new Training(training, stored.getPoints()));
		return getTraining(training.getId());
	}

	@Override
	public void deleteTraining(Training training) {
		new File(directory, training.getId() + SUFFIX).delete();
	}

	@Override
	public void deleteBySport(Sport sport) {
		for (Training t : getTrainings()) {
			// Matching uses the sport id, so equal sports that are different objects still match.
			if (t.getSport().getId() == sport.getId())
				deleteTraining(t);
		}
	}

	@Override
	public void close() {
	}

	/**
	 * The ids of the files with the given suffix, in ascending order.
	 */
	static List<Long> ids(File directory, String suffix) {
		List<Long> ids = new ArrayList<Long>();
		// listFiles returns null when the folder is missing or cannot be listed, and then the list
		// is empty.
		File[] files = directory.listFiles();
		if (files != null) {
			for (File f : files) {
				String name = f.getName();
				// The dot in the suffix is escaped, so only names made of digits plus the exact
				// suffix count. For example "12.training" gives 12, while "a.training" and
				// "12.training.bak" are skipped.
				if (name.matches("\\d+" + suffix.replace(".", "\\.")))
					ids.add(Long.parseLong(name.substring(0, name.length() - suffix.length())));
			}
		}
		// Sorting is needed because listFiles gives no order. nextId relies on the last element
		// being the highest id.
		Collections.sort(ids);
		return ids;
	}

	static long nextId(File directory, String suffix) {
		List<Long> ids = ids(directory, suffix);
		// An empty folder starts at 1. If the highest file is deleted, its id is given out again.
		return ids.isEmpty() ? 1 : ids.get(ids.size() - 1) + 1;
	}

	/**
	 * Returns null when the file is missing or can't be read back.
	 */
	static Object readObject(File file) {
		// A missing path, or a path that is a folder, is checked first and returns null without
		// opening a stream.
		if (!file.isFile())
			return null;
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			// The caller casts the result. Any exception while reading, including an unknown
			// class, gives null.
			return in.readObject();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Returns false when opening or writing fails. The stream is closed in both cases.
	 */
	static boolean writeObject(File file, Object object) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(object);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}
}
