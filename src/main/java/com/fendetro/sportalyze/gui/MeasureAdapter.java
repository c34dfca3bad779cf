/*
 * Turns a list of Measure objects into list rows. Each row is inflated from measures_list_item
 * unless a recycled view is passed in. It is then filled with the height in cm, the weight rounded
 * to one decimal and the date as day.month.year.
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
import com.fendetro.sportalyze.domain.Measure;

import java.util.List;

public class MeasureAdapter extends ArrayAdapter<Measure> {

	List<Measure> measures;
	Context		  context;

	public MeasureAdapter(Context context, int resource, List<Measure> measures) {
		super(context, resource, measures);
		this.measures = measures;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Only a fresh row is inflated; a recycled row is reused and its texts are overwritten
		// below.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.measures_list_item, null);
		}

		
		Measure m = null;
		if(measures != null)
			m = measures.get(position);

		if (m != null) {
			TextView textHeight = (TextView) v.findViewById(R.id.heightMeasure1);
			TextView textWeight = (TextView) v.findViewById(R.id.weightMeasure1);
			TextView textDate   = (TextView) v.findViewById(R.id.dateMeasure1);
			

			textHeight.setText(m.getHeight()+" cm"); //Höhe in cm
			// Rounds to one decimal by scaling: 72.46 becomes 724.6, which rounds to 725 and
			// divides back to 72.5.
			textWeight.setText((Math.round(m.getWeight()*10.0)/10.0)+" kg"); //1 Nachkommastelle
			textDate.setText(DateFormat.format("dd.MM.yyyy", m.getDate()));
		}

		return v;

	}
}
