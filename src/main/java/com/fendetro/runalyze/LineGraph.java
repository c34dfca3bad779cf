/*
 * Builds a fixed achartengine line chart from parallel x and y arrays, with text labels at given x
 * positions in place of numeric ones. Line width, text sizes and margins scale with screen dpi,
 * and the background is transparent. Panning and zoom are off, and the y axis can be forced to
 * start at zero.
 */
package com.fendetro.runalyze;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class LineGraph {

	public static GraphicalView getView(Context context, double[] x, double[] y, String name, DisplayMetrics metrics, String[] labels, double[] positions, boolean startZero, int col){
		//XYMultipleSeriesDataset initialisieren
		TimeSeries series = new TimeSeries(name);
		
		// y must have at least as many entries as x.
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
		// At 320 dpi: line width 6, label and legend text 26, legend height 20.
		renderer.setLineWidth(density/50);
		renderer.setStroke(new BasicStroke(Paint.Cap.ROUND, Paint.Join.ROUND, 0, null, 0));
         
		//Plan-Graph auf Basis des Renderers erstellen
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
		mRenderer.setPanEnabled(false, false);
		mRenderer.setZoomEnabled(false, false);
		mRenderer.setLegendTextSize(density/12);
		mRenderer.setLabelsTextSize(density/12);
		mRenderer.setLegendHeight(density/16);
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(Color.TRANSPARENT);
		mRenderer.setMarginsColor(Color.argb(0, 1, 1, 1));
		mRenderer.setAxesColor(Color.BLACK);
		mRenderer.setXLabelsColor(Color.BLACK);
		mRenderer.setYLabelsColor(0, Color.BLACK);
		// No automatic numeric x labels, so only the text labels added below appear.
		mRenderer.setXLabels(0);
		
		// labels and positions are parallel; positions needs at least as many entries.
		for(int i=0;i<labels.length;i++){
			 mRenderer.addXTextLabel(positions[i], labels[i]);
		}
		
		if(startZero) mRenderer.setYAxisMin(0);
		mRenderer.setGridColor(Color.GRAY);
		mRenderer.setShowLegend(false);
		mRenderer.setShowGridX(true);
		// Margins run top, left, bottom, right; at 320 dpi the left margin is 53 and the bottom
		// margin is 32.
		mRenderer.setMargins(new int[] {0, density/6, density/10, 0});
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer.setXLabelsAlign(Paint.Align.RIGHT);
		mRenderer.addSeriesRenderer(renderer);
		
		return ChartFactory.getLineChartView(context, dataset, mRenderer);
	}
	
}
