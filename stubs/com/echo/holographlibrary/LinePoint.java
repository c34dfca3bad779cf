// Small replacement for HoloGraphLibrary's LinePoint: one (x, y) point of a Line.
package com.echo.holographlibrary;

public class LinePoint {

	double x, y;

	public LinePoint() {
	}

	public LinePoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}
}
