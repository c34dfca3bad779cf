/*
 * Turns a list of SimpleTraining objects into list rows. Each row shows the duration, the distance
 * rounded to two decimals, the kcal, a relative date, the time of day and the sport name. The two
 * private helpers build the duration and date texts from the training's values and from string
 * resources of the context.
 */
package com.fendetro.sportalyze.gui;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fendetro.runalyze.R;
import com.fendetro.sportalyze.domain.SimpleTraining;
import com.fendetro.sportalyze.util.Formatter;

import java.util.GregorianCalendar;
import java.util.List;

public class SimpleTrainingAdapter extends ArrayAdapter<SimpleTraining> {

	List<SimpleTraining> trainings;
	Context	 			 context;
	
	public SimpleTrainingAdapter(Context context, int resource, List<SimpleTraining> trainings) {
		super(context, resource, trainings);
		this.trainings = trainings;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.trainings_list_item, null);
		}

		
		SimpleTraining t = null;
		if(trainings != null)
			t = trainings.get(position);

		if (t != null) {
			TextView textDuration = (TextView) v.findViewById(R.id.durationTraining1);
			TextView textDistance = (TextView) v.findViewById(R.id.distanceTraining1);
			TextView textKcal   = (TextView) v.findViewById(R.id.kcalTraining1);
			TextView textDate   = (TextView) v.findViewById(R.id.dateTraining1);
			TextView textTime   = (TextView) v.findViewById(R.id.timeTraining1);
			TextView textSport = (TextView) v.findViewById(R.id.sportTraining1);

			// The duration is cut to whole units before it is split into hours, minutes and
			// seconds.
			textDuration.setText(getDurationString((int)t.getDuration()));
			// Two decimals by scaling: 5.678 becomes 567.8, which rounds to 568 and gives 5.68 km.
			textDistance.setText(Math.round(t.getDistance()*100.0)/100.0+" km");
			textKcal.setText(t.getKcal()+" kcal");
			textDate.setText(getDateString(t.getDate()));
			textTime.setText(DateFormat.format("HH:mm", t.getDate()));
			textSport.setText(t.getSport().getName());
		}

		return v;

	}
	
	/**
	 * Treats dur as seconds. Example: 3725 gives minsec 125, h 1, sec 5 and min 2, so the text is
	 * the manDuration label followed by 1:02.05. Hours are not padded, while minutes and seconds
	 * always have two digits.
	 */
	private String getDurationString(int dur){
		int h;
		int min;
		int sec;
		String hours;
		String minutes;
		String seconds;
		
		int minsec; 
		
		minsec = dur % 3600;
		h = (dur - minsec) / 3600;
		sec = minsec % 60;
		min = (minsec - sec) / 60;
		
		hours   = h+"";
		
		if(min < 10)
			minutes = "0"+min;
		else
			minutes = min+"";
		
		if(sec < 10)
			seconds = "0"+sec;
		else
			seconds = sec+"";
		
		return context.getString(R.string.manDuration)+ " " + hours + ":" + minutes + "." + seconds;
	}

	/**
	 * Compares the database strings of the given date and of now. The result is the today label
	 * for the same day, day.month. within the same year, or day.month.year otherwise, each ending
	 * in a comma and a space.
	 */
	private String getDateString(GregorianCalendar date){
		String dateString = Formatter.getDatabaseDateString(date);
		String todayString = Formatter.getDatabaseDateString(new GregorianCalendar());
		String dateText;
		String month;
		int imonth;
		String year;
		String day;
		
		if(todayString.equals(dateString))
			dateText = context.getString(R.string.today) + ", ";
		else if(todayString.split("-")[0].equals(dateString.split("-")[0])){
			
			// The middle field of the split string is taken as counting from 0 and gets 1 added,
			// so a field of 04 prints as 05.
			imonth = Integer.parseInt(dateString.split("-")[1]) + 1;
			day   = dateString.split("-")[2];
			
			if(imonth < 10)
				month = "0"+imonth;
			else
				month = imonth+"";
			
			
			dateText = day+"."+month+"., ";
		}else{
			year   = dateString.split("-")[0];
			imonth = Integer.parseInt(dateString.split("-")[1]) + 1;
			day   = dateString.split("-")[2];
			
			if(imonth < 10)
				month = "0"+imonth;
			else
				month = imonth+"";
			
			
			dateText = day+"."+month+"."+year+", ";
		}
		
		return dateText;

	}

}
