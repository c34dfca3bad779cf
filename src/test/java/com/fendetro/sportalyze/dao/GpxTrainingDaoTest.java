/*
 * Writes GPX text into the Sportalyze/GPX folder of the shadow external storage and reads it back
 * with GpxTrainingDao.getTraining(index). The default time zone is set to UTC for the test and
 * restored in finally, so the expected times do not depend on the machine. The checks cover the
 * training's notes, sport and date, each waypoint's position, height, distance and time
 * differences, an index past the end, and a file whose content is not GPX.
 */
package com.fendetro.sportalyze.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import com.fendetro.sportalyze.domain.Training;
import com.fendetro.sportalyze.domain.Waypoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.TimeZone;

/**
 * Job 18: GpxTrainingDao reads a GPX track of its folder into a training with waypoints.
 */
@RunWith(RobolectricTestRunner.class)
public class GpxTrainingDaoTest {

    private static void write(File file, String text) throws Exception {
        FileWriter w = new FileWriter(file);
        w.write(text);
        w.close();
    }

    /**
     * A track point at longitude 8.5 and height 400.5 on 22 March 2014; time is the UTC time of
     * day.
     */
    private static String pt(String lat, String time) {
        return "<trkpt lat=\"" + lat + "\" lon=\"8.5\"><ele>400.5</ele><time>2014-03-22T" + time + "Z</time></trkpt>";
    }

    @Test
    public void readsTheTrackOfAGpxFileAndNullForOtherFiles() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // External storage is reported as mounted for the DAO to reach its folder.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            GpxTrainingDao dao = new GpxTrainingDao(RuntimeEnvironment.getApplication(), GpxTrainingDao.TYPE_DIRECTORY_GPX);
            File dir = new File(Environment.getExternalStorageDirectory(), "Sportalyze/GPX");
            // A text file sits beside the track; getTraining(1) returning null below shows it is
            // not counted.
            write(new File(dir, "readme.txt"), "not a track");
            File track = new File(dir, "morning run.spt");
            // Two segments: three points 10 s apart, then two more from 10:05:00; the points are
            // read as one list across the segment break.
            write(track, "<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"test\"><trk><name>run</name>"
                    + "<trkseg>" + pt("47.000", "10:00:00") + pt("47.001", "10:00:10") + pt("47.002", "10:00:20") + "</trkseg>"
                    + "<trkseg>" + pt("47.003", "10:05:00") + pt("47.004", "10:05:30.5") + "</trkseg></trk></gpx>");

            Training t = dao.getTraining(0);
            assertEquals("morning run.spt", t.getNotes());
            assertEquals(0, t.getSport().getId());
            assertEquals(1395482400000L, t.getDate().getTimeInMillis()); // 2014-03-22 10:00:00 UTC, the first segment's start
            List<Waypoint> points = t.getPoints();
            assertEquals(5, points.size());
            // The 280000 ms is the gap from 10:00:20 to 10:05:00 across segments, and 30500 keeps
            // the half second of 10:05:30.5.
            int[] timedifs = { 0, 10000, 10000, 280000, 30500 };
            for (int i = 0; i < 5; i++) {
                Waypoint w = points.get(i);
                assertEquals(47.0 + i * 0.001, w.getLatitude(), 1e-9);
                assertEquals(8.5, w.getLongitude(), 1e-9);
                assertEquals(400.5, w.getAltitude(), 1e-9);
                assertEquals(i == 0 ? 0 : 111, w.getDistancedif()); // 0.001 degree of latitude
                assertEquals(timedifs[i], w.getTimedif());
            }
            // Point times are stored as year, month, day, hour, minute and second digits, with the
            // half second left out.
            assertEquals("20140322100000", points.get(0).getTime());
            assertEquals("20140322100530", points.get(4).getTime());
            assertNull(dao.getTraining(1));

            // The same file rewritten as CSV gives null.
            write(track, "time,lat,lon\n10:00:00,47.0,8.5\n");
            assertNull(dao.getTraining(0));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
