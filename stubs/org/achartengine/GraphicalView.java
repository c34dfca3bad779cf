// Small replacement for AChartEngine's chart view: draws its dataset with its renderer's settings.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final String dateFormat;

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String dateFormat) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.dateFormat = dateFormat;
	}

	/**
	 * No touch handling here, so unlike AChartEngine's view this one never pans or zooms.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		renderer.draw(canvas, dataset, getWidth(), getHeight(), dateFormat);
	}
}
