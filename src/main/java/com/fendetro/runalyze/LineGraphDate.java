/*
 * Builds an achartengine time line chart from dated values on a white background, with angled
 * dd.MM.yy labels. It pans only sideways, from the first point to one day after the last. The
 * initial window shows at most the last 30 days, plus one day of padding. The y range is the data
 * range widened by 2 on each side, unless startZero pins the minimum at 0.
 */
package com.fendetro.runalyze;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class LineGraphDate implements GraphDate {
	
	@Override
	public GraphicalView getView(Context context, Date[] x, double[] y, String name, DisplayMetrics metrics, boolean startZero, int col){
		//XYMultipleSeriesDataset initialisieren
		TimeSeries series = new TimeSeries(name);
		
		// Each Date is plotted against the y value at the same index.
		for(int i=0;i<x.length;i++){
			series.add(x[i], y[i]);
		}
			
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();            
		dataset.addSeries(series);
		
		//DPI
		int density = metrics.densityDpi;
		
		//Renderer fuer den Graph
		XYSeriesRenderer renderer = new XYSeriesRenderer();      
		renderer.setColor(col);
		renderer.setLineWidth(density/50);
		renderer.setStroke(new BasicStroke(Paint.Cap.ROUND, Paint.Join.ROUND, 0, null, 0));
		
		//Plan-Graph auf Basis des Renderers erstellen
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
		mRenderer.setPanEnabled(true, false);
		mRenderer.setZoomEnabled(false, false);
		// 86400000 ms is one day, so the default window starts a day before the earliest point.
		double xMin = series.getMinX()-86400000;
		mRenderer.setPanLimits(new double[] {series.getMinX(), series.getMaxX()+86400000, 0, 0});
		// With values between 70 and 75, the y axis runs from 68 to 77.
		mRenderer.setYAxisMax(series.getMaxY()+2);
		mRenderer.setYAxisMin(series.getMinY()-2);
		// show at most the last 30 days
		if((series.getMaxX()-(30L*24*60*60*1000))>xMin) xMin = series.getMaxX()-(30L*24*60*60*1000);
		mRenderer.setXAxisMin(xMin);
		mRenderer.setXAxisMax(series.getMaxX()+86400000);
		mRenderer.setLegendTextSize(density/12);
		mRenderer.setLabelsTextSize(density/12);
		// Tilts x labels to 335 degrees so dates take less width.
		mRenderer.setXLabelsAngle(335f);
		mRenderer.setLegendHeight(density/16);
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(Color.WHITE);
		mRenderer.setMarginsColor(Color.WHITE);
		mRenderer.setAxesColor(Color.BLACK);
		mRenderer.setXLabelsColor(Color.BLACK);
		mRenderer.setYLabelsColor(0, Color.BLACK);
		// Replaces the minimum set from the data a few lines above.
		if(startZero) mRenderer.setYAxisMin(0);
		mRenderer.setGridColor(Color.GRAY);
		mRenderer.setShowLegend(false);
		mRenderer.setShowGridX(true);
		// At 320 dpi the left margin is 64 and the bottom margin is 32.
		mRenderer.setMargins(new int[] {0, density/5, density/10, 0});
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer.setXLabelsAlign(Paint.Align.RIGHT);
		mRenderer.addSeriesRenderer(renderer);
		
		// Labels the time axis as day.month.two-digit year.
		return ChartFactory.getTimeChartView(context, dataset, mRenderer, "dd.MM.yy");
	}
	
}
