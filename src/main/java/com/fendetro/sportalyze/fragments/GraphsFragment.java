package com.fendetro.sportalyze.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.fendetro.runalyze.LineGraph;
import com.fendetro.runalyze.R;

import org.achartengine.GraphicalView;

public class GraphsFragment extends SherlockFragment {

    int[] distArray, timeArray, altiArray;

    double time = 0, tempTime = 0, duration = 0, partTime = 0,
	    partDistance = 0, partAltitude = 0, speed = 0;

    LinearLayout chart, altitudeChart;

    double[] x, y, z;
    String[] labels;
    double[] positions;

    long trainingId;

    /**
     * The activity the graph task started in, read on the worker thread where getActivity may
     * already be null.
     */
    private Activity activity;

    /**
     * Overwritten in calcValues from the screen width; 70 is only the starting value.
     */
    int parts = 70;

    // -------------------------------------------------------------------

    private boolean ready = false;

    // -------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View rootView = inflater.inflate(R.layout.graphs, container, false);

	duration = 0;
	// time accumulates inside allPoints and split, so it is reset whenever a new view is created.
	time = 0;

	chart = (LinearLayout) rootView.findViewById(R.id.mainChart);
	altitudeChart = (LinearLayout) rootView.findViewById(R.id.altitudeChart);

	return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	trainingId = getActivity().getIntent().getExtras().getLong("id");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);

	// Save Graphs data
	if (distArray != null) {
	    outState.putIntArray("dist", distArray);
	    outState.putIntArray("time", timeArray);
	    outState.putIntArray("alti", altiArray);
	}
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
	super.onViewStateRestored(savedInstanceState);

	if (savedInstanceState != null) {
	    if (savedInstanceState.containsKey("dist")) {
		distArray = savedInstanceState.getIntArray("dist");
		timeArray = savedInstanceState.getIntArray("time");
		altiArray = savedInstanceState.getIntArray("alti");
		ready = true;
	    }
	}

	// Data restored from the bundle sets ready itself, so the graph is built here right away.
	if (ready) {
	    createGraph();
	}

	ready = true;
    }

    @Override
    public void onResume() {
	super.onResume();
    }

    /*
     * Method to create the charts
     */
    public void makeGraphs(int[] dist, int[] time, int[] alti) {
	// Saves acquired data to Object
	this.distArray = dist;
	this.timeArray = time;
	this.altiArray = alti;

	// Empty or null data does not set ready, so a later restore or call can still trigger the
	// build. A fragment whose activity is gone (the screen was rotated) builds nothing.
	if (dist != null && dist.length > 0) {
	    if (ready && getActivity() != null) {
		createGraph();
	    }

	    ready = true;
	}
    }

    private void createGraph() {
	activity = getActivity();
	new CreateGraphTask().execute();
    }

    /*
     * Method to calculate the values of the charts
     */
    private void calcValues() {
	x = null;
	y = null;
	z = null;

	labels = null;
	positions = null;

	DisplayMetrics metrics = new DisplayMetrics();
	activity.getWindowManager().getDefaultDisplay()
		.getMetrics(metrics);
	// Screen width in whole inches, 25 points per inch. For example, 2.4 in rounds to 2, giving 50
	// parts.
	int width = Math.round(metrics.widthPixels / metrics.xdpi);
	parts = width * 25;

	// With fewer samples than parts, every sample is plotted and nothing is averaged.
	if (parts >= distArray.length) {
	    allPoints();
	} else {
	    split();
	}
    }

    /*
     * Method to calculate all the Points
     */
    private void allPoints() {
	if (distArray.length > 0) {
	    // Creates Arrays, with room for the first values even for a single sample
	    x = new double[Math.max(distArray.length - 1, 1)];
	    y = new double[Math.max(distArray.length - 1, 1)];
	    z = new double[Math.max(distArray.length - 1, 1)];

	    // Starts at Index 2 if there are enough values
	    int start = 0;

	    if (distArray.length > 2)
		start = 2;

	    // Saves the first values
	    x[0] = 0;
	    y[0] = 0;
	    z[0] = altiArray[start];

	    // Copies the remaining values into the arrays
	    for (int i = 1; i < distArray.length - 1; i++) {
		// Time samples are per-step deltas in milliseconds, summed here into seconds for the x
		// axis.
		tempTime = timeArray[i + 1];
		tempTime /= 1000;
		time += tempTime;

		if (timeArray[i + 1] != 0) {
		    speed = distArray[i + 1];
		    speed /= timeArray[i + 1];
		    // The integer expression equals 3600. Distance per millisecond times 3600 gives km/h
		    // if distances are in metres. For example, 50 over 10000 ms gives 18.
		    speed *= 1000 * 3600 / 1000;
		} else {
		    speed = 0;
		}

		x[i] = time;
		y[i] = speed;
		z[i] = altiArray[i + 1];
	    }

	    // Writes the values of the labels
	    labels = new String[] { "0", getFormat(time / 3),
		    getFormat(time * 2 / 3), getFormat(time) };
	    positions = new double[] { 0, time / 3, time * 2 / 3, time };
	}
    }

    /*
     * Method to calculate the avarage of the data
     */
    private void split() {
	if (distArray.length > 0) {
	    // Creates the arrays
	    x = new double[parts + 1];
	    y = new double[parts + 1];
	    z = new double[parts + 1];

	    int start = 0;

	    // Starts at Index 2 if there are enough values
	    if (distArray.length > 2)
		start = 2;

	    // Saves the first values
	    x[0] = 0;
	    y[0] = 0;
	    z[0] = altiArray[start];

	    // Writes second values
	    x[1] = timeArray[1] / 1000.0;
	    y[1] = 0;
	    if (distArray.length > 2)
		z[1] = altiArray[start];
	    else
		z[1] = altiArray[1];

	    // Calculates the total duration
	    for (int i = 0; i < distArray.length; i++) {
		tempTime = timeArray[i];
		tempTime /= 1000;
		duration += tempTime;
	    }

	    // ---

	    int count;

	    // Delta Time
	    double deltaTime = duration / parts;

	    // Number of points over which was avaraged
	    count = 0;

	    // Counter
	    start = 2;
	    double i = 0;
	    int pos = 2;

	    /*
	     * Counts the values which lie within the deltaTime and averages
	     * them
	     */
	    for (pos = 2; i <= duration + 0.1 && pos < parts + 1; i += deltaTime, pos++) {
		// Saves to be avaraged
		partDistance = 0;
		partTime = 0;
		partAltitude = 0;
		count = 0;

		for (int j = start; j < distArray.length; j++) {
		    tempTime = timeArray[j];
		    tempTime /= 1000;

		    // The 0.1 s tolerance keeps samples that fall on a bucket edge from being lost to
		    // rounding.
		    if (time + tempTime <= i + deltaTime + 0.1) {
			time += tempTime;

			partDistance += distArray[j];
			partTime += tempTime;
			partAltitude += altiArray[j];

			count++;
		    } else {
			// The next bucket resumes at the first sample that did not fit.
			start = j;
			break;
		    }
		}

		// Calculates the avarage
		if (count != 0)
		    partAltitude /= count;
		else
		    partAltitude = altiArray[altiArray.length - 1];

		// Speed only if time != 0
		if (partTime != 0) {
		    speed = partDistance / partTime;
		    // Metres per second times 3.6 gives km/h.
		    speed *= 3.6;
		} else {
		    if (pos != 0)
			speed = y[pos - 1];
		    else
			speed = 0;
		}

		// Saves to Array
		x[pos] = time;
		y[pos] = speed;
		z[pos] = partAltitude;
	    }

	    // Writes labels
	    labels = new String[] { getFormat(time / 3), getFormat(time * 2 / 3),
		    getFormat(time) };
	    positions = new double[] { time / 3, time * 2 / 3, time };
	}

    }

    /*
     * Method to format seconds as a time string
     */
    private String getFormat(double seconds) {
	// Seconds are formatted as h:mm:ss, or m:ss under an hour. For example, 3725 gives 1:02:05 and
	// 125 gives 2:05.
	long time = Math.round(seconds);

	int min;
	int h = Math.round(time / 3600);
	time %= 3600;
	min = Math.round(time / 60);
	time %= 60;
	long s = time;

	String stmin = "";
	String sts = "";

	if (min < 10)
	    stmin = "0" + min;
	else
	    stmin = "" + min;

	if (s < 10)
	    sts = "0" + s;
	else
	    sts = "" + s;

	if (h > 0)
	    return h + ":" + stmin + ":" + sts;
	else
	    return min + ":" + sts;
    }

    // -------------------------------------------------------------------

    @Override
    public void onDestroy() {
	super.onDestroy();
    }

    // -------------------------------------------------------------------

    public static double median(Object objects[]) {
	// Expects a sorted, non-empty array of Double. For an even length, the two middle values are
	// averaged.
	int middle = objects.length / 2;

	return objects.length % 2 == 1 ? (Double) objects[middle]
		: ((Double) objects[middle - 1] + (Double) objects[middle]) / 2;
    }

    // -------------------------------------------------------------------

    // Asynctask to make LineGraph
    private class CreateGraphTask extends AsyncTask<Void, Void, DisplayMetrics> {
	private ProgressDialog dialog;

	@Override
	protected void onPreExecute() {
	    dialog = new ProgressDialog(getActivity());
	    dialog.setMessage(getString(R.string.loading));
	}

	@Override
	protected DisplayMetrics doInBackground(Void... params) {
	    // The point calculation runs off the UI thread. Only the views are built in onPostExecute.
	    calcValues();

	    DisplayMetrics metrics = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay()
		    .getMetrics(metrics);

	    return metrics;
	}

	@Override
	protected void onPostExecute(DisplayMetrics metrics) {
	    // The fragment may have been detached while the task ran. Without an activity there is
	    // nothing to draw into.
	    if (getActivity() != null) {
		GraphicalView line, altitudeGraph;

		line = LineGraph.getView(getActivity().getApplicationContext(),
			x, y, getString(R.string.speedAxis), metrics, labels,
			positions, true, Color.rgb(51, 181, 229));

		// Altitude array
		altitudeGraph = LineGraph.getView(getActivity()
			.getApplicationContext(), x, z,
			getString(R.string.altitudeAxis), metrics, labels,
			positions, false, Color.rgb(153, 204, 0));

		// Add Graphs
		chart.addView(line, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT));

		altitudeChart.addView(altitudeGraph, new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	    }
	}

    }
}
