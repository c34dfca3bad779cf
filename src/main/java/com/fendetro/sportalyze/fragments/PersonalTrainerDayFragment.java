/*
 * Shows today's entry of a beginner training plan. onCreate reads the plan start from the
 * "personal_trainer" preferences and builds a PlanBeginner, so it must run before onCreateView
 * uses plan. onCreateView asks the plan for the zero-based day index of the current date. It then
 * shows the 1-based day number, the plan name, that day's info, the day's goal and the share of
 * the plan already passed as a percentage.
 */
package com.fendetro.sportalyze.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.fendetro.runalyze.R;
import com.fendetro.sportalyze.plan.Goal;
import com.fendetro.sportalyze.plan.PlanBeginner;
import com.fendetro.sportalyze.plan.Trainingsplan;

import java.util.GregorianCalendar;

public class PersonalTrainerDayFragment extends SherlockFragment {
	
	Trainingsplan plan;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp = getActivity().getSharedPreferences("personal_trainer", Context.MODE_PRIVATE);
		// The plan starts on the stored start.
		long start = sp.getLong("start", 0);
		
		// When no start was stored, 0 is passed as the start value.
		plan = new PlanBeginner(start, getActivity());
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_personal_trainer_day, container,false);
		
		TextView textDayNr = (TextView) rootView.findViewById(R.id.text_day_nr);
		TextView textPlanName = (TextView) rootView.findViewById(R.id.text_plan_name);
		TextView textInfo = (TextView) rootView.findViewById(R.id.text_info_day);
		
		// dayNr is zero-based; the label adds 1, so index 0 shows as day 1.
		int dayNr = plan.getDayNr(new GregorianCalendar());
		
		textDayNr.setText(getString(R.string.text_day)+" "+(dayNr+1));
		textPlanName.setText(plan.getName());
		textInfo.setText(plan.getDayInfo(dayNr));
		
		Goal goal = plan.getGoal(dayNr);
		
		TextView textGoal = (TextView) rootView.findViewById(R.id.text_goal);
		TextView textProgress = (TextView) rootView.findViewById(R.id.text_progress);
		TextView textWeight = (TextView) rootView.findViewById(R.id.text_weight);
		TextView textUmsatz = (TextView) rootView.findViewById(R.id.text_umsatz);
		
		
		textGoal.setText(goal.getGoalString());
		// The percentage is computed in tenths and then cut by integer division. With dayNr 5 and
		// 30 days: 5/30*1000 = 166.67, which rounds to 167, and 167/10 = 16 in long arithmetic, so
		// the text is "16%" with the fraction dropped.
		textProgress.setText(""+(Math.round((double)dayNr/(double)plan.getDays()*1000)/10)+"%");
		

		return rootView;
	}
	
}
