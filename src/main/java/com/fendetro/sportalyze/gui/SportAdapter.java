/*
 * Shows each sport's name in a TextView with id android.R.id.text1, for the sport spinners (their
 * rows and drop-down rows) and the list of custom sports.
 */
package com.fendetro.sportalyze.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fendetro.sportalyze.domain.Sport;

import java.util.List;

public class SportAdapter extends ArrayAdapter<Sport> {

	private int resource;

	public SportAdapter(Context context, int resource, List<Sport> sports) {
		super(context, resource, sports);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}

		TextView text = (TextView) v.findViewById(android.R.id.text1);
		text.setText(getItem(position).getName());

		return v;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
}
