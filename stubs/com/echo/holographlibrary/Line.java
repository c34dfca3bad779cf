// Small replacement for HoloGraphLibrary's Line: the points, colour and width of one line of a LineGraph.
package com.echo.holographlibrary;

import android.graphics.Color;

import java.util.ArrayList;

public class Line {

	final ArrayList<LinePoint> points = new ArrayList<LinePoint>();
	int color = Color.BLACK;
	float strokeWidth = 6;

	public void addPoint(LinePoint point) {
		points.add(point);
	}

	public int getSize() {
		return points.size();
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}
}
