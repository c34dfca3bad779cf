// Small replacement for AChartEngine's TimeSeries: a named list of (x, y) points; dates are stored
// as their milliseconds.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeries {

	private final String title;
	private final List<double[]> points = new ArrayList<double[]>();

	public TimeSeries(String title) {
		this.title = title;
	}

	public void add(double x, double y) {
		points.add(new double[] {x, y});
	}

	public void add(Date x, double y) {
		add(x.getTime(), y);
	}

	public String getTitle() {
		return title;
	}

	public int getItemCount() {
		return points.size();
	}

	public double getX(int index) {
		return points.get(index)[0];
	}

	public double getY(int index) {
		return points.get(index)[1];
	}

	/** The extremes of the points; an empty series gives Double.MAX_VALUE as minimum and -Double.MAX_VALUE as maximum. */
	public double getMinX() {
		return extreme(0, -1);
	}

	public double getMaxX() {
		return extreme(0, 1);
	}

	public double getMinY() {
		return extreme(1, -1);
	}

	public double getMaxY() {
		return extreme(1, 1);
	}

	private double extreme(int axis, int sign) {
		double result = -sign * Double.MAX_VALUE;
		for (double[] p : points)
			result = sign > 0 ? Math.max(result, p[axis]) : Math.min(result, p[axis]);
		return result;
	}
}
