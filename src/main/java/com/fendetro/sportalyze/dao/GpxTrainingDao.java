/*
 * Loads trainings from ".spt" files in a folder on external storage, reading each file as GPX
 * tracks. getTraining(long) lists the matching files and hands the one at position id to the
 * private getTraining(String). That method parses the file with GpxParser and converts every track
 * point into a Waypoint, with distance and time deltas measured from the previous point. It then
 * builds a Training whose sport is read through DatabaseSportDao. The remaining TrainingDao
 * methods return null or do nothing.
 */
package com.fendetro.sportalyze.dao;

import android.content.Context;
import android.location.Location;
import android.os.Environment;

import com.fendetro.sportalyze.domain.Sport;
import com.fendetro.sportalyze.domain.Training;
import com.fendetro.sportalyze.domain.Waypoint;
import com.fendetro.sportalyze.util.GpxParser;
import com.fendetro.sportalyze.util.domain.TrackPoint;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class GpxTrainingDao implements TrainingDao {
	public static final String FILE_DIRECTORY = "/Sportalyze";
	public static final String TYPE_DIRECTORY_GPX = "/GPX";
	Context context;
	File directory;
	
	public GpxTrainingDao(Context context, String typeDirectory) {
		this.context = context;
		// The path is the external storage root plus "/Sportalyze" plus typeDirectory; for
		// example, TYPE_DIRECTORY_GPX gives ".../Sportalyze/GPX".
		directory = new File(Environment.getExternalStorageDirectory() + FILE_DIRECTORY + typeDirectory);
		directory.mkdirs();
	}
	
	public Training getTraining(long id) {
		Training training = null;
		// The folder is listed only when external storage can be read; otherwise null is returned.
		if(BackupTrainingDao.isExternalStorageReadable()) {
			List<String> files = new ArrayList<String>();
			for(File f : directory.listFiles()) {
				if(f.isFile()) {
					String name = f.getName();
					if(name.matches(".*\\.spt"))
					files.add(name);
				}
			}
			// The id is an index into the matching file names in the order listFiles returned
			// them; an id equal to or larger than the count returns null.
			if(id < files.size()) {
				training = getTraining(files.get((int)id));
			}
		}
		return training;
	}

	public List<Training> getTrainingsByDay(GregorianCalendar date) {
		return null;
	}
	
	private Training getTraining(String name) {
		File save = new File(directory, name);
		GpxParser parser = new GpxParser(save.getAbsolutePath());
		if(parser.parse()) {
			List<GpxParser.TrackSegment> segments = parser.getTracks();
			List<Waypoint> waypoints = new ArrayList<Waypoint>();
			DateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			// prev carries across segment boundaries, so the first point of a later segment is
			// measured from the last point of the segment before it.
			TrackPoint prev = null;
			GregorianCalendar first = new GregorianCalendar();
			GregorianCalendar greg = new GregorianCalendar();
			for(GpxParser.TrackSegment s : segments) {
				// The training date comes from the first point of the first segment with points.
				if(prev==null)
					first.setTimeInMillis(s.getFirstPointTime());
				for(TrackPoint p : s.getPoints())
				{	
					// The very first point is compared with itself, so its distance and time
					// deltas are both 0.
					if(prev==null)
						prev=p;
					greg.setTimeInMillis(p.getTime());
					waypoints.add(new Waypoint(p.getLatitude(), p.getLongitude(), p.getElevation(),
							-1, getDistance(prev, p), (int)(p.getTime() - prev.getTime()), timestampFormat.format(greg.getTime())));
					prev=p;
				}
			}
			DatabaseSportDao dao = new DatabaseSportDao(context);
			// The Training is built with id -1, sport id 0 from the database, zero distance,
			// duration and kcal, the file name as notes, and the first point's time as date.
			Training training = new Training(-1, dao.getSport(0), 0, 0, 0, name, first, waypoints);
			dao.close();
			return training;
		} else
			return null;
	}
	
	/**
	 * Location.distanceBetween writes the distance in meters into results[0]; the int cast
	 * truncates it, so 12.9 m becomes 12.
	 */
	private int getDistance(TrackPoint p, TrackPoint q) {
		float[] results = new float[1];
		Location.distanceBetween(p.getLatitude(), p.getLongitude(), q.getLatitude(), q.getLongitude(), results);
		return (int)(results[0]);
	}

	@Override
	public void close() {
	}

	@Override
	public List<Training> getTrainings() {
		return null;
	}

	@Override
	public Training saveTraining(Training training) {
		return null;
	}

	@Override
	public void deleteTraining(Training training) {
		
	}

	@Override
	public void deleteBySport(Sport sport) {
		
	}

	@Override
	public Training updateTraining(Training training) {
		return null;
	}

}
