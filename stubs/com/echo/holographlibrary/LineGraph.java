// Small replacement for HoloGraphLibrary's LineGraph: draws its lines (and a dot per point) inside
// the x/y range, filling the area under one chosen line; the min/max getters are computed from the
// lines' points.
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class LineGraph extends View {

	private final ArrayList<Line> lines = new ArrayList<Line>();
	private double minX = Double.NaN, maxX, minY = Double.NaN, maxY;	// NaN: the range of the points
	private int lineToFill = -1;

	public LineGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addLine(Line line) {
		lines.add(line);
		invalidate();
	}

	public void removeAllLines() {
		lines.clear();
		invalidate();
	}

	public void setRangeX(double min, double max) {
		minX = min;
		maxX = max;
		invalidate();
	}

	public void setRangeY(double min, double max) {
		minY = min;
		maxY = max;
		invalidate();
	}

	/** The area under the line at this index is filled. */
	public void setLineToFill(int index) {
		lineToFill = index;
		invalidate();
	}

	/** The extremes of all the lines' points; with no points the minimum is Double.MAX_VALUE and the maximum -Double.MAX_VALUE. */
	public double getMinX() {
		return extreme(true, -1);
	}

	public double getMaxX() {
		return extreme(true, 1);
	}

	public double getMinY() {
		return extreme(false, -1);
	}

	public double getMaxY() {
		return extreme(false, 1);
	}

	private double extreme(boolean x, int sign) {
		double result = -sign * Double.MAX_VALUE;
		for (Line line : lines)
			for (LinePoint p : line.points)
				result = sign > 0 ? Math.max(result, x ? p.x : p.y) : Math.min(result, x ? p.x : p.y);
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getMinX() > getMaxX())
			return;
		double x0 = Double.isNaN(minX) ? getMinX() : minX, x1 = Double.isNaN(minX) ? getMaxX() : maxX;
		double y0 = Double.isNaN(minY) ? getMinY() : minY, y1 = Double.isNaN(minY) ? getMaxY() : maxY;
		if (x1 == x0)
			x1 = x0 + 1;
		if (y1 == y0)
			y1 = y0 + 1;
		float pad = 10, width = getWidth() - 2 * pad, bottom = getHeight() - pad, height = bottom - pad;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		for (int i = 0; i < lines.size(); i++) {
			Line line = lines.get(i);
			Path path = new Path();
			paint.setColor(line.color);
			paint.setStyle(Paint.Style.FILL);
			for (int j = 0; j < line.points.size(); j++) {
				LinePoint p = line.points.get(j);
				float px = (float) (pad + (p.x - x0) / (x1 - x0) * width);
				float py = (float) (bottom - (p.y - y0) / (y1 - y0) * height);
				if (j == 0)
					path.moveTo(px, py);
				else
					path.lineTo(px, py);
				canvas.drawCircle(px, py, line.strokeWidth, paint);
			}
			if (i == lineToFill && !line.points.isEmpty()) {
				Path area = new Path(path);
				area.lineTo((float) (pad + (line.points.get(line.points.size() - 1).x - x0) / (x1 - x0) * width), bottom);
				area.lineTo((float) (pad + (line.points.get(0).x - x0) / (x1 - x0) * width), bottom);
				area.close();
				paint.setColor(Color.argb(60, Color.red(line.color), Color.green(line.color), Color.blue(line.color)));
				canvas.drawPath(area, paint);
				paint.setColor(line.color);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(line.strokeWidth);
			canvas.drawPath(path, paint);
		}
	}
}
