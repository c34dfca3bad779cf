/*
 * Shows two graphs for a chosen statistic period: kilocalories per training as bars and body
 * weight over time as a line. onCreateView draws zero-value placeholders and starts a
 * CreateGraphTask. The task runs calcValues in the background, which swaps in a new line and bar
 * list, and then its onPostExecute calls createGraphs to bind them to the views and label the
 * weight axis. The period is held in range: refresh sets it, onSaveInstanceState stores it and
 * onCreateView reads it back. createGraphs also runs from onResume, so it must handle both the
 * placeholders and loaded data.
 */
package com.fendetro.sportalyze.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.echo.holographlibrary.Bar;
import com.echo.holographlibrary.BarGraph;
import com.echo.holographlibrary.Line;
import com.echo.holographlibrary.LineGraph;
import com.echo.holographlibrary.LinePoint;
import com.fendetro.runalyze.R;
import com.fendetro.runalyze.StatsActivity;
import com.fendetro.runalyze.TrainingDetailsActivity;
import com.fendetro.sportalyze.domain.Measure;
import com.fendetro.sportalyze.domain.SimpleTraining;
import com.fendetro.sportalyze.domain.StatisticPeriod;
import com.fendetro.sportalyze.service.StandardStatisticService;
import com.fendetro.sportalyze.service.StatisticService;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class StatsGraphFragment extends SherlockFragment implements StatsActivity.StatisticRefreshable {
	/**
	 * Passed to the service as the limit on how many weight measures it returns.
	 */
	private final static int MEASURE_LIMIT = 15;
	/**
	 * Passed to the service as the limit on how many trainings it returns for the calorie bars.
	 */
	private final static int TRAINING_LIMIT = 8;
	
	// Replaced whole by the load task, so the UI thread reads either the old or the new values.
	private volatile Line line;
	private volatile ArrayList<Bar> bars;
	
	/**
	 * The period shown; it stays ALL until refresh or a restored state changes it.
	 */
	private StatisticPeriod range = StatisticPeriod.ALL;
	
	/**
	 * The latest load task; onDestroyView reaches its progress dialog through this field.
	 */
	private CreateGraphTask task;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.stats_graphs, container, false);
		
		// The single zero bar and the (0,0) point give both graphs something to draw until the
		// task has finished.
		bars = new ArrayList<Bar>();
		line = new Line();
		line.addPoint(new LinePoint(0,0));
		line.setColor(getResources().getColor(android.R.color.holo_green_light));
		
		BarGraph barGraph = (BarGraph) rootView.findViewById(R.id.graph_kcal);
		
		Bar b = new Bar();
		b.setValue(0);
		
		bars.add(b);

		barGraph.setBars(bars);

		LineGraph lineGraph = (LineGraph) rootView.findViewById(R.id.graph_weight);
		
		lineGraph.addLine(line);
		// A fixed 0 to 1 Y range keeps the single placeholder point drawable.
		lineGraph.setRangeY(0, 1);
		lineGraph.setLineToFill(0);
		

		// Only a saved state that holds "range" overrides the current period, so a first start
		// keeps ALL.
		if (savedInstanceState != null && savedInstanceState.containsKey("range")) {
			range = (StatisticPeriod) savedInstanceState.getSerializable("range");

		}
		
		// Started after the views exist, because onPostExecute draws into them through
		// createGraphs.
		task = new CreateGraphTask();
		task.execute(range);
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		createGraphs();
	}
	
	private void openTraining(long id) {
		// An id of -1 opens nothing; any other id goes to the details screen under the "id" extra.
		if (id != -1) {
			Intent intent = new Intent(getActivity(), TrainingDetailsActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
		}
	}
	
	private void createGraphs() {
		// With no view, for example when a task finishes after the view is gone, nothing is drawn;
		// the next onResume redraws from the stored fields.
		if (getView() != null) {
			BarGraph barGraph = (BarGraph) getView().findViewById(R.id.graph_kcal);
			barGraph.setBars(bars);
			barGraph.setShowAxisLabel(false);
			barGraph.setOnBarClickedListener(new BarGraph.OnBarClickedListener() {

				@Override
				public void onClick(int index, Bar b) {
					openTraining(b.getId());
				}
				
			});
			
			LineGraph lineGraph = (LineGraph) getView().findViewById(R.id.graph_weight);
			// Lines are cleared before the size check, so an empty measure list leaves the weight
			// graph with no line at all.
			lineGraph.removeAllLines();
			if (line.getSize() != 0) {
				lineGraph.addLine(line);
				// Pads the Y range by one below the minimum and rounds it up one above the
				// maximum; if the graph reports 70.4 and 72.3, the range becomes 69.4 to 74.
				lineGraph.setRangeY(Math.abs(lineGraph.getMinY() - 1), (float)Math.ceil(lineGraph.getMaxY() + 1));
				lineGraph.setRangeX(lineGraph.getMinX(), lineGraph.getMaxX());
				lineGraph.setLineToFill(0);
				
				TextView textMin = (TextView) getView().findViewById(R.id.text_min);
				textMin.setText((int) Math.abs(lineGraph.getMinY() - 1) + "kg");
				
				TextView textMax = (TextView) getView().findViewById(R.id.text_max);
				textMax.setText((int) Math.ceil(lineGraph.getMaxY() + 1) + "kg");
				
				TextView textDateMin = (TextView) getView().findViewById(R.id.text_date_min);
				GregorianCalendar date = new GregorianCalendar();
				// X values are the measures' epoch milliseconds, so the two ends of the X axis
				// convert back into the dates shown under the graph.
				date.setTimeInMillis((long)lineGraph.getMinX());
				String d = (String) DateFormat.format("dd.MM.yyyy", date.getTime());
				textDateMin.setText(d);
				
				TextView textDateMax = (TextView) getView().findViewById(R.id.text_date_max);
				date.setTimeInMillis((long)lineGraph.getMaxX());
				d = (String) DateFormat.format("dd.MM.yyyy", date.getTime());
				textDateMax.setText(d);
			}
		}
	}
	
	/**
	 * Runs on the background thread and builds a new line and bars, which replace the fields only
	 * when complete; drawing waits for onPostExecute.
	 */
	private void calcValues(StatisticPeriod range, Context context) {
		StatisticService service = new StandardStatisticService(context);
		List<Measure> measures = service.getMeasuresForGraph(range, MEASURE_LIMIT);
		
		Line line = new Line();
		line.setColor(Color.parseColor("#FFBB33"));
		line.setStrokeWidth(10);
		// Both loops walk the service's lists from last to first, so points and bars come out in
		// the reverse of the order the service returns them.
		for (int i=measures.size()-1; i>=0; --i) {
			Measure m = measures.get(i);
			LinePoint p = new LinePoint();
			p.setX(m.getDate().getTimeInMillis());
			p.setY(m.getWeight());
			line.addPoint(p);
		}
		
		List<SimpleTraining> trainings = service.getTrainingsForGraph(range, TRAINING_LIMIT);
		
		ArrayList<Bar> bars = new ArrayList<Bar>();
		
		for (int i=trainings.size()-1; i>=0; --i) {
			SimpleTraining t = trainings.get(i);
			Bar b = new Bar();
			b.setId(t.getId());
			b.setColor(Color.parseColor("#99CC00"));
			b.setValue(t.getKcal());
			b.setValueString(String.valueOf(t.getKcal()));
			
			bars.add(b);
		}
		
		service.close();
		this.line = line;
		this.bars = bars;
	}
	
	private class CreateGraphTask extends AsyncTask<StatisticPeriod, Void, Void> {
		private ProgressDialog dialog;
		private Context context;
		
		@Override
		protected void onPreExecute() {
			// The context is taken on the UI thread before the work starts, so that doInBackground
			// can open the service with it.
			context = StatsGraphFragment.this.getActivity();
			dialog = new ProgressDialog(context);
			dialog.setMessage(StatsGraphFragment.this.getActivity().getString(R.string.loading));
			dialog.show();
		}
		
		@Override
		protected Void doInBackground(StatisticPeriod... range) {
			calcValues(range[0], context);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void params) {
			// Draws the new data first and hides the loading dialog only afterwards.
			createGraphs();
			
			dialog.dismiss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("range", range);
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void refresh(StatisticPeriod range) {
		// The period is stored even when the fragment is detached, so it is still saved and used
		// by the next onCreateView.
		this.range = range;
		if (getActivity() != null) {
			task = new CreateGraphTask();
			task.execute(range);
		}
	}
	
	@Override
	public void onDestroyView() {
		// The progress dialog belongs to the activity that goes with this view.
		task.dialog.dismiss();
		super.onDestroyView();
	}
}
