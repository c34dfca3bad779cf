/*
 * Shows a run split into intervals of a chosen number of kilometres. Each interval gets a table
 * row with its distance, time, speed and climb, plus there is a totals row and the times of the
 * fastest and slowest interval. The host supplies per-sample distance, time and altitude arrays
 * through makeTables. The ready flag lets GetTableTask start only after both that call and
 * onViewStateRestored have happened, in either order. GetTableTask builds the rows through getRows
 * and getAvg, which format cells with getTextView and getTimeTextView, and changing the interval
 * in the dialog rebuilds the rows directly.
 */
package com.fendetro.sportalyze.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.fendetro.runalyze.R;
import com.fendetro.runalyze.Training;

public class SplitFragment extends SherlockFragment{

	/**
	 * The hosting activity must implement this, since the fragment casts the activity to it to
	 * switch the parent's touch interception on or off.
	 */
	public interface SplitCallback {
		void setParentScroll(boolean v);
	}

	EditText inputSplit;
	/**
	 * Interval length in km; 0 means not chosen yet, and getRows then picks a default.
	 */
	int splitKm;
	TableLayout splitTable;
	/**
	 * Parallel per-sample arrays: distance in metres and time in milliseconds, as getRows divides
	 * both by 1000, and an altitude per sample.
	 */
	int[] distArray, timeArray, altiArray;
	/**
	 * Cached interval rows; GetTableTask builds them only while null, and the split dialog
	 * replaces them.
	 */
	TableRow[] rows;
	TableRow avg;
	int rowIndex;
	long trainingId;

	/**
	 * Per-interval results filled by getRows, index i being the i-th interval: cumulative
	 * distance, speed in km/h, time in seconds and climb.
	 */
	double[] aDistance;
	double[] aSpeed;
	long[] aTime;
	double[] aAlti;

	TextView tFastest;
	TextView tSlowest;
	TableLayout avgTable;
	TextView tMin, tMax;
	
	boolean first = true;
	
	/**
	 * Set by whichever of makeTables and onViewStateRestored runs first; the second one then
	 * starts GetTableTask, so the table is built only once the data and the restored view both
	 * exist.
	 */
	private boolean ready = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.split, container, false);

		tFastest = (TextView) rootView.findViewById(R.id.fastestInterval);
		tSlowest = (TextView) rootView.findViewById(R.id.slowestInterval);
		avgTable = (TableLayout) rootView.findViewById(R.id.avgTable);
		splitTable = (TableLayout) rootView.findViewById(R.id.splitTable);
		inputSplit = (EditText) rootView.findViewById(R.id.kmSplit);
		// The field takes no keyboard input; a click opens the number dialog instead.
		inputSplit.setInputType(InputType.TYPE_NULL);
		inputSplit.setClickable(true);
		inputSplit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showInputDialog();
			}
		});
		
		ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scroll);
		// While a finger is down, the activity is told to keep the parent from taking the touch,
		// so drags scroll this list; returning false leaves the event to the ScrollView.
		scrollView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					requestDisallowParentInterceptTouchEvent(true);
				}

				if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL))
				{
					requestDisallowParentInterceptTouchEvent(false);
				}

				return false;
			}
		});
		
		return rootView;
	}

	private void requestDisallowParentInterceptTouchEvent(boolean disallowIntercept){
		// The cast throws if the activity does not implement SplitCallback.
		if(getActivity()!=null){
			((SplitCallback) getActivity()).setParentScroll(disallowIntercept);
		}		
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
	
		super.onViewStateRestored(savedInstanceState);

		// Saved arrays mean the data is already here, so the task can run now without waiting for
		// makeTables.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("dist")) {
				distArray = savedInstanceState.getIntArray("dist");
				timeArray = savedInstanceState.getIntArray("time");
				altiArray = savedInstanceState.getIntArray("alti");
				ready = true;
			}
		}

		if(ready && getActivity() != null)
			new GetTableTask().execute();
		
		ready = true;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getActivity().getIntent();
		Bundle extras = intent.getExtras();
		// Training id from the activity intent; getAvg loads the totals with it.
		trainingId = extras.getLong("id");

		if (savedInstanceState != null)
			splitKm = savedInstanceState.getInt("splitKm", 0);
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("splitKm", splitKm);
		// Arrays exist only once makeTables has supplied them, and the dist key tells
		// onViewStateRestored they were saved.
		if (distArray != null) {
			outState.putIntArray("dist", distArray);
			outState.putIntArray("time", timeArray);
			outState.putIntArray("alti", altiArray);
		}
	}

	private void showInputDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.alertSplit);

		final EditText kmInput = new EditText(getActivity());
		InputFilter[] FilterArray = new InputFilter[1];
		// Two digits at most, so 1 to 99 km; entering 0 leaves the split unset and getRows picks
		// the default.
		FilterArray[0] = new InputFilter.LengthFilter(2);
		kmInput.setFilters(FilterArray);

		kmInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		builder.setView(kmInput);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				try {
					// A failed parse keeps the previous splitKm.
					splitKm = Integer.parseInt(kmInput.getText().toString());
				} catch (Exception e) {
					//bekommt keine number raus
				}
				inputSplit.setText(Integer.toString(splitKm));

				// Rows are rebuilt on the UI thread right away, outside GetTableTask.
				rows = getRows();

				TableLayout splitTable = (TableLayout) getView().findViewById(R.id.splitTable);

				splitTable.removeAllViews();

				if (rows != null) {
					// A view can have only one parent, so rows still held by another table are
					// detached first.
					if (rows[0].getParent() != null){
						((TableLayout) rows[0].getParent()).removeAllViews();
					}

					for (int i = 0; i < rows.length; i++) {
						splitTable.addView(rows[i], new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
					}
					tFastest.setText(tMin.getText());
					tSlowest.setText(tMax.getText());
				}
			}
		});
		builder.show();
	}

	private TableRow[] getRows() {

		TableRow[] tempRows = null;

		int dist = 0;

		if (distArray != null) {
			for (int i : distArray)
				dist += i;
		}

		// Default split: more than 30 km uses 10 km, otherwise 1 km; 42195 m gives ceil(4.2195) =
		// 5 intervals of 10 km.
		if (dist > 30000 && splitKm == 0)
			splitKm = 10;
		else if (splitKm == 0)
			splitKm = 1;

		double distance = (double) dist / 1000;
		double currentDist = 0;
		long currentTime = 0;
		double currentAlti = 0;
		int tempTime;
		double tempDist;
		double intervalDistance = 0;
		int start = 0;
		double nowAlti = 0, lastAlti = 0;

		// Without any distance there are no intervals, and no rows are built.
		if (distArray != null && dist > 0) {
		
			// One slot per started interval: 25.3 km at 5 km gives ceil(5.06) = 6 intervals, the
			// last one short.
			aDistance = new double[(int) Math.ceil(distance / splitKm)];
			aTime = new long[(int) Math.ceil(distance / splitKm)];
			aSpeed = new double[(int) Math.ceil(distance / splitKm)];
			aAlti = new double[(int) Math.ceil(distance / splitKm)];
	
			tempRows = new TableRow[(int) Math.ceil(distance / splitKm)];

			for (int i = 0; i < Math.ceil(distance / splitKm); i++) {

				// Samples are consumed from start while the interval stays within splitKm; the
				// first sample that would overshoot ends this interval and becomes the start of
				// the next.
				for (int j = start; j < distArray.length; j++) {

					tempDist = distArray[j];
					tempDist = tempDist / 1000;
					if (currentDist + tempDist <= splitKm) {
						currentDist = currentDist + tempDist;
						tempTime = timeArray[j];
						// Milliseconds are summed, so the sub-second parts of the samples add up.
						currentTime += tempTime;

						// The altitude reference is taken from the current sample while both
						// values are still 0 or lastAlti is -100; after that a new altitude is
						// read only at sample indices divisible by 24.
						if ((nowAlti == 0 && lastAlti == 0) || lastAlti == -100) {
							nowAlti = altiArray[j];
							lastAlti = altiArray[j];
						} else {
							if (j % 24 == 0) {
								nowAlti = altiArray[j];
							}
						}

						//Wenn die Verrechnung der Höhenwerte noch nicht durchgeführt wurde
						if (nowAlti == 0)
							nowAlti = lastAlti;

						// Only rises add to the climb; descents just move the reference.
						if (nowAlti > lastAlti)
							currentAlti += (nowAlti - lastAlti);
						lastAlti = nowAlti;
					} else {
						start = j;
						break;
					}
				}
				intervalDistance += currentDist;
				// Every interval but the last shows the running total rounded to whole km; the
				// last shows the exact total distance.
				if (i < (Math.ceil(distance / splitKm) - 1))
					aDistance[i] = Math.round(intervalDistance);
				else
					aDistance[i] = intervalDistance;

				// Milliseconds become seconds; speed is km per second times 3600, so 1 km in
				// 300000 ms gives 1 / 300 * 3600 = 12.0 km/h.
				aTime[i] = Math.round(currentTime / 1000.0);
				aSpeed[i] = currentDist;
				aSpeed[i] /= currentTime / 1000.0;
				aSpeed[i] *= 3600;
				aAlti[i] = currentAlti;
				
				TextView tDist;
				if ((i != (Math.ceil(distance / splitKm) - 1))) {
					tDist = getTextView(aDistance[i], false, "");
				} else {
					tDist = getTextView(distance, false, "");
				}
				TextView tTime = getTimeTextView(aTime[i]);
				TextView tSpeed = getTextView(aSpeed[i], false, "");
				TextView tAlti = getTextView(aAlti[i], true, " m");

				TableRow row = new TableRow(getActivity());
				row.addView(tDist);
				row.addView(tTime);
				row.addView(tSpeed);
				row.addView(tAlti);

				tempRows[i] = row;

				//neu beginnen und anfangen
				currentDist = 0;
				currentTime = 0;
				currentAlti = 0;
			}
		
			double[] aSpeedRound;
			// dem array für die Anzeige anpassen
			aSpeedRound = new double[aSpeed.length];
			// Speeds are compared at one decimal, as displayed, so splits that show the same speed
			// count as tied.
			for (int i = 0; i < aSpeed.length; i++) {

				aSpeedRound[i] = aSpeed[i];
				aSpeedRound[i] = Math.round(aSpeedRound[i] * 10);
				aSpeedRound[i] /= 10;
			}

			/*berechnen ob ein Split schneller als der andere ist */
			//Index des schnellsten Splits
			int idMin[] = new int[aTime.length];

			int idFree = 0;

			long aMax = 0, aMin = 0;
			double aSpeedMin = 0, aSpeedMax = 0;
			// aMin ends as the time of the highest speed and aMax as the time of the lowest, while
			// idMin collects indices of splits at the highest speed.
			for (int i = 0; i < aTime.length; i++) {

				if (i == 0) {
					aMax = aTime[i];
					aMin = aTime[i];

					aSpeedMin = aSpeedRound[i];
					aSpeedMax = aSpeedRound[i];
				} else {

					if (aSpeedRound[i] < aSpeedMax) {
						aMax = aTime[i];
						aSpeedMax = aSpeedRound[i];
					}
					if (aSpeedRound[i] > aSpeedMin) {
						aMin = aTime[i];
						aSpeedMin = aSpeedRound[i];
						idFree = 0;
						idMin[idFree] = i;

					}
					if (aSpeedRound[i] == aSpeedMin) {
						idFree++;
						idMin[idFree] = i;
					}
				}
			}
			// tMin feeds the fastest label and tMax the slowest.
			tMin = getTimeTextView(aMin);
			tMax = getTimeTextView(aMax);

			//Zeitaufwand für jeden schnellsten Split
			double prev = 0;

			int idMinFinally[] = new int[idMin.length];
			int idFreeFinally = 0;

			// Among the splits tied on top speed, those with the shortest time are kept.
			for (int i = 0; i <= idFree; i++) {
				if (i == 0) {
					prev = aTime[idMin[i]];
					idMinFinally[idFreeFinally] = idMin[i];
				} else {
					if (aTime[idMin[i]] < prev) {
						prev = aTime[idMin[i]];
						idFreeFinally = 0;
						idMinFinally[idFreeFinally] = idMin[i];
					}
					if (aTime[idMin[i]] == prev) {
						idFreeFinally++;
						idMinFinally[idFreeFinally] = idMin[i];
					}

				}

			}

			// The chosen fastest splits get a green background.
			for (int i = 0; i <= idFreeFinally; i++)
				tempRows[idMinFinally[i]].setBackgroundColor(Color.rgb(153, 204, 0));
			
		}
		return tempRows;
	}

	/**
	 * The totals come from the stored training, not from the sample sums. Only the climb is summed
	 * from aAlti, so getRows must have run first; without intervals the climb is 0.
	 */
	private TableRow getAvg() {

		// Loads the stored training by id on every call; GetTableTask calls this only while avg is
		// null.
		Training training = new Training();
		training.setFromDb(trainingId);

		double sumDist = training.getDistance();
		long sumTime = training.getDuration();

		// Same formula as the splits: distance divided by duration, times 3600.
		double avgSpeed = sumDist;
		avgSpeed = avgSpeed / sumTime;
		avgSpeed *= 3600;

		double sumAlti = 0;

		if (aAlti != null)
			for (double alti : aAlti)
				sumAlti += alti;

		TextView tDist = getTextView(sumDist, false, "");
		TextView tTime = getTimeTextView(sumTime);
		TextView tSpeed = getTextView(avgSpeed, false, "");
		TextView tAlti = getTextView(sumAlti, true, " m");

		TableRow row = new TableRow(getActivity());
		row.addView(tDist);
		row.addView(tTime);
		row.addView(tSpeed);
		row.addView(tAlti);
		return row;
	}

	private TextView getTextView(double value, boolean round, String append) {
		TextView ret = null;
		// Without an activity no view can be created, so null is returned.
		if (getActivity() == null)
			ret = null;
		else {
			ret = new TextView(getActivity());
			double d;
			// One decimal: 12.345 gives d = 123 and "12.3"; with round set, Math.round(12.3) = 12,
			// so the climb shows "12 m".
			d = Math.round(value * 10);

			if (round)
				ret.setText(Math.round(d / 10) + append);
			else
				ret.setText((d / 10) + append);

			ret.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
			ret.setGravity(Gravity.CENTER);
		}
		return ret;
	}

	private TextView getTimeTextView(long value) {
		TextView ret = new TextView(getActivity());

		String minut, sec;
		// Seconds to h:mm:ss, with hours only when nonzero: 3725 gives 1:02:05, 125 gives 02:05.
		long h = value / 3600;
		long l = value % 3600;
		long min = l / 60;
		long s = l % 60;

		if (min < 10)
			minut = "0" + min;
		else
			minut = "" + min;
		if (s < 10)
			sec = "0" + s;
		else
			sec = "" + s;
		if (h != 0)
			ret.setText(h + ":" + minut + ":" + sec);
		else
			ret.setText(minut + ":" + sec);

		ret.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
		ret.setGravity(Gravity.CENTER);

		return ret;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Replaces the sample arrays but not cached rows, which GetTableTask rebuilds only while null.
	 */
	public void makeTables(final int[] dist, final int[] time, final int[] alti) {

		distArray = dist;
		timeArray = time;
		altiArray = alti;

		//getActivity zeigt auf ein richtiges Activityobjekt
		if (ready && getActivity() != null)
			new GetTableTask().execute();
		
		ready = true;
	}

	private class GetTableTask extends AsyncTask<Void, Void, TableRow[]> {

		/**
		 * Builds rows and totals only when not cached, so a rerun after recreation reuses them.
		 */
		protected TableRow[] doInBackground(Void... args) {

			if (rows == null)
				rows = getRows();
			
			if (avg == null)
				avg = getAvg();

			return rows;
		}

		protected void onPostExecute(final TableRow[] params) {

			// Shows the split length, which getRows may have set to its default.
			inputSplit.setText(splitKm + "");

			if (tMin != null) {
				tFastest.setText(tMin.getText());
				tSlowest.setText(tMax.getText());
			}

			avgTable.removeAllViews();

			if (avg != null) {

				// Cached totals may still sit in the table of an earlier view, so they are
				// detached before being added here.
				if (avg.getParent() != null){
					((TableLayout) avg.getParent()).removeAllViews();
				}

				avgTable.addView(avg, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

			}
			
			splitTable.removeAllViews();

			if (rows != null) {

				if (rows[0].getParent() != null){
					((TableLayout) rows[0].getParent()).removeAllViews();
				}

				for (int i = 0; i < rows.length; i++)
					splitTable.addView(rows[i], new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
		
			}
		}
	}
}
