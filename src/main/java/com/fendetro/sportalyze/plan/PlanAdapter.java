/*
 * Shows each Trainingsplan as a list row with its name and description, and a tap on a row starts
 * that plan. The click handler stores the plan's start and end times and its id in the
 * personal_trainer preferences. It then opens PersonalTrainerDayActivity, so that activity finds
 * the values already written.
 */
package com.fendetro.sportalyze.plan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendetro.runalyze.PersonalTrainerDayActivity;
import com.fendetro.runalyze.R;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class PlanAdapter extends ArrayAdapter<Trainingsplan> {

	ArrayList<Trainingsplan> objects;
	Context					 context;
	
	public PlanAdapter(Context context, int resource,
			ArrayList<Trainingsplan> objects) {
		super(context, resource, objects);
		this.objects = objects;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_item_plan, null);
		}

		
		Trainingsplan t = null;
		if(objects != null)
			t = objects.get(position);

		if (t != null) {
			TextView textName = (TextView) v.findViewById(R.id.text_name);
			TextView textDescription   = (TextView) v.findViewById(R.id.text_description);
			
			ImageView imageView = (ImageView) v.findViewById(R.id.image);
			
			
			
			textName.setText(t.getName());
			textDescription.setText(t.getDescription());
			
		}
		
		// Made final so the anonymous listener can read this row's plan; each time the row is
		// bound, a new listener replaces the old one.
		final Trainingsplan trainingsplan = t;
		
		  v.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View arg0) {
			         
			      	SharedPreferences sp = context.getSharedPreferences("personal_trainer", Context.MODE_PRIVATE);
					
					GregorianCalendar g = new GregorianCalendar();
					
					// Cuts the time to local midnight, so start is the beginning of today and end
					// is getDays() calendar days later; for a 28-day plan that is midnight 28 days
					// on.
					g.set(GregorianCalendar.HOUR_OF_DAY, 0);
					g.set(GregorianCalendar.MINUTE, 0);
					g.set(GregorianCalendar.SECOND, 0);
					g.set(GregorianCalendar.MILLISECOND, 0);
					
					long start = g.getTimeInMillis();
					g.add(GregorianCalendar.DAY_OF_MONTH, trainingsplan.getDays());
					long end = g.getTimeInMillis();
					
					SharedPreferences.Editor edit = sp.edit();
					edit.putLong("start", start);
					edit.putLong("end", end);
					edit.putInt("plan", trainingsplan.getId());
					
					// commit writes synchronously, so the stored start, end and id are in place
					// before the next activity starts.
					edit.commit();
			        
					context.startActivity(new Intent(context, PersonalTrainerDayActivity.class));
					
			    }
			  });
		
		return v;

	}



	

}
