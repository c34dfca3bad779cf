// Small replacement for AChartEngine's chart renderer: holds the chart settings and draws the
// dataset's series as lines in their colours inside the axis range, with axes, labels, grid and
// legend. Pan and zoom settings are only stored (the chart does not pan or zoom).
package org.achartengine.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XYMultipleSeriesRenderer {

	/**
	 * Fixed at five y labels, where AChartEngine's renderer lets setYLabels change the count.
	 */
	private static final int Y_LABELS = 5;

	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	private final Map<Double, String> xTextLabels = new LinkedHashMap<Double, String>();
	private int[] margins = {20, 30, 20, 20};	// top, left, bottom, right
	private double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;	// NaN: from the data
	private int xLabels = 5;
	private float labelsTextSize = 10, legendTextSize = 12, xLabelsAngle;
	private int legendHeight = 30;
	private boolean applyBackgroundColor, showLegend = true, showGridX;
	private int backgroundColor = Color.BLACK, marginsColor = Color.TRANSPARENT, axesColor = Color.LTGRAY,
			xLabelsColor = Color.LTGRAY, yLabelsColor = Color.LTGRAY, gridColor = Color.DKGRAY;
	private Paint.Align xLabelsAlign = Paint.Align.CENTER, yLabelsAlign = Paint.Align.RIGHT;
	private boolean panX = true, panY = true, zoomX = true, zoomY = true;
	private double[] panLimits;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public void setXAxisMin(double min) {
		xMin = min;
	}

	public void setXAxisMax(double max) {
		xMax = max;
	}

	public void setYAxisMin(double min) {
		yMin = min;
	}

	public void setYAxisMax(double max) {
		yMax = max;
	}

	/** Number of numeric x labels; 0 shows only the text labels. */
	public void setXLabels(int count) {
		xLabels = count;
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public void setXLabelsAngle(float angle) {
		xLabelsAngle = angle;
	}

	public void setXLabelsAlign(Paint.Align align) {
		xLabelsAlign = align;
	}

	public void setYLabelsAlign(Paint.Align align) {
		yLabelsAlign = align;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	/** This chart has one y scale, so scale is ignored. */
	public void setYLabelsColor(int scale, int color) {
		yLabelsColor = color;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	/** Grid lines run parallel to the x axis, at the y labels. */
	public void setShowGridX(boolean show) {
		showGridX = show;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public void setShowLegend(boolean show) {
		showLegend = show;
	}

	public void setLegendTextSize(float size) {
		legendTextSize = size;
	}

	public void setLegendHeight(int height) {
		legendHeight = height;
	}

	/** Margins in px: top, left, bottom, right. */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	/** Whether the plot area is filled with the background colour. */
	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setPanEnabled(boolean x, boolean y) {
		panX = x;
		panY = y;
	}

	public void setZoomEnabled(boolean x, boolean y) {
		zoomX = x;
		zoomY = y;
	}

	public void setPanLimits(double[] limits) {
		panLimits = limits;
	}

	/** Draws the chart into a width x height canvas; dateFormat, if not null, formats the numeric x labels as dates. */
	public void draw(Canvas canvas, XYMultipleSeriesDataset dataset, int width, int height, String dateFormat) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float left = margins[1], top = margins[0], right = width - margins[3];
		float bottom = height - margins[2] - (showLegend ? legendHeight : 0);
		paint.setColor(marginsColor);
		canvas.drawRect(0, 0, width, height, paint);
		if (applyBackgroundColor) {
			paint.setColor(backgroundColor);
			canvas.drawRect(left, top, right, bottom, paint);
		}
		if (right <= left || bottom <= top)
			return;

		double[] data = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			TimeSeries s = dataset.getSeriesAt(i);
			data[0] = Math.min(data[0], s.getMinX());
			data[1] = Math.max(data[1], s.getMaxX());
			data[2] = Math.min(data[2], s.getMinY());
			data[3] = Math.max(data[3], s.getMaxY());
		}
		double minX = pick(xMin, data[0]), maxX = pick(xMax, data[1]), minY = pick(yMin, data[2]), maxY = pick(yMax, data[3]);
		if (!(minX < maxX)) {
			minX = Math.min(minX, maxX) - 1;
			maxX = minX + 2;
		}
		if (!(minY < maxY)) {
			minY = Math.min(minY, maxY) - 1;
			maxY = minY + 2;
		}
		double sx = (right - left) / (maxX - minX), sy = (bottom - top) / (maxY - minY);

		paint.setTextSize(labelsTextSize);
		paint.setTextAlign(yLabelsAlign);
		for (int i = 0; i < Y_LABELS; i++) {
			double y = minY + i * (maxY - minY) / (Y_LABELS - 1);
			float py = (float) (bottom - (y - minY) * sy);
			if (showGridX) {
				paint.setColor(gridColor);
				canvas.drawLine(left, py, right, py, paint);
			}
			paint.setColor(yLabelsColor);
			canvas.drawText(format(y), left - 4, py + labelsTextSize / 3, paint);
		}
		paint.setTextAlign(xLabelsAlign);
		paint.setColor(xLabelsColor);
		for (int i = 0; i < xLabels; i++) {
			double x = xLabels == 1 ? minX : minX + i * (maxX - minX) / (xLabels - 1);
			String text = dateFormat == null ? format(x) : new SimpleDateFormat(dateFormat).format(new Date((long) x));
			drawXLabel(canvas, paint, text, (float) (left + (x - minX) * sx), bottom + labelsTextSize);
		}
		for (Map.Entry<Double, String> label : xTextLabels.entrySet())
			if (label.getKey() >= minX && label.getKey() <= maxX)
				drawXLabel(canvas, paint, label.getValue(), (float) (left + (label.getKey() - minX) * sx), bottom + labelsTextSize);
		paint.setColor(axesColor);
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);

		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		// Series beyond the renderers' count are skipped, whereas AChartEngine's ChartFactory
		// throws when dataset and renderer hold different numbers of series.
		for (int i = 0; i < dataset.getSeriesCount() && i < seriesRenderers.size(); i++) {
			TimeSeries s = dataset.getSeriesAt(i);
			XYSeriesRenderer r = seriesRenderers.get(i);
			Path path = new Path();
			for (int j = 0; j < s.getItemCount(); j++) {
				float px = (float) (left + (s.getX(j) - minX) * sx), py = (float) (bottom - (s.getY(j) - minY) * sy);
				if (j == 0)
					path.moveTo(px, py);
				else
					path.lineTo(px, py);
			}
			Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
			line.setStyle(Paint.Style.STROKE);
			line.setColor(r.color);
			line.setStrokeWidth(r.lineWidth);
			if (r.stroke != null)
				r.stroke.applyTo(line);
			canvas.drawPath(path, line);
		}
		canvas.restore();

		if (showLegend) {
			paint.setTextSize(legendTextSize);
			paint.setTextAlign(Paint.Align.LEFT);
			float x = left;
			for (int i = 0; i < dataset.getSeriesCount() && i < seriesRenderers.size(); i++) {
				// Only each title is drawn, in its series colour; AChartEngine's legend also draws
				// a sample of the series line beside it.
				String title = dataset.getSeriesAt(i).getTitle();
				paint.setColor(seriesRenderers.get(i).color);
				canvas.drawText(title, x, height - (legendHeight - legendTextSize) / 2, paint);
				x += paint.measureText(title) + legendTextSize;
			}
		}
	}

	private void drawXLabel(Canvas canvas, Paint paint, String text, float x, float y) {
		canvas.save();
		canvas.rotate(xLabelsAngle, x, y);
		canvas.drawText(text, x, y, paint);
		canvas.restore();
	}

	/** The value that was set, else the data's; 0 when there is no data. */
	private static double pick(double set, double data) {
		return !Double.isNaN(set) ? set : Math.abs(data) == Double.MAX_VALUE ? 0 : data;
	}

	private static String format(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(Math.round(value * 10) / 10.0);
	}
}
