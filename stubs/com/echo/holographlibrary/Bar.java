// Small replacement for HoloGraphLibrary's Bar: value, colour, value text and id of one bar of a BarGraph.
package com.echo.holographlibrary;

import android.graphics.Color;

public class Bar {

	double value;
	int color = Color.GRAY;
	String valueString;	// drawn above the bar if set
	private long id = -1;	// -1: no id was set

	public void setValue(double value) {
		this.value = value;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setValueString(String valueString) {
		this.valueString = valueString;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}
}
