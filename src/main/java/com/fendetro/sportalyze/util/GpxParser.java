/*
 * Pulls GPX track points out of a file into segments. parse() streams the XML once, opening a
 * TrackSegment at each trkseg and adding a TrackPoint at each closing trkpt, while parseTime turns
 * time text into epoch milliseconds. Call parse() before getTracks(); each call clears the
 * segments read before.
 */
package com.fendetro.sportalyze.util;

import android.util.Xml;

import com.fendetro.sportalyze.util.domain.TrackPoint;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the track segments of a GPX 1.1 file: trk, trkseg and trkpt with lat, lon, ele and time.
 */
public class GpxParser {
	private String path;
	private List<TrackSegment> tracks = new ArrayList<TrackSegment>();

	public GpxParser(String path) {
		this.path = path;
	}

	/**
	 * Returns false when the file can't be read or is not GPX.
	 */
	public boolean parse() {
		tracks.clear();
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			// Skips the prolog and whitespace to the root start tag, which must be gpx.
			parser.nextTag();
			if (!"gpx".equals(parser.getName()))
				return false;

			TrackSegment segment = null;
			double lat = 0, lon = 0, ele = 0;
			long time = 0;
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				String name = parser.getName();
				if (event == XmlPullParser.START_TAG) {
					if ("trkseg".equals(name)) {
						segment = new TrackSegment();
						tracks.add(segment);
					} else if ("trkpt".equals(name)) {
						lat = Double.parseDouble(parser.getAttributeValue(null, "lat"));
						lon = Double.parseDouble(parser.getAttributeValue(null, "lon"));
						// Resetting here gives a point without ele or time the value 0 rather than
						// the previous point's value.
						ele = 0;
						time = 0;
					} else if ("ele".equals(name)) {
						ele = Double.parseDouble(parser.nextText().trim());
					} else if ("time".equals(name) && segment != null) {
						time = parseTime(parser.nextText().trim());
					}
				} else if (event == XmlPullParser.END_TAG && "trkpt".equals(name) && segment != null) {
					// Points are kept only once a trkseg has been opened before them.
					segment.points.add(new TrackPoint(lat, lon, ele, time));
				}
			}
			return true;
		} catch (Exception e) {
			// Any failure ends parsing with false, including a trkpt without lat or lon, an
			// unreadable number or an unreadable time.
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	public List<TrackSegment> getTracks() {
		return tracks;
	}

	/**
	 * Reads an xsd:dateTime such as 2014-03-22T10:15:30Z, 2014-03-22T10:15:30.250Z or
	 * 2014-03-22T12:15:30+02:00; without a zone it is taken as UTC.
	 */
	private static long parseTime(String text) throws Exception {
		String zone = "+0000";
		int t = text.indexOf('T');
		// Finds where the zone starts after the T. For 2014-03-22T12:15:30+02:00, t is 10, there
		// is no Z, and the plus sign is at 19, so z is 19 and the zone becomes +0200.
		int z = Math.max(text.indexOf('Z', t), Math.max(text.indexOf('+', t), text.indexOf('-', t)));
		if (z > 0) {
			if (text.charAt(z) != 'Z')
				zone = text.substring(z).replace(":", "");
			text = text.substring(0, z);
		}
		long millis = 0;
		int dot = text.indexOf('.');
		if (dot > 0) {
			// For .250 this parses 0.250 and rounds it to 250 ms, which is added after parsing
			// because the pattern has no fraction.
			millis = Math.round(Double.parseDouble("0" + text.substring(dot)) * 1000);
			text = text.substring(0, dot);
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The Z pattern reads the +hhmm offset, so the +0200 example yields 10:15:30 UTC.
		return format.parse(text + zone).getTime() + millis;
	}

	public static class TrackSegment {
		private List<TrackPoint> points = new ArrayList<TrackPoint>();

		public List<TrackPoint> getPoints() {
			return points;
		}

		/**
		 * The time of the segment's first point, or 0 for an empty segment.
		 */
		public long getFirstPointTime() {
			return points.isEmpty() ? 0 : points.get(0).getTime();
		}
	}
}
