// Small replacement for AChartEngine's series renderer: colour, width and stroke of one series line.
package org.achartengine.renderer;

import android.graphics.Color;

public class XYSeriesRenderer {

	int color = Color.BLUE;
	float lineWidth = 1;
	BasicStroke stroke;

	public void setColor(int color) {
		this.color = color;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setStroke(BasicStroke stroke) {
		this.stroke = stroke;
	}
}
