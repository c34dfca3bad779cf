/*
 * Makes a chart view from dated values; LineGraphDate draws them as a time line chart.
 */
package com.fendetro.runalyze;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Date;

import org.achartengine.GraphicalView;

public interface GraphDate {

	GraphicalView getView(Context context, Date[] x, double[] y, String name, DisplayMetrics metrics, boolean startZero, int col);
	
}
